package com.calvenia.centralhub.services;

/** The device's id. */
public interface IDeviceId {
    /** A stable id of this installation (kept across starts). */
    String getDeviceId();
}
