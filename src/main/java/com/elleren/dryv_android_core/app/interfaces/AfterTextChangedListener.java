package com.elleren.dryv_android_core.app.interfaces;

import android.text.TextWatcher;

/**
 * A TextWatcher for listeners that only care about the finished text: subclasses implement
 * afterTextChanged alone.
 */
public abstract class AfterTextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
