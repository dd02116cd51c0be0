package com.elleren.dryv_android_core.app.interfaces;

/**
 * Told by KeyboardManager when the soft keyboard opens or closes.
 */
public interface KeyboardListener {
    void onKeyboardShown();
    void onKeyboardHidden();
}
