package com.calvenia.centralhub.services;

/** Crash reporting: crashes are reported against the signed-in user's id. */
public interface ICrashReport {
    void setUserId(String userId);
}
