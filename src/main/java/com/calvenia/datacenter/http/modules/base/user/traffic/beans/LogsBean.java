package com.calvenia.datacenter.http.modules.base.user.traffic.beans;

import java.util.ArrayList;
import java.util.List;

/** Traffic used, newest first (paged by last_id/num). */
public class LogsBean {
    private List<LogBean> logs = new ArrayList<>();

    public List<LogBean> getLogs() {
        return logs;
    }

    /** Traffic (bytes) used in the period starting at time (ms). */
    public static class LogBean {
        private long id;
        private long time;
        private long traffic;

        public long getId() {
            return id;
        }

        public long getTime() {
            return time;
        }

        public long getTraffic() {
            return traffic;
        }
    }
}
