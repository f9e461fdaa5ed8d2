/*
 * Picks its flatMap step by the kind fixed at construction; the fields are final, so one instance
 * can serve repeated responses.
 */
package com.calvenia.common.services;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;

import java.util.ArrayList;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * Follow-ups used with flatMap, chosen by kind:
 * 22: the user was bound to an inviter; the user info now says so (stored, SelfInfoChangedEvent).
 * Emits the response.
 * 25: the invite promotion as the API sends it becomes the app's InviteActivityBean.
 */
public final class IndexedMapper implements Function<Object, SingleSource<Object>> {
    public final SelfRepository repository;
    public final int kind;

    /**
     * Leaves repository null, so this form suits only kind 25, which never touches the repository.
     */
    public IndexedMapper(int kind) {
        this(null, kind);
    }

    public IndexedMapper(SelfRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public SingleSource<Object> apply(Object response) {
        switch (kind) {
            case 22: {
                // Reads the shared cached self info; when nothing is cached yet, no flag is set
                // and only the response goes on.
                InfoBean info = SelfInfoProxy.getInstance().info;
                if (info != null) {
                    info.setIs_bind_parent(true);
                    // Hands the changed shared object back to the repository; the response itself
                    // is emitted unchanged.
                    repository.setSelfInfo(info);
                }
                return Single.just(response);
            }
            case 25: {
                // The cast assumes the upstream emits the API's InviteActivityBean; any other type
                // throws ClassCastException.
                com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean api =
                        (com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean) response;
                InviteActivityBean bean = new InviteActivityBean();
                bean.hasJoined = api.isHas_joined();
                // Copies only the name and desc of each entry, in API order; an empty contents
                // list gives an empty, non-null list.
                bean.contents = new ArrayList<>();
                for (com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean.ContentBean item
                        : api.getContents()) {
                    InviteActivityBean.ContentBean content = new InviteActivityBean.ContentBean();
                    content.name = item.getName();
                    content.desc = item.getDesc();
                    bean.contents.add(content);
                }
                return Single.just(bean);
            }
            default:
                // Thrown inside flatMap, this reaches the subscriber as an onError signal.
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
