package com.calvenia.datacenter.http.modules.base.user.beans;

/** A guest account bound to an e-mail/phone account. */
public class BindAccountBean {
}
