package com.calvenia.vpn.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.blankj.utilcode.util.ImageUtils;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.ui.invite.controller.InviteBaseController;

import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Page and poster steps of the project's screens; the kind picks the step:
 * <ul>
 * <li>9: a page of balance logs for {@link BalanceDetailActivity} (extra: the last id asked
 * for, null for the first page);</li>
 * <li>11: a page of traffic logs for {@link TrafficActivity} (extra as for 9);</li>
 * <li>12: draws the poster view (extra) of an {@link InviteBaseController} to a bitmap, keeps it
 * as the controller's poster and takes the view out of the layout.</li>
 * </ul>
 * A first page replaces the list, a later one is appended; a page shorter than
 * {@link #PAGE_SIZE} means there is no more data to load.
 */
public final class PageAndPosterStep implements Consumer<Object>, Function<Long, Bitmap> {
    public static final int PAGE_SIZE = 20;

    public final int kind;
    public final Object target;
    public final Object extra;

    public PageAndPosterStep(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object o) {
        switch (kind) {
            case 9: {
                BalanceDetailActivity activity = (BalanceDetailActivity) target;
                List<?> logs = ((com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean) o).getLogs();
                if (extra == null) {
                    activity.adapter.setList(logs);
                } else {
                    activity.adapter.addData(logs);
                }
                if (logs == null || logs.size() < PAGE_SIZE) {
                    activity.refreshLayout.finishLoadMoreWithNoMoreData();
                }
                break;
            }
            case 11: {
                TrafficActivity activity = (TrafficActivity) target;
                List<com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean.LogBean> logs =
                        ((com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean) o).getLogs();
                if (extra == null) {
                    activity.logAdapter.setList(logs);
                } else if (logs != null) {
                    activity.logAdapter.addData(logs);
                }
                if (logs == null || logs.size() < PAGE_SIZE) {
                    activity.refreshLayout.finishLoadMoreWithNoMoreData();
                }
                break;
            }
            default:
                throw new IllegalStateException("PageAndPosterStep kind " + kind + " is not a consumer");
        }
    }

    @Override
    public Bitmap apply(Long ignored) {
        if (kind != 12) {
            throw new IllegalStateException("PageAndPosterStep kind " + kind + " is not a function");
        }
        InviteBaseController controller = (InviteBaseController) target;
        View poster = (View) extra;
        Bitmap bitmap = ImageUtils.view2Bitmap(poster);
        controller.posterBitmap = bitmap;
        ViewUtils.removeFromParent(poster);
        return bitmap;
    }
}
