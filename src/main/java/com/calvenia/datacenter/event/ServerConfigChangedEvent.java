package com.calvenia.datacenter.event;

/** Posted when the remote server config changed. */
public class ServerConfigChangedEvent {
}
