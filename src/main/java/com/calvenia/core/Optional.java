package com.calvenia.core;

/**
 * A value that may be absent, for reactive streams that cannot carry null.
 */
public final class Optional<T> {
    public static final Optional EMPTY = new Optional<>(null);

    /**
     * The value; null when absent.
     */
    public final T value;

    public Optional(T value) {
        this.value = value;
    }
}
