// Stand-in for daimajia AndroidSwipeLayout's SimpleSwipeListener (library not served by Maven Central here): a SwipeListener whose callbacks do nothing.
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
