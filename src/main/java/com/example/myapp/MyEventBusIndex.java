/*
 * Maps subscriber classes to prebuilt EventBus subscriber descriptions, so the bus can find their
 * handler methods from this table. A static initializer fills one shared map once, when the class
 * loads, through putIndex. getSubscriberInfo then only reads that map and returns null for any
 * class that is not listed.
 */
package com.example.myapp;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each entry names the handler method, its event type and its thread mode. The true after
        // the subscriber class tells EventBus to keep looking for handlers in that class's
        // superclasses.
        putIndex(new SimpleSubscriberInfo(com.bramelix.bramelix.ui.activity.BaseActivity.EventBusSubscriber.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageNotification", com.bramelix.bramelix.gcm.event.EventMessageNotification.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFriendNotification", com.bramelix.bramelix.gcm.event.EventFriendRequestNotification.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPostNotification", com.bramelix.bramelix.gcm.event.EventPostNotification.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.bramelix.bramelix.ui.fragment.NewFeedPageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGeolocationDisabledEvent", com.bramelix.bramelix.utils.events.GeolocationDisabledEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEventPostCreated", com.bramelix.bramelix.utils.post.EventPostCreated.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.bramelix.bramelix.ui.fragment.NewFeedPageFragment.PostsListChangedSubscriber.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPostsListChanged", com.bramelix.bramelix.gcm.event.EventPostsListChangedNotification.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPostVoted", com.bramelix.bramelix.gcm.event.EventPostVotedNotification.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPostDeleted", com.bramelix.bramelix.gcm.event.EventPostDeletedNotification.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.bramelix.bramelix.ui.fragment.NewDashboardFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventEmailChangedEvent", com.bramelix.bramelix.utils.events.EmailChangedEvent.class, ThreadMode.MAIN, 0, true),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // The map holds one value per class, so a second putIndex call for the same subscriber
        // class would replace the first entry.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The lookup uses the exact class, so a subclass of a listed class gets null here.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
