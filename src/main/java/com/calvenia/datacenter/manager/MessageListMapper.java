package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.http.modules.base.user.message.beans.ListBean;

import io.reactivex.functions.Function;

/** The message list was fetched (the server counts it as read): no message is unread any more. */
public final class MessageListMapper implements Function<ListBean, ListBean> {
    public final MessageManager manager;

    public MessageListMapper(MessageManager manager) {
        this.manager = manager;
    }

    @Override
    public ListBean apply(ListBean list) {
        manager.setUnreadNum(0);
        return list;
    }
}
