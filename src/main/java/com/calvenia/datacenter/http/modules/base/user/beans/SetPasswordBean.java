package com.calvenia.datacenter.http.modules.base.user.beans;

/** A password set. */
public class SetPasswordBean {
}
