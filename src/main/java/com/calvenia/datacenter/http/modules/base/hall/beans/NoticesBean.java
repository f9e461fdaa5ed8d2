/*
 * Holds the notice list from the API and makes single notices Parcelable so they can be passed
 * between Android components, for example in an Intent or Bundle. Gson fills the fields by name;
 * the parcel code copies them field by field.
 */
package com.calvenia.datacenter.http.modules.base.hall.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The notices the app shows (in the notice bar, or as a dialog when popup is set). */
public class NoticesBean {
    private List<NoticeBean> notices = new ArrayList<>();

    public List<NoticeBean> getNotices() {
        return notices;
    }

    /** One notice: content is HTML, notify_time in ms, click_url may be empty. */
    public static class NoticeBean implements Parcelable {
        private long id;
        private String title;
        private String content;
        private long notify_time;
        private String click_url;
        private boolean popup;

        public NoticeBean() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: id, title, content, notify_time,
         * click_url, popup; a change to one side must be mirrored in the other or the fields
         * shift.
         */
        protected NoticeBean(Parcel in) {
            id = in.readLong();
            title = in.readString();
            content = in.readString();
            notify_time = in.readLong();
            click_url = in.readString();
            // popup travels as one byte, 1 for true and 0 for false.
            popup = in.readByte() != 0;
        }

        /**
         * Android looks up this static field by name to rebuild notices from a parcel.
         */
        public static final Creator<NoticeBean> CREATOR = new Creator<NoticeBean>() {
            @Override
            public NoticeBean createFromParcel(Parcel in) {
                return new NoticeBean(in);
            }

            @Override
            public NoticeBean[] newArray(int size) {
                return new NoticeBean[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(title);
            dest.writeString(content);
            dest.writeLong(notify_time);
            dest.writeString(click_url);
            dest.writeByte((byte) (popup ? 1 : 0));
        }

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public long getNotify_time() {
            return notify_time;
        }

        public String getClick_url() {
            return click_url;
        }

        public boolean isPopup() {
            return popup;
        }
    }
}
