package com.calvenia.common.services;

import com.calvenia.centralhub.services.ICrashReport;

/** Keeps the id of the signed-in user that crashes are reported against. */
public final class CrashReportImpl implements ICrashReport {
    public static CrashReportImpl instance;

    public volatile String userId;

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
