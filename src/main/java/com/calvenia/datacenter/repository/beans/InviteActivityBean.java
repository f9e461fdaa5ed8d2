package com.calvenia.datacenter.repository.beans;

import java.util.List;

/** The invite promotion as the app shows it: whether the user has joined and its rules. */
public class InviteActivityBean {
    public boolean hasJoined;
    public List<ContentBean> contents;

    /** One rule row. */
    public static class ContentBean {
        public String name;
        public String desc;
    }
}
