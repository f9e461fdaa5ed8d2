/*
 * Shows a list of purchasable plans for one shop key. It fetches the plans and an activity record
 * together when the screen resumes and on login or payment events. The shop key comes from the
 * fragment arguments and defaults to "time". Each row binds a name, a price, an optional label, an
 * optional original price and an optional gift, and it rewires its constraints to match whichever
 * of these are present. Logged-out users get an empty list plus a footer text taken from the
 * remote config. Logout clears both, and the footerAdded flag keeps the footer from being built
 * twice.
 */
package com.calvenia.vpn.ui.shop

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import callbacks.ToastErrorConsumer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvenia.centralhub.CentralHub
import com.calvenia.centralhub.services.IToast
import com.calvenia.common.services.IndexedFunction
import com.calvenia.core.utils.I18nUtil
import com.calvenia.core.utils.StringUtil
import com.calvenia.datacenter.event.LoginEvent
import com.calvenia.datacenter.event.LogoutEvent
import com.calvenia.datacenter.event.PaySuccessEvent
import com.calvenia.datacenter.http.HttpBuilder
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean.PlanGoodsBean
import com.calvenia.datacenter.proxy.ApiConfigProxy
import com.calvenia.datacenter.repository.CommonRepository
import com.calvenia.datacenter.repository.ShopRepository
import com.calvenia.datacenter.repository.VerifyRepository
import com.calvenia.datacenter.repository.beans.PlansActivityBean.PlanGoodsActivityBean
import com.calvenia.uikit.fragment.BaseFragment
import com.calvenia.uikit.util.SizeUtils
import com.jsdata.phase.app.R
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.Collections
import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Both event buses are registered in onViewCreated and unregistered in onDestroyView, so the
 * subscribers, which all touch the lateinit adapter, only run while the view and adapter exist.
 */
class ShopFragment : BaseFragment() {

