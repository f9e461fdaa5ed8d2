package com.calvenia.datacenter.http.modules.base.hall.activity.beans;

import java.util.ArrayList;
import java.util.List;

/** The invite promotion (/api/hall/activity/7, per shop): whether the user has joined it and its rules. */
public class InviteActivityBean {
    private boolean has_joined;
    private List<ContentBean> contents = new ArrayList<>();

    public boolean isHas_joined() {
        return has_joined;
    }

    public List<ContentBean> getContents() {
        return contents;
    }

    /** One rule row. */
    public static class ContentBean {
        private String name;
        private String desc;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }
    }
}
