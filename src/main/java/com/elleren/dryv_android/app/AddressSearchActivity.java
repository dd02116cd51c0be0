/*
 * Lets the user choose an address by typing into a Places autocomplete, dragging the map, tapping
 * a locker marker, or using the device's location, and returns the choice to the caller as a
 * SearchableLocation under EXTRA_LOCATION. Each chosen point leads to a locker-bank query around
 * it. The results redraw the map markers and fill a two-section list: the current address first,
 * then the locker banks. The fields selectedPlace, currentLocation, selectedCellType and
 * ignoreMapCameraUpdate carry state between the map, list and search callbacks. Location features
 * follow a fixed chain: permission check in onStart, client connect, settings check in
 * onConnected, then handleLocationPermissionAccepted starts location updates that move the camera.
 */
package com.elleren.dryv_android.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elleren.dryv_android.app.databinding.ActivityAddressSearchBinding;
import com.elleren.dryv_android.app.sections.search.AddressSearchCellSelectedDelegate;
import com.elleren.dryv_android.app.sections.search.AddressSearchCurrentLocationItemViewHolder;
import com.elleren.dryv_android.app.sections.search.AddressSearchCurrentLocationSection;
import com.elleren.dryv_android.app.sections.search.AddressSearchItemViewHolder;
import com.elleren.dryv_android.app.sections.search.AddressSearchLockerBanksSection;
import com.elleren.dryv_android.app.sections.search.DryvSectionedRecyclerViewAdapter;
import com.elleren.dryv_android_core.app.models.LockerBank;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.address.PlaceId;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.enums.DryvLocationType;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.address.QueryForAddressCall;
import com.elleren.dryv_android_core.app.services.calls.login.LockerBanksForCoordinatesCall;
import com.elleren.dryv_android_core.app.utils.MixpanelManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own Google API client callback target and as the delegate the list sections call
 * when a row is tapped.
 */
public class AddressSearchActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        AddressSearchCellSelectedDelegate {

    /**
     * Used both for the runtime permission request and for the location-settings resolution
     * dialog, so its result can arrive in onRequestPermissionsResult or in onActivityResult.
     */
    private final int PERMISSION_LOCATION_REQUEST = 100;
    /**
     * Request code for the connection-failure resolution; its result in onActivityResult always
     * triggers a reconnect.
     */
    private final int CONNECTION_FAILED_REQUEST = 200;

    /**
     * Intent extra key under which finishWithLocation puts the chosen SearchableLocation.
     */
    public static final String EXTRA_LOCATION = "selected_location";

    /**
     * Null until onMapReady runs; updateCamera and configureRecyclerViewSections dereference it,
     * so they must not run earlier.
     */
    private GoogleMap map;
    private MapView mapView;

    /**
     * Created only once a location permission is held, so it stays null when permission is
     * missing.
     */
    private GoogleApiClient client;
    private FloatingActionButton myLocationFab;

    private PlaceAutocompleteFragment autocompleteFragment;

    /**
     * Set only by the autocomplete listener and never cleared here, so after one autocomplete pick
     * it takes precedence over currentLocation in selectAddress, configureRecyclerViewSections and
     * onCellSelected.
     */
    private Place selectedPlace;
    /**
     * The last point the camera was centered on, written by updateCamera and by the camera-idle
     * listener.
     */
    private LatLng currentLocation;
    /**
     * Single blue pin created lazily by updateCamera; the camera-move listener keeps it on the map
     * center while the user drags.
     */
    private Marker userLocationMarker;
    /**
     * Type of the last list row tapped; handleSearchForAddressSuccess uses it to label an unknown
     * location as locker or residential.
     */
    private DryvSectionedRecyclerViewAdapter.CELL_TYPE selectedCellType;
    /**
     * Set before a camera move whose address is already known, so the next idle event skips the
     * reverse geocode and the repeated locker search; the idle listener resets it after one use.
     */
    private boolean ignoreMapCameraUpdate;

    //MARK: Sectioned Recycler View
    private RecyclerView recyclerView;
    private Button useThisAddressButton;

    private DryvSectionedRecyclerViewAdapter sectionAdapter;
    private AddressSearchCurrentLocationSection currentLocationSection;
    private AddressSearchLockerBanksSection lockerBanksSection;
    /**
     * Kept in the same order as the locker banks of the latest query, so a marker's index also
     * gives its row in the list.
     */
    private LinkedList<Marker> lockerLocationMarkers;

