package com.calvenia.vpn.ui.invite.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.QuickLoginInfoBean;
import com.calvenia.uikit.util.SaveBitmapOnSubscribe;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.MessageActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.main.MineFragment;
import com.calvenia.vpn.ui.order.OrderActivity;

import java.io.File;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Handler shared by several screens, chosen by kind:
 * 1 (Function) saves the invite poster bitmap to the album and gives its Uri;
 * 2, 6, 7 and 12 (Consumer of Throwable) show the error of phone auth, connect and login; a
 * cancelled request (ApiException code -1) stays silent;
 * 8 marks that the proxy-mode dialog has a receiver and does nothing itself;
 * 9 orders, 10 invite, 11 messages, 14 service, 15 settings open that screen once the mine page's
 * gate lets the click through;
 * 13 gets the quick-login info and opens its URL.
 * Built with a MineFragment it is the register button of a guest and opens registration.
 */
public final class DialogClickHandler implements Consumer, Function {
    public final int kind;
    public final MineFragment fragment;

    public DialogClickHandler(int kind) {
        this.kind = kind;
        this.fragment = null;
    }

    public DialogClickHandler(MineFragment fragment) {
        this.kind = -1;
        this.fragment = fragment;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case -1:
                RouterImpl.getInstance().openRegister();
                break;
            case 2:
            case 6:
            case 7:
            case 12: {
                Throwable throwable = (Throwable) value;
                if (throwable instanceof ApiException && ((ApiException) throwable).code == -1) {
                    return;
                }
                CentralHub.get(IToast.class).showError(throwable);
                break;
            }
            case 9:
                open(OrderActivity.class);
                break;
            case 10:
                RouterImpl.getInstance().openInvite();
                break;
            case 11:
                open(MessageActivity.class);
                break;
            case 13:
                RouterImpl.getInstance().openUrl(((QuickLoginInfoBean) value).getUrl());
                break;
            case 14:
                RouterImpl.getInstance().openService();
                break;
            case 15:
                open(SettingActivity.class);
                break;
            default:
                break;
        }
    }

    private static void open(Class<?> activityClass) {
        RouterImpl.getInstance().startActivity(ActivityUtils.getTopActivity(), new Intent(Utils.getApp(), activityClass), null);
    }

    /**
     * Kind 1: the poster is written as a PNG into the album on the io scheduler. From Q its
     * media-store content Uri is shared as it is; below Q the share step after it turns the file
     * Uri into a content Uri.
     */
    @Override
    public Object apply(Object poster) {
        return Single.create(new SaveBitmapOnSubscribe(Bitmap.CompressFormat.PNG, (Bitmap) poster))
                .map(saved -> saved instanceof File ? Uri.fromFile((File) saved) : saved)
                .subscribeOn(Schedulers.io());
    }
}
