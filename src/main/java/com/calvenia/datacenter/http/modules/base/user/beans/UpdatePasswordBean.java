package com.calvenia.datacenter.http.modules.base.user.beans;

/** A password changed. */
public class UpdatePasswordBean {
}
