package com.calvenia.vpn.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target of a payment code given as an image URL: the loaded bitmap is shown like a code
 * built from a pay session.
 */
final class PayQRCodeImageTarget extends CustomTarget<Bitmap> {
    public final PayQRCodeActivity activity;

    PayQRCodeImageTarget(PayQRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        new PayQRCodeHandler(activity, 4).accept(resource);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
