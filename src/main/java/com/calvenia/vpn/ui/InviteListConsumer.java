package com.calvenia.vpn.ui;

import com.calvenia.datacenter.http.modules.base.user.invite.beans.ListBean;

import io.reactivex.functions.Consumer;

/**
 * Puts one page of invited users into the list: page 1 replaces it, later pages are appended.
 * The page is remembered for the next load; a page shorter than 20 means there is no more.
 */
final class InviteListConsumer implements Consumer {
    public final InviteDetailActivity activity;
    public final int page;

    InviteListConsumer(InviteDetailActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void accept(Object o) {
        ListBean bean = (ListBean) o;
        if (page <= 1) {
            activity.adapter.setList(bean.getUsers());
        } else {
            activity.adapter.addData(bean.getUsers());
        }
        activity.page = page;
        activity.refreshLayout.setNoMoreData(bean.getUsers() == null || bean.getUsers().size() < 20);
    }
}
