package com.calvenia.datacenter.http.modules.base.user.invite.beans;

/** The user bound to an inviter. */
public class BindBean {
}
