package com.calvenia.centralhub.services;

/** Usage statistics. */
public interface IStatistics {
}
