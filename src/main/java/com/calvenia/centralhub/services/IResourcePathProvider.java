package com.calvenia.centralhub.services;

/** Where the app keeps its files. */
public interface IResourcePathProvider {
}
