package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;

/**
 * The full-screen autocomplete of the stand-in for Google Play services' PlaceAutocomplete (the
 * real one is a screen of Google Play services). Started through PlaceAutocomplete.IntentBuilder:
 * a text field and the matching places of the stand-in's list (see Places). Tapping one returns
 * RESULT_OK with it (PlaceAutocomplete.getPlace); Back returns RESULT_CANCELED; a filter the
 * stand-in does not know returns PlaceAutocomplete.RESULT_ERROR (PlaceAutocomplete.getStatus).
 */
public class PlaceAutocompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        AutocompleteFilter filter = PlaceAutocomplete.filterFrom(getIntent());
        try {
            Places.search("", filter);
        } catch (IllegalArgumentException e) {
            finishWithError(new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage()));
            return;
        }

        PlaceSearchView searchView = new PlaceSearchView(this);
        searchView.setFilter(filter);
        searchView.setListener(new PlaceSearchView.Listener() {
            @Override
            public void onPlaceChosen(Place place) {
                setResult(RESULT_OK, PlaceAutocomplete.resultFor(place));
                finish();
            }

            @Override
            public void onSearchError(Status status) {
                finishWithError(status);
            }
        });
        setContentView(searchView);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void finishWithError(Status status) {
        setResult(PlaceAutocomplete.RESULT_ERROR, PlaceAutocomplete.resultFor(status));
        finish();
    }
}
