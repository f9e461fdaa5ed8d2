package com.calvenia.centralhub.services;

/** Interaction feedback (vibration). */
public interface IInteraction {
}
