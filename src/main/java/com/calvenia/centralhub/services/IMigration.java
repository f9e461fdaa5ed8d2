package com.calvenia.centralhub.services;

/** Moves data kept by earlier app versions. */
public interface IMigration {
}
