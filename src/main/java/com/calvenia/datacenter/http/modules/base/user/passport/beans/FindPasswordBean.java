package com.calvenia.datacenter.http.modules.base.user.passport.beans;

/** A password reset by e-mail. */
public class FindPasswordBean {
}
