package com.calvenia.datacenter.event;

/** Posted when the route changed (0 overseas, 1 domestic). */
public class RouteChangedEvent {
    public final int route;

    public RouteChangedEvent(int route) {
        this.route = route;
    }
}
