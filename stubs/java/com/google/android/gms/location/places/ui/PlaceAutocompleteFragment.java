package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

/**
 * Stand-in for Google Play services' PlaceAutocompleteFragment (the real one asks Google's places
 * server): a text field whose typed text lists the matching places of the stand-in's list (see
 * Places); tapping one shows its name in the field and calls onPlaceSelected. A filter the
 * stand-in does not know makes typing call onError instead.
 */
public class PlaceAutocompleteFragment extends Fragment {

    private PlaceSearchView searchView;
    private AutocompleteFilter filter;
    private PlaceSelectionListener placeSelectionListener;
    private CharSequence text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchView = new PlaceSearchView(getActivity());
        searchView.setFilter(filter);
        if (text != null) {
            searchView.setText(text);
        }
        searchView.setListener(new PlaceSearchView.Listener() {
            @Override
            public void onPlaceChosen(Place place) {
                text = place.getName();
                if (placeSelectionListener != null) {
                    placeSelectionListener.onPlaceSelected(place);
                }
            }

            @Override
            public void onSearchError(Status status) {
                if (placeSelectionListener != null) {
                    placeSelectionListener.onError(status);
                }
            }
        });
        return searchView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchView = null;
    }

    public void setFilter(AutocompleteFilter filter) {
        this.filter = filter;
        if (searchView != null) {
            searchView.setFilter(filter);
        }
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.placeSelectionListener = listener;
    }

    /**
     * Shows the text in the field without searching.
     */
    public void setText(CharSequence text) {
        this.text = text;
        if (searchView != null) {
            searchView.setText(text);
        }
    }
}
