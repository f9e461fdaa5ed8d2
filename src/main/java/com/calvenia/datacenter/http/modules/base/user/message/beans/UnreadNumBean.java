package com.calvenia.datacenter.http.modules.base.user.message.beans;

/** How many of the user's messages are unread. */
public class UnreadNumBean {
    private int unread_num;

    public int getUnread_num() {
        return unread_num;
    }
}
