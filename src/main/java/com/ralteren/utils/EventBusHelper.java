/*
 * Gives every caller EventBus's single default bus, so posts and subscriptions meet.
 */
package com.ralteren.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
