/*
 * Collects an invite code and binds it to the current user. The code field gets the keyboard on
 * open and a BindCodeTextWatcher. A bind tap sends the code as invite_code to
 * /api/user/invite/bind and passes the BindBean result through IndexedMapper with the repository.
 * It shows loading while the request is pending, then delivers the outcome to DialogActionHandler
 * code 3 or to an error toast.
 */
package com.calvenia.vpn.ui.dialog;

import io.reactivex.Single;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.common.services.IndexedMapper;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.BindBean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.jsdata.phase.app.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.ViewScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;

import java.util.HashMap;

public class BindDialog extends BaseDialog implements ThrottleClickListener {
    public ImageView closeView;
    public EditText codeInput;
    public Button bindButton;

    public BindDialog(Activity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_dialog_bind;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        closeView = findViewById(R.id.iv_close);
        codeInput = findViewById(R.id.et_code);
        bindButton = findViewById(R.id.btn_bind);

        KeyboardUtils.showSoftInput(codeInput);
        codeInput.addTextChangedListener(new BindCodeTextWatcher(this));

        closeView.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // The enabled state is computed once here from the current input, so an empty field starts
        // with bind disabled.
        bindButton.setEnabled(!AppHelper.isEmpty(codeInput));
    }

    @Override
    public void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();

        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.btn_bind) {
            String code = AppHelper.getText(codeInput);
            SelfRepository repository = SelfRepository.getInstance();
            // The request carries one parameter, invite_code.
            HashMap map = new HashMap<>();
            map.put("invite_code", code);
            HttpBuilder builder = new HttpBuilder("/api/user/invite/bind");
            builder.params = map;
            Single response = builder.asSingle(BindBean.class).observeOn(AndroidSchedulers.mainThread());
            // IndexedMapper is applied after the switch to the main thread, so its mapping step
            // runs on the UI thread.
            SingleFlatMap bound = new SingleFlatMap<>(response, new IndexedMapper(repository, 22));
            // The second observeOn makes success and error callbacks run on the main thread after
            // the loading wrapper.
            Single loading = new LoadingSingleTransformer<>().apply(bound).observeOn(AndroidSchedulers.mainThread());
            Button button = bindButton;
            // Fails here with an explicit message rather than inside ViewScopeProvider.
            if (button == null) {
                throw new NullPointerException("view == null");
            }
            // The subscription is tied to the button, and AutoDispose disposes it when the button
            // detaches, so a dismissed dialog gets no callbacks.
            SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ViewScopeProvider.from(button)).apply(loading);
            DialogActionHandler onBound = new DialogActionHandler(this, 3);
            IToast toast = CentralHub.get(IToast.class);
            // Success goes to DialogActionHandler code 3, and any error, network failures
            // included, is shown by the toast service's showError.
            proxy.subscribe(onBound, (Consumer<Throwable>) toast::showError);
        }
    }

    public static final int DEFAULT_STATE = 0;
}
