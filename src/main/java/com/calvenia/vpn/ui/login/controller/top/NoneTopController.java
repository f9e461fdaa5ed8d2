package com.calvenia.vpn.ui.login.controller.top;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.vpn.ui.login.LoginActivity;

/**
 * The top controller when the config offers neither account nor phone-code login (or is not
 * loaded): it only binds the shared views; LoginActivity then hides the whole form.
 */
public class NoneTopController extends BaseTopController {

    public NoneTopController(LoginActivity activity, LoginActivity loginActivity, ConfigBean configBean, InfoBean infoBean) {
        super(activity, loginActivity, configBean, infoBean);
    }
}
