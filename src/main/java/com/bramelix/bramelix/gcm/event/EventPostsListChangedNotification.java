/*
 * Payload-free event object that carries no data, only its type.
 */
package com.bramelix.bramelix.gcm.event;

public class EventPostsListChangedNotification {

    public EventPostsListChangedNotification() {
    }

}
