/*
 * Drives the payment QR screen of PayQRCodeActivity. subscribe builds a QR bitmap from the
 * activity's paySession and emits it, or emits an ApiException with code 0 when creation returns
 * null. accept then shows that bitmap, the icon for the pay type and the save button. apply
 * snapshots qrCodeLayout into a bitmap and returns a Single built on SaveBitmapOnSubscribe with
 * the PNG format, and accept with type 1 then confirms the save and may open the matching payment
 * app. onBack passes back presses to the activity's finish dialog.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.uikit.util.QRCodeUtil;
import com.calvenia.uikit.util.SaveBitmapOnSubscribe;
import com.calvenia.uikit.util.StartActivityUtil;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.jsdata.phase.app.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;

/**
 * One object plays several roles. Type 1 as a Consumer handles a finished save, and any other type
 * receives the generated QR bitmap. apply, subscribe and onBack ignore type.
 */
public final class PayQRCodeHandler implements Function, Consumer,
        CommonNavView.Listener, SingleOnSubscribe {
    public final int type;
    public final PayQRCodeActivity activity;

    public PayQRCodeHandler(PayQRCodeActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        PayQRCodeActivity activity = this.activity;
        switch (type) {
            case 1: {
                CentralHub.get(IToast.class).showSuccess(
                        R.string.app_common_save_success);
                // Open the matching payment app after saving
                if ("alipay".equals(activity.payType)) {
                    // The app is opened only if its package is installed. Otherwise the success
                    // toast is all the user sees.
                    if (AppUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("alipays://"));
                        StartActivityUtil.getInstance();
                        StartActivityUtil.start(intent);
                    }
                } else if ("wechat".equals(activity.payType)
                        && AppUtils.isAppInstalled("com.tencent.mm")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("weixin://"));
                    StartActivityUtil.getInstance();
                    StartActivityUtil.start(intent);
                }
                return;
            }
            default: {
                Bitmap bitmap = (Bitmap) o;
                activity.qrCodeImage.setImageBitmap(bitmap);
                activity.payTypeIcon.setVisibility(View.VISIBLE);
                // A switch on a String throws NullPointerException for null, so payType must be
                // set before the bitmap arrives. Values not listed fall through to the unknown
                // icon.
                switch (activity.payType) {
                    case "alipay":
                        activity.payTypeIcon.setImageResource(R.drawable.app_pay_qrcode_alipay);
                        break;
                    case "wechat":
                        activity.payTypeIcon.setImageResource(R.drawable.app_pay_qrcode_wechat);
                        break;
                    case "union_pay":
                        activity.payTypeIcon.setImageResource(R.drawable.app_pay_qrcode_union_pay);
                        break;
                    case "qq":
                        activity.payTypeIcon.setImageResource(R.drawable.app_pay_qrcode_qq);
                        break;
                    // These three token types share the USDT icon.
                    case "usdt":
                    case "erc20":
                    case "pyusd":
                        activity.payTypeIcon.setImageResource(R.drawable.app_pay_qrcode_usdt);
                        break;
                    default:
                        activity.payTypeIcon.setImageResource(R.drawable.app_pay_qrcode_unknown);
                        break;
                }
                // The save button is made visible only after a bitmap has been displayed.
                activity.saveButton.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    @Override
    public Object apply(Object o) {
        // The layout is captured when apply runs, on the calling thread. Only the saving Single is
        // moved to the io scheduler, and the argument o is ignored.
        Bitmap bitmap = ImageUtils.view2Bitmap(activity.qrCodeLayout);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        SaveBitmapOnSubscribe onSubscribe = new SaveBitmapOnSubscribe(format, bitmap);
        return Single.create(onSubscribe).subscribeOn(Schedulers.io());
    }

    @Override
    public void onBack() {
        activity.showFinishDialog();
    }

    @Override
    public final void subscribe(final SingleEmitter emitter) {
        PayQRCodeActivity activity = this.activity;
        Bitmap bitmap =
                QRCodeUtil.createQRCode(activity.paySession);
        if (bitmap == null) {
            // Code 0 is not the -1 that ActionCallback's type 0 leaves out, so that consumer would
            // toast this message.
            emitter.onError(new ApiException(activity.getString(
                    R.string.app_pay_qr_code_create_failed),
                    0,
                    null));
        } else {
            emitter.onSuccess(bitmap);
        }
    }
}