    companion object {
        @JvmField
        val ARG_SHOP = ShopFragment::class.java.name + ".shop"

        @JvmStatic
        fun newInstance(shop: String?): ShopFragment {
            val args = Bundle()
            args.putString(ARG_SHOP, shop)
            val fragment = ShopFragment()
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var recyclerView: RecyclerView
    /**
     * Shop key sent with the plan request and as the "shop" parameter of the activity request; it
     * stays "time" unless the arguments carry a non-null value.
     */
    var shopKey: String = "time"
    /**
     * Guards addFooter so that repeated logged-out loads do not rebuild the footer; onLogout
     * resets it to false.
     */
    var footerAdded = false
    lateinit var adapter: BaseQuickAdapter<PlanGoodsActivityBean, BaseViewHolder>
    /**
     * Handle of the current load; it is disposed before each new load and on logout so that a
     * stale response cannot overwrite newer state.
     */
    var loadDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.app_fragment_shop
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are mandatory, so the fragment must be created with an arguments bundle, as
        // newInstance does, or creation fails here.
        val args = getArguments()
            ?: throw IllegalStateException("Fragment $this does not have any arguments.")
        args.getString(ARG_SHOP)?.let {
            shopKey = it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        VerifyRepository.getInstance().getEventBus().unregister(this)
        ShopRepository.getInstance().getEventBus().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume; loadData disposes any earlier request first, so a resume
        // overlapping with an event leaves a single request running.
        loadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = findView(R.id.rv_content) as RecyclerView
        adapter = object : BaseQuickAdapter<PlanGoodsActivityBean, BaseViewHolder>(R.layout.app_item_shop) {
            override fun convert(helper: BaseViewHolder, item: PlanGoodsActivityBean) {
                val goods: PlanGoodsBean? = item.goods
                val gift: String? = item.gift
                val tvName: TextView = helper.getView(R.id.tv_name)
                // goods is force-unwrapped, so binding a row whose goods is null throws here.
                tvName.setText(goods!!.name)
                helper.setText(R.id.tv_price, StringUtil.formatDecimal(2,
                    goods.price
                ))
                if (TextUtils.isEmpty(goods.label)) {
                    helper.setGone(R.id.tv_tag, true)
                } else {
                    helper.setGone(R.id.tv_tag, false)
                    helper.setText(R.id.tv_tag, goods.label)
                }
                val tvPrice: TextView = helper.getView(R.id.tv_price)
                val priceParam: ConstraintLayout.LayoutParams =
                    tvPrice.layoutParams as ConstraintLayout.LayoutParams
                // Without an original price the price is pinned to the parent end with a 94dp
                // margin; with one it sits 5dp before the original-price view.
                if (goods.original_price == null) {
                    helper.setGone(R.id.stv_origin_price, true)
                    priceParam.endToStart = ConstraintLayout.LayoutParams.UNSET
                    priceParam.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    priceParam.setMarginEnd(SizeUtils.dp2px(94f))
                } else {
                    helper.setGone(R.id.stv_origin_price, false)
                    // The original price is the currency string followed by the value formatted to
                    // two decimals.
                    helper.setText(R.id.stv_origin_price,
                        I18nUtil.format("%s%s", this@ShopFragment.getString(R.string.app_common_money),
                        StringUtil.formatDecimal(2, goods.original_price.toDouble())
                    ))
                    priceParam.endToStart = R.id.stv_origin_price
                    priceParam.endToEnd = ConstraintLayout.LayoutParams.UNSET
                    priceParam.setMarginEnd(SizeUtils.dp2px(5f))
                }
                // Rows are recycled, so each branch sets every constraint it touches to a value or
                // to UNSET; otherwise a previously bound row could leave stale anchors.
                tvPrice.setLayoutParams(priceParam)
                val tvNameLayoutParams: ConstraintLayout.LayoutParams =
                    tvName.layoutParams as ConstraintLayout.LayoutParams
                // With no gift the name is centred vertically in the parent; with a gift it is
                // anchored 2dp above the gift view instead.
                if (TextUtils.isEmpty(gift)) {
                    helper.setGone(R.id.tv_gift, true)
                    tvNameLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    tvNameLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    tvNameLayoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                    tvNameLayoutParams.bottomMargin = 0
                } else {
                    helper.setGone(R.id.tv_gift, false)
                    helper.setText(R.id.tv_gift, gift)
                    tvNameLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                    tvNameLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    tvNameLayoutParams.bottomToTop = R.id.tv_gift
                    tvNameLayoutParams.bottomMargin = SizeUtils.dp2px(2f)
                }
                tvName.setLayoutParams(tvNameLayoutParams)
            }
        }
        adapter.setOnItemClickListener(ShopFragmentCallback(this))
        recyclerView.let { content ->
            content.adapter = adapter
            content.layoutManager = LinearLayoutManager(requireContext())
            content.addItemDecoration(ShopItemDecoration(this))
        }
        // Registration comes after the adapter is assigned because every subscriber uses it.
        VerifyRepository.getInstance().getEventBus().register(this)
        ShopRepository.getInstance().getEventBus().register(this)
    }

    fun loadData() {
        loadDisposable?.let {
            it.dispose()
            loadDisposable = null
        }
        // Logged out: no request is made, and the list is emptied and the config footer is shown
        // instead.
        if (!VerifyRepository.getInstance().verified) {
            // 未登录
            adapter.setList(Collections.emptyList())
            addFooter()
        } else {
            val shop = shopKey
            val req = ShopRepository.getInstance().getPlans(shop)
            val params = HashMap<String, String>()
            params["shop"] = shop
            val builder = HttpBuilder("/api/hall/activity/6")
            builder.params = params
            // The two requests are zipped, so nothing reaches the success consumer unless both
            // succeed, and any failure goes to the toast-service consumer. Results are observed on
            // the main thread, and AutoDispose also ends the subscription with the lifecycle,
            // alongside the manual dispose above.
            loadDisposable = Single.zip(
                req,
                builder.toSingle(BuyVipActivityBean::class.java),
                IndexedFunction(23)
            )
                .map(IndexedFunction(24))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { loadDisposable = null }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
                .subscribe(
                    ShopFragmentCallback(this),
                    ToastErrorConsumer(CentralHub.getService(IToast::class.java), 13)
                )
        }
    }

    fun addFooter() {
        // Only the first call after creation or after logout builds the footer; later calls return
        // immediately.
        if (footerAdded) {
            return
        }
        footerAdded = true
        adapter.let { adapter ->
            adapter.setEmptyView(R.layout.app_layout_empty)
            adapter.footerWithEmptyEnable = true
            val footerView = AppCompatTextView(adapter.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPaddingRelative(0, 0, 0, SizeUtils.dp2px(16f))

                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                setTextColor(-0x6b6967)
                gravity = Gravity.CENTER_HORIZONTAL
                setLineSpacing(SizeUtils.dp2px(2f).toFloat(), 1f)

                CommonRepository.getInstance()
                // When no config has been loaded, the footer text stays empty.
                val config: ConfigBean? = ApiConfigProxy.getInstance().config
                if (config != null) {
                    setText(config.shop.desc)
                }
            }
            // an existing footer view is replaced in place; otherwise it becomes the first footer
            // view, shown below the empty view
            adapter.setFooterView(footerView)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginEvent?) {
        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent?) {
        // The pending load is cancelled first so that its result cannot repopulate the list after
        // logout.
        loadDisposable?.let {
            it.dispose()
            loadDisposable = null
        }
        adapter.run {
            setList(Collections.emptyList())
            // Teardown runs only if a footer was added, and it resets the flag so that the next
            // logged-out load builds the footer again.
            if (footerAdded) {
                footerAdded = false
                removeEmptyView()
                // Removal is notified at the footer's position unless the list shows its empty
                // view.
                removeAllFooterView()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(event: PaySuccessEvent?) {
        loadData()
    }
}
