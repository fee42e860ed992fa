// Stand-in for mlsdev RxKeyboard's KeyboardState (library not served by Maven Central here): whether the soft keyboard is shown and how tall it is.
package com.mlsdev.rxkeyboard;

public class KeyboardState {
    public boolean isShow;
    /**
     * Height in pixels of the area the keyboard covers; 0 when it is hidden.
     */
    public int keyboardHeight;

    public KeyboardState(boolean isShow, int keyboardHeight) {
        this.isShow = isShow;
        this.keyboardHeight = keyboardHeight;
    }
}
