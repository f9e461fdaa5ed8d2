package com.calvenia.vpn.ui;

/**
 * Carries the settings screen to the log-upload success branch of BalanceConsumer (type 0).
 */
final class UploadLogCallback {
    public final SettingActivity activity;

    UploadLogCallback(SettingActivity activity) {
        this.activity = activity;
    }
}
