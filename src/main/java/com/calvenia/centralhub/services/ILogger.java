package com.calvenia.centralhub.services;

/** App log: a tagged message. */
public interface ILogger {
    void log(String tag, String message);
}