    //MARK: Lifecycle
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag starts cleared so the first idle event after a user drag or a device fix is
        // geocoded.
        ignoreMapCameraUpdate = false;

        // Preset so that leaving by back, or after any failed lookup, reports cancelled; only
        // finishWithLocation replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        ActivityAddressSearchBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_address_search);

        autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment);

        // Restricts suggestions to geocoding results, that is, addresses rather than businesses.
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_GEOCODE).build();
        autocompleteFragment.setFilter(typeFilter);

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // The list and confirm button stay hidden until the first location is known; the
                // first pick reveals them.
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    useThisAddressButton.setVisibility(View.VISIBLE);
                }

                selectedPlace = place;
                // updateCamera below fires an idle event; the flag stops it from overwriting the
                // place's address with a reverse-geocoded one and from searching twice.
                ignoreMapCameraUpdate = true;

                updateCamera(place.getLatLng());
                autocompleteFragment.setText(place.getAddress());

                // Starts the locker query right away for the picked point, because the idle
                // listener will skip this move.
                performLockerBanksSearch(place.getLatLng());
            }

            @Override
            public void onError(Status status) {
            }
        });

        mapView = binding.mapview;
        // MapView needs each lifecycle call forwarded, starting with onCreate and the saved state.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        if(userLocationMarker != null) {
                            // Moving the pin with the camera target keeps it under the map center
                            // during a drag.
                            userLocationMarker.setPosition(map.getCameraPosition().target);
                        }
                    }
                });

                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Consumes the flag for exactly one idle event, so later user drags are
                        // geocoded again.
                        if(ignoreMapCameraUpdate) {
                            ignoreMapCameraUpdate = false;

                        } else {
                            LatLng latLng = map.getCameraPosition().target;
                            // Records the new center even before geocoding, so selectAddress and
                            // configureRecyclerViewSections work from where the user stopped.
                            currentLocation = latLng;

                            Geocoder geocoder = new Geocoder(AddressSearchActivity.this, Locale.getDefault());
                            try {
                                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

                                // When the reverse geocode finds nothing, the text field and the
                                // list are left as they were and no locker query runs.
                                if(addresses.size() > 0) {
                                    Address address = addresses.get(0);

                                    //displayed address
                                    autocompleteFragment.setText(address.getAddressLine(0));

                                    performLockerBanksSearch(latLng);
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        updateCamera(marker.getPosition());

                        // Position of the tapped marker in lockerLocationMarkers, which matches
                        // the order of the locker list rows.
                        int index = lockerLocationMarkers.indexOf(marker);

                        // Adds 3 to turn the marker index into an adapter position in the
                        // sectioned list, so the first locker marker (index 0) maps to position 3;
                        // the result is null when that row is not laid out.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index+3);

                        if(holder != null && holder.itemView != null) {
                            // Clicking the row sends the marker tap through the same list
                            // selection path as a direct tap, which ends in onCellSelected.
                            holder.itemView.performClick();
                        }

                        // Returning true consumes the click so the map's default marker handling
                        // does not run after the camera move above.
                        return true;
                    }
                });

                // Resumes the view once the map is ready, in addition to the resume in onResume.
                mapView.onResume();
            }
        });

        myLocationFab = binding.myLocationFab;

        recyclerView = binding.addressSelectionView;

        // Both sections start without data; configureRecyclerViewSections fills them after each
        // successful locker query.
        currentLocationSection = new AddressSearchCurrentLocationSection(null, this);
        lockerBanksSection = new AddressSearchLockerBanksSection(null, this);

        sectionAdapter = new DryvSectionedRecyclerViewAdapter(this);
        // The order of addSection sets the list layout: the current-location section comes before
        // the locker banks, which the +3 offset in the marker listener depends on.
        sectionAdapter.addSection(currentLocationSection);
        sectionAdapter.addSection(lockerBanksSection);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(sectionAdapter);
        recyclerView.addItemDecoration(itemDecoration);

        useThisAddressButton = binding.selectAddress;
        useThisAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddress();
            }
        });
        // Stays disabled until a locker query succeeds; by then currentLocation has been set,
        // which selectAddress relies on.
        useThisAddressButton.setEnabled(false);

        lockerLocationMarkers = new LinkedList<>();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The request is made only when both coarse and fine are denied; holding either one goes
        // straight to connecting.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_LOCATION_REQUEST);
        } else {
            // A new client is built on every start, paired with the disconnect in onStop.
            client = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            client.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Null when the permission was never granted, so no client was built.
        if(client != null) {
            client.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case PERMISSION_LOCATION_REQUEST:
                // For PERMISSION_LOCATION_REQUEST this result comes from the location-settings
                // dialog opened in onConnected; accepting it starts location tracking.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        handleLocationPermissionAccepted();
                        break;
                    case Activity.RESULT_CANCELED:
                        handleLocationPermissionDenied();
                        break;
                    default:
                        break;
                }
                break;
            case CONNECTION_FAILED_REQUEST:
                // Retries the connection after the user has gone through the resolution screen,
                // whatever result code it returned.
                client.connect();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // This high-accuracy request is used only to check device settings; the actual updates in
        // moveCameraToUsersLocation use a default request.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Asks for the settings dialog to be shown when a change is needed.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(client, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                locationSettingsResult.getLocationSettingsStates();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        handleLocationPermissionAccepted();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(AddressSearchActivity.this, PERMISSION_LOCATION_REQUEST);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try {
            // Opens the platform's fix for the connection problem; its result returns to
            // onActivityResult under CONNECTION_FAILED_REQUEST, which reconnects.
            connectionResult.startResolutionForResult(this, CONNECTION_FAILED_REQUEST);
        } catch (IntentSender.SendIntentException e) {
            // Log the error
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_LOCATION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same client setup as in onStart, built here because onStart skipped it while
                    // permission was missing.
                    client = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this).build();
                    client.connect();

                } else {
                    handleLocationPermissionDenied();
                }
            }
        }
    }

    //MARK: Lifecycle Overrides
    @Override
    public void onResume() {
        super.onResume();
        // These overrides forward each lifecycle event to the MapView, which does not receive them
        // on its own.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    //MARK: Location Permission Accepted
    private void handleLocationPermissionAccepted() {

        // The button appears only after location settings are satisfied; each tap requests updates
        // again and recenters.
        myLocationFab.setVisibility(View.VISIBLE);
        myLocationFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveCameraToUsersLocation();
            }
        });

        // Also centers the map on the user right away.
        moveCameraToUsersLocation();
    }

    //MARK: Location Permission Denied
    private void handleLocationPermissionDenied() {

    }

    //MARK: Move Camera To User's Location
    private void moveCameraToUsersLocation() throws SecurityException {

        // Needs a connected client and a held permission, otherwise SecurityException is thrown.
        // Every fix sent to this listener recenters the map without setting ignoreMapCameraUpdate,
        // so the idle listener reverse-geocodes the fix and runs the locker query.
        LocationServices.FusedLocationApi.requestLocationUpdates(client, LocationRequest.create(), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The first fix reveals the list and confirm button, as the first autocomplete
                // pick does.
                recyclerView.setVisibility(View.VISIBLE);
                useThisAddressButton.setVisibility(View.VISIBLE);

                updateCamera(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        });
    }

    private void updateCamera(LatLng location) {
        // Recorded before the move so later lookups use the new point even if no idle event
        // follows.
        currentLocation = location;

        // Zoom level 18 is close to street level.
        float zoom = 18.0f;
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(location, zoom);

        // The first call creates the pin; later calls only move it.
        if(userLocationMarker == null) {
            userLocationMarker = map.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        } else {
            userLocationMarker.setPosition(location);
        }

        // The move is instant and still fires the camera-idle listener, which is why callers set
        // ignoreMapCameraUpdate when the address is already known.
        map.moveCamera(update);
    }

    private void selectAddress() {
        MixpanelManager manager = new MixpanelManager(this);

        // Resolution order: a tapped row with a nonzero id is returned as is; a tapped row with id
        // 0 is resolved by its address fields; with no row, an autocomplete place is resolved by
        // its place ID; otherwise the map center is reverse-geocoded and resolved by its fields.
        SearchableLocation selectedLocation = sectionAdapter.getSelectedLocation();
        if(selectedLocation != null && selectedLocation.id != 0) {
            manager.trackAddressSearched(selectedLocation.address);
            handleSearchForAddressSuccess(selectedLocation);
        } else if(selectedLocation != null) {
            manager.trackAddressSearched(selectedLocation.address);
            searchForAddressByDetails(selectedLocation.address);
        } else if (selectedPlace != null) {
            // This path does not track here; its success callback does the tracking once the
            // server returns the address.
            searchForAddressByPlaceId(selectedPlace);
        } else {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                // currentLocation is set before any locker query starts, and this button is
                // enabled only after such a query succeeds, so it is set here.
                List<Address> addresses = geocoder.getFromLocation(currentLocation.latitude, currentLocation.longitude, 1);

                // With no geocoder result nothing happens and the screen stays open.
                if(addresses.size() > 0) {
                    Address address = addresses.get(0);

                    DryvAddress newAddr = new DryvAddress();
                    newAddr.address = address.getAddressLine(0);
                    // Falls back to the sub-locality when the geocoder gives no locality.
                    newAddr.city = address.getLocality() != null ? address.getLocality() : address.getSubLocality();
                    newAddr.state = address.getAdminArea();
                    newAddr.zip = address.getPostalCode();

                    manager.trackAddressSearched(newAddr);
                    searchForAddressByDetails(newAddr);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //MARK: Search For Address By Details (used when we don't have place ids)
    private void searchForAddressByDetails(DryvAddress address) {
        // The progress dialog is hidden on all four outcomes, but only success goes on to finish
        // the screen.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.check_service_searching_progress_dialog));
        progressDialog.show();

        QueryForAddressCall query = new QueryForAddressCall(address.address, address.city, address.state, address.zip, new ResponseDelegate<DryvAddress>() {
            @Override
            public void onSuccess(int code, final Response<DryvAddress> response) {

                // Wraps the server's address in a fresh SearchableLocation, so
                // handleSearchForAddressSuccess labels its type from selectedCellType when its id
                // is 0.
                SearchableLocation searchableLocation = new SearchableLocation();
                searchableLocation.address = response.body();

                handleSearchForAddressSuccess(searchableLocation);
                progressDialog.hide();
            }

            @Override
            public void onFailure(int code, Response<DryvAddress> response) {
                progressDialog.hide();
            }

            @Override
            public void onOfflineMode(int code, Response<DryvAddress> response) {
                progressDialog.hide();
            }

            @Override
            public void onError(Call<DryvAddress> call, Throwable t) {
                progressDialog.hide();
            }
        });
        query.enqueue();
    }

    //MARK: Query For Place By Place Id
    private void searchForAddressByPlaceId(Place place) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.check_service_searching_progress_dialog));
        progressDialog.show();

        // Looks up the address by the autocomplete place ID instead of by its text fields.
        QueryForAddressCall call = new QueryForAddressCall(String.valueOf(place.getId()), new ResponseDelegate<DryvAddress>() {
            @Override
            public void onSuccess(int code, final Response<DryvAddress> response) {
                SearchableLocation location = new SearchableLocation();
                location.address = response.body();

                MixpanelManager manager = new MixpanelManager(AddressSearchActivity.this);
                manager.trackAddressSearched(location.address);

                handleSearchForAddressSuccess(location);
                progressDialog.hide();
            }

            @Override
            public void onFailure(int code, Response<DryvAddress> response) {
                progressDialog.hide();

                // A 400 means the server rejected the address; the snackbar stays until the user
                // dismisses it.
                if(code == HttpURLConnection.HTTP_BAD_REQUEST) {
                    final Snackbar incorrectAddressSnackbar = Snackbar.make(findViewById(R.id.address_search_root_view), R.string.address_fetch_failure_improper_address, Snackbar.LENGTH_INDEFINITE);
                    incorrectAddressSnackbar.setAction(R.string.dismiss_snackbar_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            incorrectAddressSnackbar.dismiss();
                        }
                    });
                    incorrectAddressSnackbar.show();

                } else if(code == HttpURLConnection.HTTP_GONE) {

                    JSONObject jsonObject = null;
                    try {
                        // The error body can be read only once, so it is parsed a single time and
                        // reused by both buttons.
                        jsonObject = new JSONObject(response.errorBody().string());

                        //display new app dialog
                        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(AddressSearchActivity.this).create();
                        dialog.setTitle("New App");
                        // Throws JSONException when the field is missing, which skips the dialog
                        // entirely.
                        dialog.setMessage(jsonObject.getString("termination_description_short"));

                        // Final copy so the anonymous button listeners can read the parsed body.
                        final JSONObject finalJsonObject = jsonObject;
                        dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "App Store", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    AddressSearchActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(finalJsonObject.getString("android_app_url"))));
                                } catch (ActivityNotFoundException | JSONException anfe) {}
                            }
                        });
                        dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Learn More", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalJsonObject.getString("more_information_url")));
                                    AddressSearchActivity.this.startActivity(browserIntent);
                                } catch (ActivityNotFoundException | JSONException e) {}
                            }
                        });

                        dialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onOfflineMode(int code, Response<DryvAddress> response) {
                progressDialog.hide();
            }

            @Override
            public void onError(Call<DryvAddress> call, Throwable t) {
                progressDialog.hide();
            }
        });
        call.enqueue();
    }

    //MARK: Handle search for address success
    private void handleSearchForAddressSuccess(final SearchableLocation location) {
        // An id of 0 marks a location that is not already known, so its type is inferred: locker
        // when the last tapped row was a locker bank, residential otherwise, including when no row
        // was tapped.
        if(location.id == 0) {
            if(selectedCellType == DryvSectionedRecyclerViewAdapter.CELL_TYPE.LOCKER_BANK) {
                location.type = DryvLocationType.DRYVLocationTypeLocker;
            } else {
                location.type = DryvLocationType.DRYVLocationTypeResidential;
            }
        }

        // When the address has place IDs, the first one is queried again to refresh the address
        // before finishing; otherwise the location is returned as is.
        if(location.address.placeIds != null && location.address.placeIds.size() > 0) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Confirming Service");
            progressDialog.show();

            PlaceId placeId = location.address.placeIds.get(0);
            QueryForAddressCall call = new QueryForAddressCall(placeId.placeId, new ResponseDelegate<DryvAddress>() {
                @Override
                public void onSuccess(int code, Response<DryvAddress> response) {
                    progressDialog.hide();

                    // Only a successful lookup replaces the address; the other three outcomes
                    // finish with the address already held.
                    location.address = response.body();
                    finishWithLocation(location);
                }

                @Override
                public void onFailure(int code, Response<DryvAddress> response) {
                    progressDialog.hide();
                    finishWithLocation(location);
                }

                @Override
                public void onOfflineMode(int code, Response<DryvAddress> response) {
                    progressDialog.hide();
                    finishWithLocation(location);
                }

                @Override
                public void onError(Call<DryvAddress> call, Throwable t) {
                    progressDialog.hide();
                    finishWithLocation(location);
                }
            });
            call.enqueue();
        } else {
            finishWithLocation(location);
        }
    }

    //MARK: Done
    private void finishWithLocation(SearchableLocation location) {
        Intent resultIntent = new Intent();
        // The caller reads this extra with EXTRA_LOCATION after a RESULT_OK.
        resultIntent.putExtra(EXTRA_LOCATION, location);

        setResult(Activity.RESULT_OK, resultIntent);
        // Goes through the overridden finish below, which adds the exit animation.
        finish();
    }

    //MARK: Reconfigure Recyclerview sections
    private void configureRecyclerViewSections(List<LockerBank> lockerBanks) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Markers from the previous query are removed first, so the map shows only the latest
        // locker banks.
        for(Marker existingMarker : lockerLocationMarkers) {
            existingMarker.remove();
        }
        lockerLocationMarkers.clear();

        for(LockerBank lockerBank : lockerBanks) {
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(lockerBank.address.latitude, lockerBank.address.longitude))
                    .icon(convertColorToHue(R.color.colorPrimary)));

            marker.setTag(lockerBank);
            // Appended in response order, which keeps marker indexes aligned with the locker rows
            // for the marker click listener.
            lockerLocationMarkers.add(marker);
        }

        try {
            List<Address> addresses;
            // The address of the current-location row comes from the autocomplete place when there
            // is one: by coordinates, or by name when it has none. Otherwise it comes from the map
            // center.
            if(selectedPlace != null) {
                if(selectedPlace.getLatLng() != null) {
                    addresses = geocoder.getFromLocation(selectedPlace.getLatLng().latitude, selectedPlace.getLatLng().longitude, 1);

                } else {
                    addresses = geocoder.getFromLocationName(selectedPlace.getName().toString(), 1);
                }
            } else {
                addresses = geocoder.getFromLocation(this.currentLocation.latitude, this.currentLocation.longitude, 1);
            }

            String addressToDisplay = null;
            LatLng latLng = null;
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                addressToDisplay = address.getAddressLine(0);
                latLng = new LatLng(address.getLatitude(), address.getLongitude());

            } else if(selectedPlace != null) {
                latLng = selectedPlace.getLatLng();
                addressToDisplay = selectedPlace.getName().toString();
            }

            // Without an address and coordinates the list keeps its old content, even though the
            // markers above were already replaced.
            if(addressToDisplay != null && latLng != null) {
                currentLocationSection.setAddress(addressToDisplay, latLng);
                lockerBanksSection.setLockerBanks(lockerBanks);

                // Both sections changed, so the whole adapter is refreshed and the list goes back
                // to the top.
                sectionAdapter.notifyDataSetChanged();

                recyclerView.scrollToPosition(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //MARK: Perform Locker Bank Search
    private void performLockerBanksSearch(LatLng latLng) {

        // Queries locker banks within a radius of 50.0 around the point. Only success enables the
        // confirm button and rebuilds the list and markers; failure, offline and error leave both
        // as they were.
        final LockerBanksForCoordinatesCall call = new LockerBanksForCoordinatesCall(latLng.latitude, latLng.longitude, 50.0, new ResponseDelegate<List<LockerBank>>() {
            @Override
            public void onSuccess(int code, Response<List<LockerBank>> response) {
                useThisAddressButton.setEnabled(true);
                configureRecyclerViewSections(response.body());
            }

            @Override
            public void onFailure(int code, Response<List<LockerBank>> response) {
                Log.d("failure", "failure");

            }

            @Override
            public void onOfflineMode(int code, Response<List<LockerBank>> response) {
            }

            @Override
            public void onError(Call<List<LockerBank>> call, Throwable t) {
                Log.d("error", "error");
            }
        });

        call.enqueue();
    }

    //MARK: Convert color to hue from resource
    private BitmapDescriptor convertColorToHue(@ColorRes int color) {
        // Holds hue, saturation and value; only the hue is used.
        float[] hsv = new float[3];

        // The two-argument getColor exists from API 23 (M); older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int primaryColor = getResources().getColor(color, null);
            Color.colorToHSV(primaryColor, hsv);
        } else {
            int primaryColor = getResources().getColor(color);
            Color.colorToHSV(primaryColor, hsv);
        }

        // Saturation and brightness are dropped, so for example a pure red gives hue 0 and shows
        // as the standard red marker.
        float hue = hsv[0];
        return BitmapDescriptorFactory.defaultMarker(hue);
    }

    //MARK Cell Selected Delegate
    @Override
    public void onCellSelected(AddressSearchItemViewHolder viewHolder, DryvSectionedRecyclerViewAdapter.CELL_TYPE cellType) {
        // Coordinates and text come from the first source found: the row's own location, then the
        // autocomplete place, then the current-location section.
        SearchableLocation locationDetails = viewHolder.getLocation();

        double lat, lon;
        String addressText = null;

        if (locationDetails != null) {
            lat = locationDetails.address.latitude;
            lon = locationDetails.address.longitude;

            addressText = locationDetails.address.address;
        } else if (selectedPlace != null) {
            lat = selectedPlace.getLatLng().latitude;
            lon = selectedPlace.getLatLng().longitude;

            addressText = selectedPlace.getName().toString();
        } else {
            // Only a current-location row supplies text from its view here; any other row in this
            // branch leaves addressText null, so the camera stays where it is.
            if(cellType == DryvSectionedRecyclerViewAdapter.CELL_TYPE.CURRENT_LOCATION) {
                AddressSearchCurrentLocationItemViewHolder holder = (AddressSearchCurrentLocationItemViewHolder) viewHolder;
                addressText = holder.location.getText().toString();
            }

            // With no row data and no place, the coordinates come from the section's stored point.
            lat = currentLocationSection.getLatLng().latitude;
            lon = currentLocationSection.getLatLng().longitude;
        }

        if(addressText != null) {
            // The address is already known, so the idle event caused by updateCamera must not
            // geocode it again or rerun the locker search.
            ignoreMapCameraUpdate = true;
            LatLng latLng = new LatLng(lat, lon);

            autocompleteFragment.setText(addressText);
            updateCamera(latLng);
        }

        // Recorded even when the camera did not move, so the next confirm labels the location by
        // this row type.
        this.selectedCellType = cellType;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out animation to every exit, both after a selection and on back.
        overridePendingTransition(R.anim.anim_none, R.anim.anim_out_bottom_back);
    }
}
