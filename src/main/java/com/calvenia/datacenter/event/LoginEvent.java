package com.calvenia.datacenter.event;

/** Posted after a login (any way) succeeded. */
public class LoginEvent {
}
