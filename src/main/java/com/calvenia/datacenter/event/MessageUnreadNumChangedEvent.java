package com.calvenia.datacenter.event;

/** Posted when the unread message count changed. */
public class MessageUnreadNumChangedEvent {
    public final int unreadNum;

    public MessageUnreadNumChangedEvent(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
