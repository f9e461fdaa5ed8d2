package com.calvenia.centralhub.services;

/** Plays the app's sound effects. */
public interface IAudioPlayer {
}
