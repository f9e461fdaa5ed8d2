package com.calvenia.datacenter.event;

/** Posted when the traffic quota is used up. */
public class AccountTrafficOverEvent {
}
