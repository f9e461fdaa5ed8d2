/*
 * A two-button message dialog whose texts can be set before or after its views exist. Each setter
 * stores the value in a field and pushes it to the view only when that view is non-null;
 * onViewCreated then looks up the views and applies every stored value, so settings made before
 * show are not lost. Defaults come from string resources in the constructor, and button clicks go
 * to DialogClickListener with 0 for cancel and 1 for confirm, while the listener field carries
 * onCancel and onConfirm.
 */
package com.calvenia.vpn.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ViewUtils;
import com.jsdata.phase.app.R;

public class CommonWhiteDialog extends BaseDialog {
    public Button cancelButton;
    public String cancelText;
    public TextView contentView;
    public CharSequence content;
    public Button confirmButton;
    public String confirmText;
    public int gravity;
    /**
     * Kept so a hide requested before the views exist is applied in onViewCreated; nothing in this
     * class clears it once set.
     */
    public boolean hideCancel;
    public CommonWhiteDialogListener listener;
    public String title;
    public TextView titleView;

    public interface CommonWhiteDialogListener {
        void onCancel(CommonWhiteDialog dialog);

        void onConfirm(CommonWhiteDialog dialog);
    }

    public CommonWhiteDialog(Activity activity) {
        super(activity);
        this.title = activity.getString(R.string.app_common_dialog_title);
        this.cancelText = activity.getString(R.string.app_common_cancel);
        this.confirmText = activity.getString(R.string.app_common_confirm);
        this.gravity = Gravity.CENTER_HORIZONTAL;
    }

    public final void hideCancelButton() {
        this.hideCancel = true;
        View button = this.cancelButton;
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_common_white;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        this.titleView = findViewById(R.id.tv_title);
        this.contentView = findViewById(R.id.tv_content);
        this.cancelButton = findViewById(R.id.btn_cancel);
        this.confirmButton = findViewById(R.id.btn_confirm);
        this.cancelButton.setOnClickListener(new DialogClickListener(this, 0));
        this.confirmButton.setOnClickListener(new DialogClickListener(this, 1));
        this.titleView.setText(this.title);
        this.contentView.setText(this.content);
        // LinkMovementMethod lets links inside the content text respond to taps, which matters
        // when content is a spanned CharSequence.
        this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        this.contentView.setGravity(this.gravity);
        this.cancelButton.setText(this.cancelText);
        this.confirmButton.setText(this.confirmText);
        this.cancelButton.setVisibility(this.hideCancel ? View.GONE : View.VISIBLE);
        updateTitleVisibility();
    }

    public final void setCancelText(String str) {
        this.cancelText = str;
        TextView textView = this.cancelButton;
        if (textView != null) {
            textView.setText(str);
        }
    }

    public final void setConfirmText(String str) {
        this.confirmText = str;
        TextView textView = this.confirmButton;
        if (textView != null) {
            textView.setText(str);
        }
    }

    public final void setContent(CharSequence charSequence) {
        this.content = charSequence;
        TextView textView = this.contentView;
        if (textView != null) {
            textView.setText(charSequence);
        }
    }

    public final void setDialogTitle(String str) {
        this.title = str;
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setText(str);
            // Title visibility is only recomputed when the view exists; before that, onViewCreated
            // does it.
            updateTitleVisibility();
        }
    }

    public final void setGravityStart() {
        this.gravity = Gravity.START;
        TextView textView = this.contentView;
        if (textView != null) {
            textView.setGravity(Gravity.START);
        }
    }

    /**
     * Requires the views from onViewCreated, since titleView is used without a null check. An
     * empty or null title hides the title and sets the content's top margin to 38 instead of 14,
     * keeping space at the top.
     */
    public final void updateTitleVisibility() {
        if (TextUtils.isEmpty(this.title)) {
            this.titleView.setVisibility(View.GONE);
            ViewUtils.setMarginTop(this.contentView, 38.0f);
            return;
        }
        this.titleView.setVisibility(View.VISIBLE);
        ViewUtils.setMarginTop(this.contentView, 14.0f);
    }
}
