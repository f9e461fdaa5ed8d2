package com.calvenia.datacenter.event;

/** Posted when an order was paid. */
public class PaySuccessEvent {
}
