/*
 * Each instance observes one view-model value and, in onChanged, routes it to the matching widget
 * or dialog of the activity. The two dialog kinds act as one-shot events: after showing, they
 * write null back to their LiveData. This observer then receives that null and returns early.
 * Lists are copied before setDiffNewData, so the adapter diffs its own snapshot rather than the
 * view model's list.
 */
package com.calvenia.vpn.ui.serverlist;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.jsdata.phase.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies one live value of ServerListViewModel to the screen, by kind: 0 toast, 1 VIP-only
 * dialog (confirm opens the VIP purchase), 2 finish, 3 tip state, 4 label list (the label picker
 * shows only with more than one label), 5 shown label, 6 delay test running, 7 delays, 8 tip
 * dialog (confirm only), 9 tip text, 10 filters, 11 chosen filter, 12 rows, 13 chosen row.
 */
final class ServerListObserver implements Observer<Object> {
    public final ServerListActivity activity;
    public final int kind;

    ServerListObserver(ServerListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0:
                // Null or empty text shows no toast, so clearing the message is silent.
                if (!TextUtils.isEmpty((String) value)) {
                    CentralHub.get(IToast.class).showText((String) value);
                }
                break;
            case 1: {
                if (value == null) {
                    return;
                }
                // Only one VIP dialog is kept: any earlier one still open is closed before the new
                // one takes its place in primaryDialog.
                if (activity.primaryDialog != null) {
                    activity.primaryDialog.dismiss();
                }
                CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
                dialog.setContent((String) value);
                dialog.setConfirmText(activity.getString(R.string.app_home_shop));
                dialog.listener = new CommonWhiteDialog.CommonWhiteDialogListener() {
                    @Override
                    public void onCancel(CommonWhiteDialog d) {
                    }

                    @Override
                    public void onConfirm(CommonWhiteDialog d) {
                        RouterImpl.getInstance().openVip();
                    }
                };
                activity.primaryDialog = dialog;
                dialog.show();
                // Resetting the value to null consumes the event. Without this, LiveData would
                // hand the last message to a re-attached observer, and the dialog would open
                // again.
                activity.mViewModel.confirmDialogData.setValue(null);
                break;
            }
            case 2:
                if (Boolean.TRUE.equals(value)) {
                    activity.finish();
                }
                break;
            case 3: {
                // State 0 (null counts as 0) hides the tip bar. State 2 shows it with the spinner.
                // Any other value, such as 1, shows it with the image instead.
                int state = value == null ? 0 : (Integer) value;
                activity.tipLayout.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
                activity.tipProgress.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
                activity.tipImage.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
                break;
            }
            case 4: {
                List<?> labels = (List<?>) value;
                // A single label leaves nothing to choose, so the picker shows only for two or
                // more labels. Null or one label hides it.
                activity.labelLayout.setVisibility(labels != null && labels.size() > 1 ? View.VISIBLE : View.GONE);
                break;
            }
            case 5: {
                ClashServerManager.AppServersBean.LabelBean label = (ClashServerManager.AppServersBean.LabelBean) value;
                // The old picture is cleared first, so a label with no icon shows an empty image
                // rather than the previous label's icon.
                activity.labelImage.setImageDrawable(null);
                ImageUtil.clear(activity, activity.labelImage);
                if (label == null) {
                    activity.labelText.setText("");
                    return;
                }
                activity.labelText.setText(label.name);
                // Icon precedence is the built-in picture for key none, then a local resource,
                // then a remote URL. With none of these the image stays empty.
                if ("none".equals(label.key)) {
                    activity.labelImage.setImageResource(R.drawable.app_server_label_none);
                } else if (label.iconRes != null) {
                    activity.labelImage.setImageResource(label.iconRes);
                } else if (!TextUtils.isEmpty(label.iconUrl)) {
                    ImageUtil.getInstance().load(activity, label.iconUrl, activity.labelImage, 0);
                }
                break;
            }
            case 6: {
                boolean testing = Boolean.TRUE.equals(value);
                activity.testImage.setEnabled(!testing);
                // While a test runs, the test button is disabled and drawn at 40% opacity.
                activity.testImage.setAlpha(testing ? 0.4f : 1f);
                break;
            }
            case 7:
                // The value itself is not read. Every row is rebound so each shows the delay its
                // ServerBean now holds.
                activity.serverAdapter.notifyItemRangeChanged(0, activity.serverAdapter.getItemCount());
                break;
            case 8: {
                if (value == null) {
                    return;
                }
                if (activity.secondaryDialog != null) {
                    activity.secondaryDialog.dismiss();
                }
                CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
                dialog.setContent((String) value);
                // Unlike kind 1, this dialog has only a confirm button and uses its own slot,
                // secondaryDialog. It can therefore be open alongside the VIP dialog.
                dialog.hideCancelButton();
                activity.secondaryDialog = dialog;
                dialog.show();
                activity.mViewModel.tipDialogData.setValue(null);
                break;
            }
            case 9:
                activity.tipText.setText((String) value);
                break;
            case 10: {
                List<?> filters = (List<?>) value;
                activity.filterList.setVisibility(filters != null && filters.size() > 1 ? View.VISIBLE : View.GONE);
                // Null becomes an empty list. Any other list is copied, so later changes to the
                // view model's list cannot alter what the adapter diffed.
                activity.filterAdapter.setDiffNewData(filters == null ? new ArrayList<>() : new ArrayList<>(filters));
                break;
            }
            case 11:
                // Null or a negative index means no filter is chosen, so the chips are not
                // scrolled.
                if (value != null && (Integer) value >= 0) {
                    activity.filterList.scrollToPosition((Integer) value);
                }
                break;
            case 12: {
                List<ServerBean> rows = (List<ServerBean>) value;
                activity.serverAdapter.setDiffNewData(rows == null ? new ArrayList<>() : new ArrayList<>(rows));
                break;
            }
            default:
                // Kind 13, and any other unlisted kind, lands here. The same rule as kind 11
                // applies: null or a negative index leaves the server list where it is.
                if (value != null && (Integer) value >= 0) {
                    activity.contentList.scrollToPosition((Integer) value);
                }
                break;
        }
    }
}
