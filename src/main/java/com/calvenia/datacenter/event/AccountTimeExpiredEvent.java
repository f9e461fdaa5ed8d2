package com.calvenia.datacenter.event;

/** Posted when the VIP time runs out. */
public class AccountTimeExpiredEvent {
}
