package com.calvenia.datacenter.event;

/** Posted after a logout. code: 0 by the user, 1 session outdated, 2-4 logouts shown without a message. */
public class LogoutEvent {
    public final int code;

    public LogoutEvent(int code) {
        this.code = code;
    }
}
