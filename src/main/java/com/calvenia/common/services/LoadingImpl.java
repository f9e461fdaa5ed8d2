/*
 * Implements ILoading, which declares no methods; instance stays null until assigned.
 */
package com.calvenia.common.services;

import com.calvenia.centralhub.services.ILoading;

public final class LoadingImpl implements ILoading {
    public static LoadingImpl instance;
}
