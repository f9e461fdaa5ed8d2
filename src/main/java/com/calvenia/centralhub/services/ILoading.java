package com.calvenia.centralhub.services;

/** The loading indicator shown while a request runs. */
public interface ILoading {
}
