package com.calvenia.datacenter.event;

/** Posted when the user agrees to the privacy policy. */
public class PrivacyAgreedEvent {
}
