package com.elleren.dryv_android_core.app.utils;

import android.view.View;
import android.view.ViewTreeObserver;

import com.elleren.dryv_android_core.app.interfaces.KeyboardListener;

/**
 * Detects the soft keyboard from the height of a root view that is resized when it opens. The
 * tallest height seen counts as "no keyboard"; the root shrinking by more than a threshold means
 * the keyboard is shown. The listener hears only changes, never the first layout.
 */
public class KeyboardManager {

    // Smaller height changes (a toolbar or a banner appearing) are not taken for the keyboard.
    private static final float KEYBOARD_MIN_HEIGHT_DP = 100f;

    private final KeyboardListener listener;
    private int fullHeight = 0;
    private boolean keyboardShown = false;

    public KeyboardManager(KeyboardListener listener) {
        this.listener = listener;
    }

    public void attachKeyboardListener(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = root.getHeight();
                if (height <= 0) {
                    return;
                }
                if (height > fullHeight) {
                    fullHeight = height;
                }

                float threshold = KEYBOARD_MIN_HEIGHT_DP * root.getResources().getDisplayMetrics().density;
                boolean shown = fullHeight - height > threshold;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (listener != null) {
                        if (shown) {
                            listener.onKeyboardShown();
                        } else {
                            listener.onKeyboardHidden();
                        }
                    }
                }
            }
        });
    }
}
