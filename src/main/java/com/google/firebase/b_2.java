package com.google.firebase;

import android.util.Pair;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

// Behaviour of each implemented method is selected by kind. Only the two kinds the invite screen
// uses are kept: 25 wraps the invite promotion in an Optional, 26 pairs the invite info with it.
public final class b_2 implements Function, BiFunction {
    /**
     * Ignores the kind and throws ClassCastException unless the arguments are an InfoBean and an
     * Optional.
     */
    @Override
    public Object apply(Object o0, Object o1) {
        return new Pair<InfoBean,Optional>((InfoBean)o0, (Optional)o1);
    }

    /**
     * The kind selects the behaviour of the one-argument apply. The other method ignores it.
     */
    public b_2(int id) {
        this.kind = id;
    }

    public final int kind;

    @Override  // io.reactivex.functions.Function
    public Object apply(Object object0) {
        // Wraps the input and throws ClassCastException unless it is an InviteActivityBean.
        InviteActivityBean t = (InviteActivityBean)object0;
        return new Optional(t);
    }
}
