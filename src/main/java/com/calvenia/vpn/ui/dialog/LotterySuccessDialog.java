/*
 * Shows a prize result over an animated background. initView builds the styled result text and
 * wires the confirm button. onStart rewinds and plays the Lottie background, and scales the
 * content card in step with the animation's progress. onStop cancels the animation and removes
 * every update listener. Because onStart adds a fresh listener on each start, that removal keeps
 * repeated starts from piling up listeners.
 */
package com.calvenia.vpn.ui.dialog;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.vpn.ui.invite.controller.DialogClickHandler;
import com.jsdata.phase.app.R;

public class LotterySuccessDialog extends BaseDialog {

    public static final int DEFAULT_TYPE = 0;

    public LottieAnimationView animationView;
    public ConstraintLayout contentLayout;
    public TextView contentView;
    public TextView ruleContentView;
    public Button confirmButton;
    public DialogClickHandler clickHandler;

    public final String titleText;
    public final String ruleText;
    /**
     * This class never assigns this field; onStop cancels and clears it only if it is set.
     */
    public ValueAnimator animator;

    public LotterySuccessDialog(FragmentActivity activity,
                                String titleText,
                                String ruleText) {
        super(activity);
        this.titleText = titleText;
        this.ruleText = ruleText;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_lottery_success;
    }

    @Override
    public final int getAnimationStyle() {
        // Returns 0 as the animation style, and the visible entrance comes from the card scaling
        // in onStart.
        return 0;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        animationView = findViewById(R.id.lav_bg);
        contentLayout = findViewById(R.id.cl_content);
        contentView = findViewById(R.id.tv_content);
        ruleContentView = findViewById(R.id.tv_rule_content);
        confirmButton = findViewById(R.id.btn_confirm);

        // 构建内容
        SpanUtils utils = SpanUtils.with(contentView);
        utils.append(getContext().getString(R.string.app_lottery_success_dialog_content));
        utils.append(titleText);
        // Color and size are set after the title and before the trailing string, in the same
        // position the invite dialog uses for its highlight.
        utils.foregroundColor = 0xFFFF3F00;
        // dp2px converts 24dp to pixels for the screen density, for example 72 px at density 3.0.
        utils.fontSize = SizeUtils.dp2px(24.0F);
        utils.append(getContext().getString(R.string.app_lottery_success_dialog_content_1));
        utils.create();
        // The rule text is set as plain text, with no spans.
        ruleContentView.setText(ruleText);

        confirmButton.setOnClickListener(new DialogConfirmClickListener(this, 2));
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // 内容缩放归零
        contentLayout.setScaleX(0f);
        contentLayout.setScaleY(0f);

        // 播放背景动画
        animationView.setProgress(0);
        animationView.playAnimation();
        // 添加监听
        animationView.addAnimatorUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            contentLayout.setScaleX(value);
            contentLayout.setScaleY(value);
        });
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancelling here stops playback while the dialog is not visible.
        animationView.cancelAnimation();

        // 移除进度监听 (the view keeps its own progress listener)
        animationView.removeAllUpdateListeners();

        if (animator != null) {
            // 停止动画
            animator.cancel();
            animator = null;
        }
    }

    public interface Listener {
    }
}
