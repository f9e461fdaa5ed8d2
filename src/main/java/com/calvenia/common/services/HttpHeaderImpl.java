/*
 * Implements IHttpHeader, which declares no methods; instance stays null until assigned.
 */
package com.calvenia.common.services;

import com.calvenia.centralhub.services.IHttpHeader;

public final class HttpHeaderImpl implements IHttpHeader {
    public static HttpHeaderImpl instance;
}
