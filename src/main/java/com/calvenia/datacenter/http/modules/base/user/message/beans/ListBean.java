/*
 * Holds the message list as read-only data, each entry with id, title, content and creation time;
 * MessageListMapper treats receiving one as reading them all.
 */
package com.calvenia.datacenter.http.modules.base.user.message.beans;

import java.util.ArrayList;
import java.util.List;

/** The user's messages, newest first. */
public class ListBean {
    /**
     * Starts as an empty list instead of null; getMessages returns this list itself, not a copy.
     */
    private List<MessageBean> messages = new ArrayList<>();

    public List<MessageBean> getMessages() {
        return messages;
    }

    /** A message; create_time in ms. */
    public static class MessageBean {
        private long id;
        private String title;
        private String content;
        private long create_time;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
