package com.elleren.dryv_android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elleren.dryv_android.app.R;

/**
 * One handoff choice (front door, doorman or locker) on the pickup and delivery screen. It is
 * declared in the layout, and its label is whatever the layout puts inside it. The background
 * follows isSelected(): the selected look for the chosen handoff, the disabled look otherwise.
 */
public class ExchangePickerView extends LinearLayout {

    /**
     * The exchange type this view stands for. The fragment sets it after inflating and copies it
     * into its selected exchange type on click.
     */
    public String viewKey;

    public ExchangePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        updateBackground();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateBackground();
    }

    private void updateBackground() {
        // The shapes carry no padding, so the padding from the layout is kept.
        setBackgroundResource(isSelected() ? R.drawable.exchange_item_background_selected
                : R.drawable.exchange_item_background_disabled);
    }
}
