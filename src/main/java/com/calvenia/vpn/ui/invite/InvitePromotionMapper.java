package com.calvenia.vpn.ui.invite;

import android.util.Pair;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

// The invite screen's two mapping steps: kind 25 wraps the invite promotion in an Optional, kind
// 26 pairs the invite info with it.
public final class InvitePromotionMapper implements Function, BiFunction {
    /**
     * Ignores the kind and throws ClassCastException unless the arguments are an InfoBean and an
     * Optional.
     */
    @Override
    public Object apply(Object info, Object promotion) {
        return new Pair<InfoBean,Optional>((InfoBean)info, (Optional)promotion);
    }

    /**
     * The kind names the step; neither apply reads it.
     */
    public InvitePromotionMapper(int kind) {
        this.kind = kind;
    }

    public final int kind;

    @Override  // io.reactivex.functions.Function
    public Object apply(Object promotion) {
        // Wraps the input and throws ClassCastException unless it is an InviteActivityBean.
        return new Optional((InviteActivityBean)promotion);
    }
}
