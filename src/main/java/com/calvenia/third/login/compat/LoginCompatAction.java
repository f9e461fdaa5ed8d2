package com.calvenia.third.login.compat;

import android.util.Pair;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.calvenia.vpn.ui.invite.controller.InviteControllerFactory;
import com.calvenia.vpn.ui.login.controller.top.BaseTopController;

import io.reactivex.functions.Consumer;

/**
 * Success handlers chosen by kind:
 * 6: the verification code was sent; the owner (a top login controller) starts its countdown.
 * 19: the invite info and the optional invite promotion arrived; the owner (InviteActivity) gets
 * the controller for them.
 */
public final class LoginCompatAction implements Consumer<Object> {
    public final Object owner;
    public final int kind;

    public LoginCompatAction(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 6:
                ((BaseTopController) owner).codeCountdown.startCountdown();
                break;
            case 19: {
                Pair<?, ?> pair = (Pair<?, ?>) value;
                Optional optional = (Optional) pair.second;
                InviteControllerFactory.createController((InviteActivity) owner, (InfoBean) pair.first,
                        (InviteActivityBean) optional.value);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
