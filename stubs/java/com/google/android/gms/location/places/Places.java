package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The places the autocomplete stand-in knows (the real autocomplete asks Google's places server).
 * They are the shared seed list: the backend stand-in's addresses carry the same place ids.
 * Every one of them is a street address.
 */
public final class Places {

    /**
     * One place of the list.
     */
    public static final class Entry implements Place {
        private final String id;
        private final String name;
        private final String address;
        private final LatLng latLng;

        Entry(String id, String name, String address, double latitude, double longitude) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.latLng = new LatLng(latitude, longitude);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        @Override
        public String toString() {
            return "Place{" + id + ", " + address + "}";
        }
    }

    private static final List<Entry> ALL = Collections.unmodifiableList(Arrays.asList(
            new Entry("ChIJ-main-100", "100 Main St", "100 Main St, Springfield, IL 62701, USA", 39.8017, -89.6436),
            new Entry("ChIJ-oak-200", "200 Oak Ave", "200 Oak Ave, Springfield, IL 62701, USA", 39.7990, -89.6480),
            new Entry("ChIJ-elm-300", "300 Elm St", "300 Elm St, Springfield, IL 62702, USA", 39.8060, -89.6400),
            new Entry("ChIJ-far-9", "9 Far Rd", "9 Far Rd, Shelbyville, IL 62565, USA", 39.4064, -88.7901),
            new Entry("ChIJ-ended-7", "7 Ended Ln", "7 Ended Ln, Decatur, IL 62521, USA", 39.8403, -88.9548),
            new Entry("ChIJ-bad-0", "Nowhere", "Nowhere", 0.0, 0.0)));

    private Places() {
    }

    /**
     * The places whose name or address holds every word of the query (any case), in list order.
     * A blank query matches nothing.
     *
     * @throws IllegalArgumentException for a filter of a kind the stand-in does not know
     */
    public static List<Place> search(CharSequence query, AutocompleteFilter filter) {
        if (filter != null && !filter.isKnownType()) {
            throw new IllegalArgumentException("Unsupported type filter: " + filter.getTypeFilter());
        }
        List<Place> matches = new ArrayList<>();
        String[] words = query == null ? new String[0] : query.toString().trim().toLowerCase(Locale.US).split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return matches;
        }
        for (Entry entry : ALL) {
            String text = (entry.name + " " + entry.address).toLowerCase(Locale.US);
            boolean all = true;
            for (String word : words) {
                if (!text.contains(word)) {
                    all = false;
                    break;
                }
            }
            // Every place here is a street address, which each known filter admits.
            if (all) {
                matches.add(entry);
            }
        }
        return matches;
    }

    /**
     * The place with this id, or null.
     */
    public static Place byId(String id) {
        for (Entry entry : ALL) {
            if (entry.id.equals(id)) {
                return entry;
            }
        }
        return null;
    }
}
