package com.google.android.gms.location.places;

/**
 * Stand-in for Google Play services' AutocompleteFilter: which kind of place the autocomplete
 * offers. The stand-in knows the kinds the app asks for; every place in its list is a street
 * address, which each of them admits.
 */
public final class AutocompleteFilter {

    public static final int TYPE_FILTER_NONE = 0;
    public static final int TYPE_FILTER_ADDRESS = 2;
    public static final int TYPE_FILTER_GEOCODE = 1007;

    public static final class Builder {
        private int typeFilter = TYPE_FILTER_NONE;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    /**
     * Whether the stand-in knows this kind of filter (each kind it knows admits street addresses).
     */
    boolean isKnownType() {
        return typeFilter == TYPE_FILTER_NONE || typeFilter == TYPE_FILTER_ADDRESS || typeFilter == TYPE_FILTER_GEOCODE;
    }
}
