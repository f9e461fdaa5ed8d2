/*
 * Shows a dialog where the user types a code and submits it to the card exchange endpoint.
 * initView finds the views, opens the soft keyboard and keeps the bind button enabled only while
 * the input is non-empty. onThrottleClick then either closes the dialog or builds and starts the
 * request chain. That chain maps the response, wraps it in a loading transformer and is disposed
 * when the lifecycle owner reaches ON_DESTROY. Success goes to a DialogActionHandler bound to this
 * dialog, and failure goes to a toast-based error consumer.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeBean;
import com.calvenia.datacenter.repository.ResponseMapper;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import callbacks.ToastErrorConsumer;
import com.jsdata.phase.app.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;

/**
 * @Description 兑换框
 */
public class ExchangeDialog extends BaseDialog implements ThrottleClickListener {

    public static final int DEFAULT_TYPE = 0;

    /**
     * The view fields are null until initView assigns them, and the click and text listeners that
     * read them are attached only after that.
     */
    public ImageView closeIcon;
    public EditText codeInput;
    public Button bindButton;

    public ExchangeDialog(Activity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_exchange;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // 初始化控件
        closeIcon = findViewById(R.id.iv_close);
        codeInput = findViewById(R.id.et_code);
        bindButton = findViewById(R.id.btn_bind);

        // 软键盘呼出
        KeyboardUtils.showSoftInput(codeInput);

        // The bind button's enabled state is recomputed after every edit, so clearing the text
        // disables it again.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 根据输入更新按钮状态
                bindButton.setEnabled(!AppHelper.isEmpty(codeInput));
            }
        });

        // 设置点击事件
        closeIcon.setOnClickListener(this);
        // Both views share this dialog as their click listener, and onThrottleClick tells them
        // apart by view id.
        bindButton.setOnClickListener(this);

        // 设置按钮初始状态
        bindButton.setEnabled(!AppHelper.isEmpty(codeInput));
    }


    @Override
    public final void onThrottleClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_close) {
            dismiss();
        } else if (viewId == R.id.btn_bind) {
            // 兑换激活码
            String code = AppHelper.getText(codeInput);
            ShopRepository repository = ShopRepository.getInstance();
            // The code travels under the card_no key. It is read just before sending, and the bind
            // button stays disabled while AppHelper.isEmpty reports the input empty.
            HashMap params = new HashMap<>();
            params.put("card_no", code);
            HttpBuilder builder = new HttpBuilder("/api/trans/shop/card/exchange");
            builder.params = params;
            // Parsing targets ExchangeBean, and the switch to the main thread here means the
            // mapper in the next steps runs on the main thread.
            Single response = builder.asSingle(ExchangeBean.class).observeOn(AndroidSchedulers.mainThread());
            ResponseMapper mapper = new ResponseMapper(repository, 0);
            SingleMap mapped = new SingleMap<>(response, mapper);
            // The second observeOn keeps the subscriber callbacks on the main thread after the
            // loading transformer has wrapped the mapped Single.
            Single loading = new LoadingSingleTransformer<>().apply(mapped).observeOn(AndroidSchedulers.mainThread());
            Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
            // AutoDispose ties the subscription to the lifecycle owner, so it is disposed at
            // ON_DESTROY rather than outliving the screen.
            SingleSubscribeProxy proxy = AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(getLifecycleOwner(), event)).apply(loading);
            IToast toast = CentralHub.getService(IToast.class);
            // Subscribing starts the request, so every click that reaches this branch sends a
            // request of its own.
            proxy.subscribe(new DialogActionHandler(this, 4), new ToastErrorConsumer(toast, 13));
        }
    }
}
