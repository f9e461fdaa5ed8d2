/*
 * Shows the server list screen: a three-column grid of filter items above a vertical list of group
 * and server rows, plus a tip banner, a label bar and a delay-test button. initView finds the
 * views, wires both adapters and registers the click handlers. observeViewModel subscribes a
 * separate ServerListObserver to each LiveData field of the view model, so screen updates flow
 * from the view model into these views. Taps on the tip, label and test views reach
 * onThrottleClick, which either refreshes servers through ServersManager, opens a label dialog or
 * starts a delay test. ServerAdapter draws each ServerBean according to its itemType, flag, delay
 * and selection state.
 */
package com.calvenia.vpn.ui.serverlist;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.activity.ToastViewModelActivity;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.GridSpaceItemDecoration;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.ServerListLabelDialog;
import com.calvenia.vpn.util.FlagUtil;
import com.jsdata.phase.app.R;


/**
 * Typed to ServerListViewModel, so the inherited mViewModel exposes the LiveData fields and the
 * tipState value read below.
 */
public class ServerListActivity extends ToastViewModelActivity<ServerListViewModel> implements ThrottleClickListener {

    public static final int DEFAULT_FILTER_INDEX = 0;
    public CommonWhiteDialog primaryDialog;
    public CommonWhiteDialog secondaryDialog;
    public ConstraintLayout tipLayout;
    public ProgressBar tipProgress;
    public ImageView tipImage;
    public TextView tipText;
    public ConstraintLayout labelLayout;
    public ImageView labelImage;
    public TextView labelText;
    public RecyclerView filterList;
    public RecyclerView contentList;
    public ImageView testImage;
    public BaseQuickAdapter filterAdapter;
    public ServerAdapter serverAdapter;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_server_list;
    }

    /**
     * The layout id and the navigation and status view ids are supplied to the inherited activity
     * base through these overrides.
     */
    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tipLayout = findViewById(R.id.cl_tip);
        tipProgress = findViewById(R.id.pb_tip);
        tipImage = findViewById(R.id.iv_tip);
        tipText = findViewById(R.id.tv_tip);
        labelLayout = findViewById(R.id.cl_label);
        labelImage = findViewById(R.id.iv_label);
        labelText = findViewById(R.id.tv_label);
        filterList = findViewById(R.id.rv_filter);
        contentList = findViewById(R.id.rv_content);
        testImage = findViewById(R.id.iv_test);
        ViewUtils.setRoundCorner(labelImage, 6);

        // Filter items use a single fixed layout. The diff callback lets the adapter compare old
        // and new filter lists item by item instead of redrawing the whole grid.
        filterAdapter = new FilterAdapter(R.layout.app_item_server_list_filter);
        filterAdapter.setDiffCallback(new FilterDiffCallback());
        // Filter taps go to a ServerListListener bound to this activity. Its int argument sets it
        // apart from the listeners on the server list and the label dialog, which are created with
        // 0 and 1.
        filterAdapter.setOnItemClickListener(new ServerListListener(this, 2));
        // A null item animator turns off RecyclerView's add, remove and change animations, so
        // diffed updates such as a selection change show in place without a crossfade.
        filterList.setItemAnimator(null);
        // Three columns, with two 12dp spacing values passed to the grid decoration.
        filterList.setLayoutManager(new GridLayoutManager(this, 3));
        filterList.addItemDecoration(new GridSpaceItemDecoration(SizeUtils.dp2px(12), SizeUtils.dp2px(12)));
        filterList.setAdapter(filterAdapter);

        // The adapter has two item types: 0 is a group row and 1 is a server row. convert draws
        // nothing for any other type.
        // The layouts of the group (0) and server (1) item types are registered by the adapter.
        serverAdapter = new ServerAdapter();
        serverAdapter.setDiffCallback(new ServerDiffCallback());
        serverAdapter.setOnItemClickListener(new ServerListListener(this, 0));
        // Animations are off here as well. Rows are rebound often for delay and selection updates,
        // and the spinning test icon is driven by hand in convert.
        contentList.setItemAnimator(null);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        contentList.setAdapter(serverAdapter);

        // All three tappable views share this activity as their listener, and onThrottleClick
        // tells them apart by view id.
        tipLayout.setOnClickListener(this);
        labelLayout.setOnClickListener(this);
        testImage.setOnClickListener(this);
    }

    @Override
    public final void observeViewModel() {
        super.observeViewModel();
        // Each LiveData gets its own ServerListObserver with a distinct int. Because this activity
        // is the lifecycle owner, updates are delivered only while it is started, and the
        // observers are removed when it is destroyed.
        mViewModel.tipStateData.observe(this, new ServerListObserver(this, 3));
        mViewModel.tipTextData.observe(this, new ServerListObserver(this, 9));
        mViewModel.filterListData.observe(this, new ServerListObserver(this, 10));
        mViewModel.filterIndexData.observe(this, new ServerListObserver(this, 11));
        mViewModel.serverListData.observe(this, new ServerListObserver(this, 12));
        mViewModel.serverIndexData.observe(this, new ServerListObserver(this, 13));
        mViewModel.labelListData.observe(this, new ServerListObserver(this, 4));
        mViewModel.labelData.observe(this, new ServerListObserver(this, 5));
        mViewModel.testingData.observe(this, new ServerListObserver(this, 6));
        mViewModel.delayData.observe(this, new ServerListObserver(this, 7));
        mViewModel.toastData.observe(this, new ServerListObserver(this, 0));
        mViewModel.tipDialogData.observe(this, new ServerListObserver(this, 8));
        mViewModel.confirmDialogData.observe(this, new ServerListObserver(this, 1));
        mViewModel.finishData.observe(this, new ServerListObserver(this, 2));
    }

    @Override
    public void onClick(View view) {
        // Delegates to ThrottleClickListener's default onClick. This class handles the view ids in
        // onThrottleClick.
        ThrottleClickListener.super.onClick(view);
    }

    @Override
    public void onThrottleClick(View view) {
        int id = view.getId();
        if (id == R.id.cl_tip) {
            // Reload the servers when the tip shows state 1 or state 4
            if (mViewModel.tipState == 1) {
                VPNRepository.getInstance();
                ServersManager.getInstance().refreshServers(false);
            } else if (mViewModel.tipState == 4) {
                VPNRepository.getInstance();
                ServersManager.getInstance().refreshServers(true);
            }
        } else if (id == R.id.cl_label) {
            // The current label may be null. The dialog then opens with no preselected key.
            ClashServerManager.AppServersBean.LabelBean bean =
                    mViewModel.labelData.getValue();
            ServerListLabelDialog dialog = new ServerListLabelDialog(this, bean == null ? null : bean.key);
            // The listener is assigned after construction and before show, so it is in place for
            // any callback from the dialog.
            dialog.listener = new ServerListListener(this, 1);
            dialog.show();
        } else if (id == R.id.iv_test) {
            // Starts the test on the shared ClashNetManager instance. Nothing in this handler
            // updates the rows directly.
            ClashNetManager.getInstance().testDelay();
        }
    }

    /**
     * Multi-type adapter for the server list. Each ServerBean's itemType selects one of the two
     * layouts registered in the constructor, and convert binds the fields that type uses. Because
     * the class is static, it holds no implicit reference to the activity.
     */
    public static class ServerAdapter extends BaseMultiItemQuickAdapter<ServerBean, BaseViewHolder> {
        public ServerAdapter() {
            // Register the layouts for the group (0) and server (1) item types
            addItemType(0, R.layout.app_item_server_list_group);
            addItemType(1, R.layout.app_item_server_list);
        }

        @Override
        public final void convert(BaseViewHolder holder, ServerBean bean) {
            // The bean's fields are read once up front. Both item types dereference node, so every
            // bound bean needs a non-null node.
            int itemType = bean.itemType;
            long delay = bean.delay;
            boolean selected = bean.selected;
            ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node = bean.node;
            // Type 0 skips this block and is bound by the group code at the end of the method.
            if (itemType != 0) {
                if (itemType != 1) {
                    return;
                }
                // The flag source is chosen in this order. A non-empty flagUrl is loaded remotely.
                // Without it, the country code picks a bundled drawable. With neither, the flag
                // view is hidden.
                String flagUrl = node.flagUrl;
                int defaultFlag = R.drawable.app_flag_xx;
                if (TextUtils.isEmpty(flagUrl)) {
                    String countryCode = node.countryCode;
                    if (TextUtils.isEmpty(countryCode)) {
                        holder.setGone(R.id.iv_flag, true);
                    } else {
                        holder.setGone(R.id.iv_flag, false);
                        ImageView view = holder.getView(R.id.iv_flag);
                        ImageUtil.getInstance();
                        Context context = view.getContext();
                        // The view is cleared through ImageUtil before the bundled flag is set,
                        // because the same recycled view is also filled by URL loads in the other
                        // branch.
                        ImageUtil.clear(context, view);
                        Integer flag;
                        if (TextUtils.isEmpty(countryCode)) {
                            flag = null;
                        } else {
                            // A code with no FLAG_MAP entry yields null and falls back to
                            // app_flag_xx.
                            flag = FlagUtil.FLAG_MAP.get(countryCode);
                        }
                        view.setImageResource(flag != null ? flag.intValue() : defaultFlag);
                    }
                } else {
                    holder.setGone(R.id.iv_flag, false);
                    ImageView view = holder.getView(R.id.iv_flag);
                    // app_flag_xx is passed to the URL load as its fallback image.
                    ImageUtil.getInstance().load(view.getContext(), flagUrl, view, R.drawable.app_flag_xx);
                }
                holder.setText(R.id.tv_name, node.name);
                // Delay values: -2 testing, -1 failed, -3 no result, otherwise milliseconds
                if (delay == -2L) {
                    holder.setGone(R.id.iv_test_status, false);
                    View view = holder.getView(R.id.iv_test_status);
                    int width = SizeUtils.dp2px(14.0F);
                    int height = SizeUtils.dp2px(14.0F);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    view.setLayoutParams(layoutParams);
                    holder.setImageResource(R.id.iv_test_status, R.drawable.app_server_testing);
                    // The running animator is stored in the view's tag. Checking the tag first
                    // means repeated binds during the same test reuse one animation instead of
                    // stacking new ones.
                    if (holder.getView(R.id.iv_test_status).getTag() == null) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.getView(R.id.iv_test_status),
                                "rotation", 0.0F, 360.0F);
                        // The icon makes one full turn per second at constant speed and repeats
                        // until a later bind cancels it.
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        animator.setDuration(1000L);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.start();
                        holder.getView(R.id.iv_test_status).setTag(animator);
                    }
                    // A 16dp start margin on the delay text is set while the status icon is
                    // visible.
                    ViewUtils.setMarginStart(holder.getView(R.id.tv_delay), 16.0F);
                    holder.setTextColorRes(R.id.tv_delay, R.color.uikit_color_fifth_text);
                    holder.setText(R.id.tv_delay, R.string.app_server_list_delay_testing);
                } else if (delay == -1L) {
                    holder.setGone(R.id.iv_test_status, false);
                    View view = holder.getView(R.id.iv_test_status);
                    int width = SizeUtils.dp2px(12.0F);
                    int height = SizeUtils.dp2px(12.0F);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    view.setLayoutParams(layoutParams);
                    holder.setImageResource(R.id.iv_test_status, R.drawable.app_server_test_failed);
                    Object tag = holder.getView(R.id.iv_test_status).getTag();
                    // A recycled holder may still carry the spinning animator from a testing row.
                    // The animator is cancelled, the tag is cleared and the rotation is reset to
                    // 0, so the icon is not left tilted.
                    if (tag != null) {
                        ((ObjectAnimator) tag).cancel();
                        holder.getView(R.id.iv_test_status).setTag(null);
                        holder.getView(R.id.iv_test_status).setRotation(0.0F);
                    }
                    ViewUtils.setMarginStart(holder.getView(R.id.tv_delay), 16.0F);
                    holder.setTextColor(R.id.tv_delay, -46004);
                    holder.setText(R.id.tv_delay, R.string.app_server_list_delay_test_failed);
                } else if (delay == -3L) {
                    // No-result state: the icon is hidden, any leftover spin is stopped and the
                    // delay text is emptied.
                    holder.setGone(R.id.iv_test_status, true);
                    Object tag = holder.getView(R.id.iv_test_status).getTag();
                    if (tag != null) {
                        ((ObjectAnimator) tag).cancel();
                        holder.getView(R.id.iv_test_status).setTag(null);
                        holder.getView(R.id.iv_test_status).setRotation(0.0F);
                    }
                    holder.setText(R.id.tv_delay, "");
                } else {
                    // Any other value is a delay in milliseconds. For example, 120 is passed to
                    // I18nUtil.format with the app_server_list_delay pattern. The margin goes back
                    // to 0 because no icon is shown.
                    holder.setGone(R.id.iv_test_status, true);
                    Object tag = holder.getView(R.id.iv_test_status).getTag();
                    if (tag != null) {
                        ((ObjectAnimator) tag).cancel();
                        holder.getView(R.id.iv_test_status).setTag(null);
                        holder.getView(R.id.iv_test_status).setRotation(0.0F);
                    }
                    ViewUtils.setMarginStart(holder.getView(R.id.tv_delay), 0.0F);
                    holder.setTextColor(R.id.tv_delay, -16021387);
                    holder.setText(R.id.tv_delay,
                            I18nUtil.format(getContext().getString(R.string.app_server_list_delay),
                                    delay));
                }
                // accessLevel 0 shows a lock in place of the select marker. Any other level shows
                // the marker with this row's selected state.
                if (node.accessLevel == 0) {
                    holder.setGone(R.id.iv_select, true);
                    holder.setGone(R.id.iv_lock, false);
                } else {
                    holder.setGone(R.id.iv_select, false);
                    holder.setGone(R.id.iv_lock, true);
                    holder.getView(R.id.iv_select).setSelected(selected);
                }
                // Selected markers get no padding, while unselected ones get 4dp on every side.
                // The padding is applied even when the marker is hidden behind the lock.
                if (selected) {
                    holder.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                    return;
                }
                holder.getView(R.id.iv_select)
                        .setPadding(SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F));
                return;
            }
            // Group row: the flag slot shows the fixed app_server_url_test icon instead of a
            // country flag. The select marker follows the same padding rule as server rows, with
            // no lock check.
            holder.setImageResource(R.id.iv_flag, R.drawable.app_server_url_test);
            holder.setText(R.id.tv_name, node.name);
            holder.getView(R.id.iv_select).setSelected(selected);
            if (selected) {
                holder.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                return;
            }
            holder.getView(R.id.iv_select)
                    .setPadding(SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F));
        }

        @Override
        public final void onItemViewHolderCreated(BaseViewHolder holder, int viewType) {
            // Clipping to an oval is done once, when a server-row holder is created, so it is not
            // repeated on every bind.
            if (viewType == 1) {
                ViewUtils.clipToOval(holder.getView(R.id.iv_flag));
            }
        }
    }
}
