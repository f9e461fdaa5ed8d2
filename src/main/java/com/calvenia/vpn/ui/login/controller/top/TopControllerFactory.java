/*
 * Builds the top login controller that matches the server config and wires it to the activity's
 * shared views. A null config gives a NoneTopController, account plus phone-code login gives the
 * combined controller, account login alone gives an AccountTopController, phone-code login alone
 * gives a PhoneCodeTopController, and no supported form gives a NoneTopController. Each branch
 * sets which views are visible, rewrites some ConstraintLayout params, adds text watchers that
 * re-evaluate the login button or restyle inputs, and registers the controller itself as click
 * listener. The previous controller is released first, so its watchers leave the shared views, and
 * is read only to carry over the phone-code mode.
 */
package com.calvenia.vpn.ui.login.controller.top;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;

/**
 * Stateless: every choice comes from the arguments of createTopController.
 */
public class TopControllerFactory {

    // 根据服务器配置创建顶端登录UI
    public static BaseTopController createTopController(final LoginActivity activity, final LoginActivity loginActivity,final ConfigBean configBean, final InfoBean infoBean, BaseTopController current) {
        if (current != null) {
            current.release();
        }
        // 无配置
        if (configBean == null) {
            // The base constructor sees a null config here and hides the register link.
            return new NoneTopController(activity, loginActivity, null, infoBean);
        }
        // Account login is tested first, so a config with both flags on always reaches the
        // combined form and never the phone-only branch.
        if (configBean.isIs_account_login()) {
            if (configBean.isIs_phone_code_login()) {
                // 第三种：支持账号密码登陆、手机验证码登陆的形态
                AccountPhoneCodeTopController controller = new AccountPhoneCodeTopController(activity, loginActivity, configBean, infoBean);
                // Both labels stay visible in this form; the account label is re-anchored by
                // pointing baselineToBaseline at the phone-code label and clearing bottomToTop; the
                // params object is set back on the view so the change takes effect.
                controller.accountLabel.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) controller.accountLabel.getLayoutParams();
                params.baselineToBaseline = R.id.tv_phone_code;
                params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                controller.accountLabel.setLayoutParams(params);
                // This branch shows the forget-password link and the login button but, unlike the
                // other two branches, sets no visibility on the inputs, the password layout or the
                // code layout.
                controller.phoneCodeLabel.setVisibility(View.VISIBLE);
                controller.forgetPasswordLink.setVisibility(View.VISIBLE);
                controller.loginButton.setVisibility(View.VISIBLE);

                // topToBottom of the login button gets the forget-password id, the same value the
                // account-only branch uses.
                ConstraintLayout.LayoutParams anotherParams = (ConstraintLayout.LayoutParams) controller.loginButton.getLayoutParams();
                anotherParams.topToBottom = R.id.tv_forget_password;
                controller.loginButton.setLayoutParams(anotherParams);

                // Runs on every global layout pass: once the account label has a text layout, the
                // width of its first line, rounded to the nearest pixel, caps both labels; for
                // example, a width of 87.6 becomes 88, so the phone-code label can be no wider
                // than the account label's text.
                controller.addLayoutListener(controller.accountLabel, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final Layout layout = controller.accountLabel.getLayout();
                        // getLayout is null before the label has been laid out, so those passes
                        // change nothing.
                        if (layout != null) {
                            final int textContentWidth = (int) (layout.getLineWidth(0) + 0.5);
                            // Setting the same cap again requests another layout pass, and so on every frame.
                            if (controller.accountLabel.getMaxWidth() != textContentWidth) {
                            controller.accountLabel.setMaxWidth(textContentWidth);
                            controller.phoneCodeLabel.setMaxWidth(textContentWidth);
                            }
                        }
                    }
                });
                // The account, phone and code watchers each refresh the login button and then
                // restyle their own field; the password watcher only restyles.
                controller.addTextWatcher(controller.accountInput, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    }

