package com.calvenia.centralhub.services;

/** Headers added to the app's API requests. */
public interface IHttpHeader {
}
