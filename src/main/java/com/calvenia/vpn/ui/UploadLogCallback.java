package com.calvenia.vpn.ui;

/**
 * Carries the settings screen to the log-upload success branch of BalanceConsumer (type 0).
 * (Named apart from SettingActivity$2, which javac gives to SettingActivity's second anonymous
 * class.)
 */
final class UploadLogCallback {
    public final SettingActivity activity;

    UploadLogCallback(SettingActivity activity) {
        this.activity = activity;
    }
}