                    @Override
                    public void afterTextChanged(final Editable s) {
                        controller.refreshLoginButton();
                        // An empty field gets 16dip normal text and a non-empty one 22dip bold;
                        // typing the first character switches to the large bold style, and
                        // clearing the field switches back.
                        if (AppHelper.isEmpty(controller.accountInput)) {
                            controller.accountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
                            controller.accountInput.setTypeface(Typeface.DEFAULT);
                            controller.accountInput.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        } else {
                            controller.accountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
                            controller.accountInput.setTypeface(Typeface.DEFAULT);
                            controller.accountInput.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        }
                    }
                });
                controller.addTextWatcher(controller.passwordInput, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    }

                    @Override
                    public void afterTextChanged(final Editable s) {
                        // The button follows the password as it does the account.
                        controller.refreshLoginButton();
                        if (AppHelper.isEmpty(controller.passwordInput)) {
                            controller.passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
                            controller.passwordInput.setTypeface(Typeface.DEFAULT);
                            controller.passwordInput.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        } else {
                            controller.passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
                            controller.passwordInput.setTypeface(Typeface.DEFAULT);
                            controller.passwordInput.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        }
                    }
                });
                controller.addTextWatcher(controller.phoneInput, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    }

                    @Override
                    public void afterTextChanged(final Editable s) {
                        controller.refreshLoginButton();
                        if (AppHelper.isEmpty(controller.phoneInput)) {
                            controller.phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
                            controller.phoneInput.setTypeface(Typeface.DEFAULT);
                            controller.phoneInput.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        } else {
                            controller.phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
                            controller.phoneInput.setTypeface(Typeface.DEFAULT);
                            controller.phoneInput.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        }
                    }
                });
                controller.addTextWatcher(controller.codeInput, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    }

                    @Override
                    public void afterTextChanged(final Editable s) {
                        controller.refreshLoginButton();
                        if (AppHelper.isEmpty(controller.codeInput)) {
                            controller.codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
                            controller.codeInput.setTypeface(Typeface.DEFAULT);
                            controller.codeInput.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        } else {
                            controller.codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
                            controller.codeInput.setTypeface(Typeface.DEFAULT);
                            controller.codeInput.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        }
                    }
                });
                // 沿用之前控制器的验证码模式
                controller.switchMode(current instanceof AccountPhoneCodeTopController ? ((AccountPhoneCodeTopController) current).phoneCodeMode : false, true);
                // The controller receives taps on seven views here, more than either single-form
                // branch, since this form serves both account and phone-code input.
                controller.accountLabel.setOnClickListener(controller);
                controller.phoneCodeLabel.setOnClickListener(controller);
                controller.passwordVisibleIcon.setOnClickListener(controller);
                controller.codeCountdown.setOnClickListener(controller);
                controller.registerLink.setOnClickListener(controller);
                controller.forgetPasswordLink.setOnClickListener(controller);
                controller.loginButton.setOnClickListener(controller);
                return controller;
            }
            // 第一种：支持账号密码登陆的形态
            AccountTopController controller = new AccountTopController(activity, loginActivity, configBean, infoBean);
            controller.accountLabel.setVisibility(View.VISIBLE);
            // The opposite of the combined form: the baseline is unset, bottomToTop is set to
            // R.id.gl_anchor, and the label is styled at 22dip black, because the phone-code label
            // is hidden in this form.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) controller.accountLabel.getLayoutParams();
            params.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
            params.bottomToTop = R.id.gl_anchor;
            controller.accountLabel.setLayoutParams(params);
            controller.accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
            controller.accountLabel.setTextColor(Color.BLACK);
            // Account and password fields are shown and every phone-code view is hidden.
            controller.accountInput.setVisibility(View.VISIBLE);
            controller.passwordLayout.setVisibility(View.VISIBLE);
            controller.phoneCodeLabel.setVisibility(View.GONE);
            controller.phoneInput.setVisibility(View.GONE);
            controller.codeLayout.setVisibility(View.GONE);
            controller.forgetPasswordLink.setVisibility(View.VISIBLE);
            controller.loginButton.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams anotherParams = (ConstraintLayout.LayoutParams) controller.loginButton.getLayoutParams();
            anotherParams.topToBottom = R.id.tv_forget_password;
            controller.loginButton.setLayoutParams(anotherParams);
            // The account watcher refreshes the name font size before the button state; the
            // password watcher does the same pair in reverse order, each delegating to
            // AccountTopController methods.
            controller.addTextWatcher(controller.accountInput, new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    controller.refreshNameFontSize();
                    controller.refreshLoginButton();
                }
            });
            controller.addTextWatcher(controller.passwordInput, new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    controller.refreshLoginButton();
                    controller.refreshPasswordFontSize();
                }
            });
            // Called once after the watchers are added, so a field that already holds text sets
            // the button state without waiting for an edit.
            controller.refreshLoginButton();
            // Only four views get the click listener; the account and phone-code labels receive
            // none in this form.
            controller.passwordVisibleIcon.setOnClickListener(controller);
            controller.registerLink.setOnClickListener(controller);
            controller.forgetPasswordLink.setOnClickListener(controller);
            controller.loginButton.setOnClickListener(controller);
            return controller;
        } else if (configBean.isIs_phone_code_login()) {
            // 第二种：仅支持手机验证码登陆的形态
            PhoneCodeTopController controller = new PhoneCodeTopController(activity, loginActivity, configBean, infoBean);
            // The mirror of the account-only form: the account and password views are hidden, the
            // phone-code label becomes a 22dip black heading with a top margin of 28 set through
            // ViewUtils, and the forget-password link is hidden.
            controller.accountLabel.setVisibility(View.GONE);
            controller.accountInput.setVisibility(View.GONE);
            controller.passwordLayout.setVisibility(View.GONE);
            controller.phoneCodeLabel.setVisibility(View.VISIBLE);
            ViewUtils.setMarginTop(controller.phoneCodeLabel, 28F);
            controller.phoneCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
            controller.phoneCodeLabel.setTextColor(Color.BLACK);
            controller.phoneInput.setVisibility(View.VISIBLE);
            controller.codeLayout.setVisibility(View.VISIBLE);
            controller.forgetPasswordLink.setVisibility(View.GONE);
            controller.loginButton.setVisibility(View.VISIBLE);
            // topToBottom is set to R.id.tv_register here, while the other two forms set it to
            // R.id.tv_forget_password, the link this form hides.
            ConstraintLayout.LayoutParams anotherParams = (ConstraintLayout.LayoutParams) controller.loginButton.getLayoutParams();
            anotherParams.topToBottom = R.id.tv_register;
            controller.loginButton.setLayoutParams(anotherParams);
            // Both watchers only refresh the login button; unlike the combined form, no font
            // restyling happens here.
            controller.addTextWatcher(controller.phoneInput, new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    controller.refreshLoginButton();
                }
            });
            controller.addTextWatcher(controller.codeInput, new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    controller.refreshLoginButton();
                }
            });
            // Syncs the button once with any text already present, as the account-only branch
            // does.
            controller.refreshLoginButton();
            // The listeners match the three ids that PhoneCodeTopController.onThrottleClick
            // checks: the countdown, the register link and the login button.
            controller.codeCountdown.setOnClickListener(controller);
            controller.registerLink.setOnClickListener(controller);
            controller.loginButton.setOnClickListener(controller);
            return controller;
        }
        // 第四种：不支持前者任何登陆形态的时候
        return new NoneTopController(activity, loginActivity, configBean, infoBean);
    }
}
