package com.calvenia.datacenter.http.modules.base.hall.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The server list: labels (tabs) holding filters (groups) holding nodes. */
public class ServersBean {
    private List<LabelBean> labels = new ArrayList<>();

    public List<LabelBean> getLabels() {
        return labels;
    }

    /** A label (tab) of the list. */
    public static class LabelBean {
        private String key;
        private String name;
        private String icon_url;
        private List<FilterBean> filters = new ArrayList<>();

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public List<FilterBean> getFilters() {
            return filters;
        }
    }

    /** A group of nodes. */
    public static class FilterBean {
        private String name;
        private List<NodeBean> nodes = new ArrayList<>();

        public String getName() {
            return name;
        }

        public List<NodeBean> getNodes() {
            return nodes;
        }
    }

    /** One node. access_level 0 needs VIP; proxy is the node's Clash proxy entry (name, type, server, port, ...). */
    public static class NodeBean {
        private String name;
        private String flag_url;
        private String country_code;
        private int access_level;
        private Map<String, Object> proxy;

        public String getName() {
            return name;
        }

        public String getFlag_url() {
            return flag_url;
        }

        public String getCountry_code() {
            return country_code;
        }

        public int getAccess_level() {
            return access_level;
        }

        public Map<String, Object> getProxy() {
            return proxy;
        }
    }
}
