package com.bramelix.bramelix.utils;

/**
 * Countdown until anonymous posts are available again. Only its listener type is used: the
 * profile header implements it.
 */
public class AnonPostsCountdownTimer {

    /**
     * Receives each tick, with the milliseconds left, and the end of the countdown.
     */
    public interface AnonPostsCountdownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
