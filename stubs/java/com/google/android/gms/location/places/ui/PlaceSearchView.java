package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;

import java.util.List;

/**
 * The autocomplete stand-in's search view, used by PlaceAutocompleteFragment and
 * PlaceAutocompleteActivity: a text field and, under it, one row (name over address) for each
 * place of the list matching the typed text. Tapping a row chooses that place. Text set by code
 * does not search.
 */
final class PlaceSearchView extends LinearLayout {

    interface Listener {
        void onPlaceChosen(Place place);

        void onSearchError(Status status);
    }

    private final EditText input;
    private final LinearLayout results;
    private AutocompleteFilter filter;
    private Listener listener;
    private boolean settingText;

    PlaceSearchView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        input = new EditText(context);
        input.setHint("Search");
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(context);
        results = new LinearLayout(context);
        results.setOrientation(VERTICAL);
        scrollView.addView(results, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingText) {
                    showMatches(s);
                }
            }
        });
    }

    void setFilter(AutocompleteFilter filter) {
        this.filter = filter;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setText(CharSequence text) {
        settingText = true;
        input.setText(text);
        input.setSelection(input.getText().length());
        settingText = false;
        results.removeAllViews();
    }

    //MARK: Matches
    private void showMatches(CharSequence query) {
        // Unlike Play services, which shows predictions from Google's places server, each
        // keystroke here filters the fixed Places list at once on the calling thread.
        results.removeAllViews();
        List<Place> matches;
        try {
            matches = Places.search(query, filter);
        } catch (IllegalArgumentException e) {
            if (listener != null) {
                listener.onSearchError(new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage()));
            }
            return;
        }
        for (Place place : matches) {
            results.addView(rowFor(place), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View rowFor(final Place place) {
        int padding = dp(12);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(VERTICAL);
        row.setPadding(padding, padding, padding, padding);

        TextView name = new TextView(getContext());
        name.setText(place.getName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        name.setTextColor(Color.BLACK);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(name);

        TextView address = new TextView(getContext());
        address.setText(place.getAddress());
        address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        address.setTextColor(Color.DKGRAY);
        row.addView(address);

        row.setClickable(true);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(place);
            }
        });
        return row;
    }

    private void choose(Place place) {
        setText(place.getName());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        if (listener != null) {
            listener.onPlaceChosen(place);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
