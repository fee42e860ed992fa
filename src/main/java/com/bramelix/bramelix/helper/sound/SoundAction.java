/*
 * Four sound kinds, each returning its own raw audio resource id through SoundType's
 * getSoundResId, so callers can pass a serializable sound choice and resolve it to a resource
 * later.
 */
package com.bramelix.bramelix.helper.sound;

import com.bramelix.bramelix.R;

public enum SoundAction implements SoundType {

    PushOutApp {
        @Override
        public int getSoundResId() {
            return R.raw.message_out_of_app;
        }
    },

    PushInApp {
        @Override
        public int getSoundResId() {
            return R.raw.inapp;
        }
    },
    PushChatIncoming {
        @Override
        public int getSoundResId() {
            return R.raw.message_chat_incoming;
        }
    },

    PushChatSend {
        @Override
        public int getSoundResId() {
            return R.raw.message_chat_send;
        }
    }

}
