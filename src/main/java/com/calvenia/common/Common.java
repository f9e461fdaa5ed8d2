package com.calvenia.common;

/** The common module: the shared service implementations under {@code services}. */
public final class Common {
    public static Common instance;
}
