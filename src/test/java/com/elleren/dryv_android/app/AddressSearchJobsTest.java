/*
 * Drives the address search screen under Robolectric, reaching it the way a user does from the
 * landing's address field. Each test opens the search, types and picks a place in the autocomplete
 * fragment, then checks the rows, markers, camera and the location the screen returns. The
 * DeviceGeocoder shadow answers reverse lookups from a static list that a test fills, and
 * forgetAddresses empties that list after each test. The helpers run in order: openSearch, then
 * pickPlace, which waits for the list to settle, then useThisAddress, which asserts RESULT_OK. The
 * activity's private fields "map" and "lockerLocationMarkers" are read through reflection.
 */
package com.elleren.dryv_android.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elleren.dryv_android.app.sections.search.DryvSectionedRecyclerViewAdapter;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.enums.DryvLocationType;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address search on the map (AddressSearchActivity, reached from the landing's
 * address field).
 */
@Config(shadows = AddressSearchJobsTest.DeviceGeocoder.class)
public class AddressSearchJobsTest extends AppTestBase {

    /** The device's geocoder: answers every reverse lookup with the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because the test never holds the shadow instance; a test adds addresses here
         * before the activity asks for them.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and hands back a copy, so the activity cannot
            // change the list a test set. With nothing added, it answers an empty list.
            return new ArrayList<>(answer);
        }
    }

    @After
    public void forgetAddresses() {
        // Replaces the list instead of clearing it, so the next test starts with no addresses.
        DeviceGeocoder.answer = new ArrayList<>();
    }

    //MARK: Helpers
    private static MainActivity landing() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() only brings the activity to resume; the login button exists only once the
        // landing is shown, so the helper waits for it before anything is clicked.
        await(() -> main.findViewById(R.id.check_service_login_button) != null);
        return main;
    }

    /** The landing's address field opens the search, as a user reaches it before logging in. */
    private static AddressSearchActivity openSearch() {
        MainActivity main = landing();
        main.findViewById(R.id.check_service_address_enter).performClick();
        // Under Robolectric the click only records the intent; the search is then built from that
        // intent, so it gets whatever extras the landing put in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, intent).setup().get();
        // Runs the work the setup posted to the main looper within the next 50 ms before a test
        // touches the screen.
        idleFor(50);
        return search;
    }

    /** Types into an autocomplete's field and taps the listed place with this name. */
    private static void typeAndPick(View searchView, String query, String placeName) {
        ((EditText) find(searchView, EditText.class, null)).setText(query);
        View nameView = find(searchView, TextView.class, placeName);
        // The name's TextView is not the click target: climb to the first ancestor that is both
        // clickable and not a TextView, and tap that.
        while (nameView instanceof TextView || !nameView.isClickable()) {
            nameView = (View) nameView.getParent();
        }
        nameView.performClick();
    }

    /** Picks a place in the search's autocomplete fragment and waits for its rows to be listed. */
    private static RecyclerView pickPlace(AddressSearchActivity search, String query, final String placeName, final int rows) {
        final RecyclerView list = search.findViewById(R.id.address_selection_view);
        typeAndPick(search.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView(), query, placeName);
        // Polls, moving the looper on 50 ms per try, until the count matches and row 1 names the
        // place. The count alone is not enough: picking "main" and then "oak" gives 5 rows both
        // times, so only the name shows that the new list has arrived.
        await(() -> {
            idleFor(50);
            RecyclerView.ViewHolder current = list.findViewHolderForAdapterPosition(1);
            return list.getAdapter().getItemCount() == rows && current != null
                    && placeName.equals(text(current.itemView, R.id.location_name_text_view));
        });
        return list;
    }

    private static boolean checked(RecyclerView list, int position) {
        CheckBox box = row(list, position).findViewById(R.id.cell_selected);
        // A row counts as marked only if its box is both checked and visible, since a hidden box
        // can still hold a checked state.
        return box.isChecked() && box.getVisibility() == View.VISIBLE;
    }

    /** Taps "use this address" and waits for the search to close with a location. */
    private static SearchableLocation useThisAddress(final AddressSearchActivity search) {
        search.findViewById(R.id.select_address).performClick();
        // The result code is read only after the activity is finishing, because the button's work
        // ends asynchronously.
        await(search::isFinishing);
        ShadowActivity shadow = shadowOf(search);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getParcelableExtra(AddressSearchActivity.EXTRA_LOCATION);
    }

    private static GoogleMap map(AddressSearchActivity search) {
        // The field name is matched at runtime, so renaming "map" in the activity breaks this
        // helper without a compile error.
        return ReflectionHelpers.getField(search, "map");
    }

    //MARK: Jobs
    @Test
    public void searchTypedAddressReturnsServedAddress() {
        AddressSearchActivity search = openSearch();
        // For this place the server yields 5 rows: the place at row 1 and two locker banks at rows
        // 3 and 4.
        RecyclerView list = pickPlace(search, "main st", "100 Main St", 5);

        assertEquals("100 Main St", text(row(list, 1), R.id.location_name_text_view));
        assertEquals("Main St Lockers", text(row(list, 3), R.id.locker_bank_name_text_view));
        assertEquals("Oak Ave Lockers", text(row(list, 4), R.id.locker_bank_name_text_view));
        List<Marker> markers = ReflectionHelpers.getField(search, "lockerLocationMarkers");
        // One marker for each of the two bank rows.
        assertEquals(2, markers.size());
        assertEquals(39.8017, map(search).getCameraPosition().target.latitude, 1e-9);
        View field = search.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
        // The search field shows the full formatted address, while the row and the returned
        // location carry only the street line.
        assertEquals("100 Main St, Springfield, IL 62701, USA", ((EditText) find(field, EditText.class, null)).getText().toString());
        assertTrue(search.findViewById(R.id.select_address).isEnabled());

        // The place itself is returned with address id 1, typed as residential and with service.
        SearchableLocation location = useThisAddress(search);
        assertEquals(1, location.address.id);
        assertEquals("100 Main St", location.address.address);
        assertEquals(DryvLocationType.DRYVLocationTypeResidential, location.type);
        assertTrue(location.address.hasService());
    }

    @Test
    public void pickLockerBankRowReturnsBankAsLocker() {
        AddressSearchActivity search = openSearch();
        RecyclerView list = pickPlace(search, "oak", "200 Oak Ave", 5);
        assertEquals("Oak Ave Lockers", text(row(list, 3), R.id.locker_bank_name_text_view));
        // Tapping bank row 3 chooses that bank instead of the picked place.
        row(list, 3).performClick();

        SearchableLocation location = useThisAddress(search);
        // The returned location is the bank (id 2, typed as a locker), and its address is the
        // bank's own street, not the place that was searched.
        assertEquals(2, location.id);
        assertEquals(DryvLocationType.DRYVLocationTypeLocker, location.type);
        assertEquals("210 Oak Ave", location.address.address);
    }

    @Test
    public void useMyLocationQueriesByAddressParts() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions and a last known GPS fix are needed for the screen to find the device
        // location without any typed place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.7990);
        fix.setLongitude(-89.6480);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "200 Oak Ave, Springfield, IL 62701, USA");
        address.setLocality("Springfield");
        address.setAdminArea("IL");
        address.setPostalCode("62701");
        address.setLatitude(39.7990);
        address.setLongitude(-89.6480);
        // The geocoder's answer sits at the same coordinates as the fix and carries a locality, an
        // admin area and a postal code, the parts the test name says the query is built from.
        DeviceGeocoder.answer.add(address);

        final AddressSearchActivity search = openSearch();
        final RecyclerView list = search.findViewById(R.id.address_selection_view);
        // The list already holds 5 rows before any pick, filled from the device location.
        await(() -> list.getAdapter().getItemCount() == 5);
        View fab = search.findViewById(R.id.my_location_fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        View mapView = search.findViewById(R.id.mapview);
        long now = android.os.SystemClock.uptimeMillis();
        // A drag from y=100 down to y=250 pans the map, so the camera leaves the fix; the next
        // assertion checks that the target latitude moved north of it.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 250, 0));
        idleFor(50);
        assertTrue(map(search).getCameraPosition().target.latitude > 39.7991);
        // The location button must bring the camera back exactly onto the fix.
        fab.performClick();
        idleFor(50);
        LatLng target = map(search).getCameraPosition().target;
        assertEquals(39.7990, target.latitude, 1e-9);
        assertEquals(-89.6480, target.longitude, 1e-9);
        assertEquals("200 Oak Ave, Springfield, IL 62701, USA", text(row(list, 1), R.id.location_name_text_view));

        SearchableLocation location = useThisAddress(search);
        assertEquals(2, location.address.id);
        assertEquals("200 Oak Ave", location.address.address);
        assertEquals(DryvLocationType.DRYVLocationTypeResidential, location.type);
    }

    //MARK: Rules and error paths
    @Test
    public void placeTheServerRefusesShowsImproperAddressSnackbar() {
        AddressSearchActivity search = openSearch();
        // This place gets only 3 rows, with no bank rows.
        pickPlace(search, "nowhere", "Nowhere", 3);
        search.findViewById(R.id.select_address).performClick();
        final String message = search.getString(R.string.address_fetch_failure_improper_address);
        // The whole decor view is searched, because the snackbar sits outside the list.
        await(() -> find(search.getWindow().getDecorView(), TextView.class, message) != null);
        // A refused place keeps the search open.
        assertFalse(search.isFinishing());
    }

    @Test
    public void placeInTerminatedAreaShowsNewAppDialog() {
        AddressSearchActivity search = openSearch();
        pickPlace(search, "ended", "7 Ended Ln", 3);
        search.findViewById(R.id.select_address).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "New App".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Our service in Decatur, IL has ended. Please get our new app.", shadowOf(dialog).getMessage().toString());

        // Clears the intents started earlier, so the next started activity is the one from the
        // dialog's button.
        shadowOf(search).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
        Intent store = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://laundry-service.example/new-app", store.getDataString());
    }

    /** The bank chosen is the one used, though the list was rebuilt and its holder now shows another bank. */
    @Test
    public void chosenBankIsUsedAfterItsRowWasRecycled() {
        AddressSearchActivity search = openSearch();
        RecyclerView list = pickPlace(search, "main", "100 Main St", 5);
        // Chooses Main St Lockers (id 1) at row 3.
        row(list, 3).performClick();
        // Near 200 Oak Ave the banks swap rows; a short scroll shows row 3 only
        pickPlace(search, "oak", "200 Oak Ave", 5);
        // A short scroll makes the list rebind row 3, which now shows the other bank, while the
        // choice must stay on bank 1.
        list.scrollBy(0, 40);
        idleFor(50);
        assertEquals(1, useThisAddress(search).id);
    }

    /**
     * One check mark across both sections: the current location is marked until a row is chosen;
     * tapping a bank's marker marks its row (marker i is row i + 3); the mark follows the chosen
     * bank by id when the list is rebuilt; tapping the current location takes it back.
     */
    @Test
    public void selectedLocationRules() {
        AddressSearchActivity search = openSearch();
        RecyclerView list = pickPlace(search, "main", "100 Main St", 5);
        DryvSectionedRecyclerViewAdapter adapter = (DryvSectionedRecyclerViewAdapter) list.getAdapter();
        assertTrue(checked(list, 1));
        // A null selection stands for the current location, which is the checked row 1.
        assertNull(adapter.getSelectedLocation());

        List<Marker> markers = ReflectionHelpers.getField(search, "lockerLocationMarkers");
        // A marker tap clicks only a laid-out row: the user has scrolled the banks into view.
        row(list, 3);
        // onMarkerTapped is private to the map, so it is called through reflection. Marker 0 maps
        // to row 3.
        ReflectionHelpers.callInstanceMethod(map(search), "onMarkerTapped",
                ReflectionHelpers.ClassParameter.from(Marker.class, markers.get(0)));
        idleFor(50);
        assertTrue(checked(list, 3));
        assertFalse(checked(list, 1));
        assertEquals(1, adapter.getSelectedLocation().id);
        assertEquals(markers.get(0).getPosition().latitude, map(search).getCameraPosition().target.latitude, 1e-9);

        pickPlace(search, "oak", "200 Oak Ave", 5);
        assertEquals("Oak Ave Lockers", text(row(list, 3), R.id.locker_bank_name_text_view));
        // After the rebuild, bank 1 has moved to row 4, and the check mark follows it by id.
        assertFalse(checked(list, 3));
        assertTrue(checked(list, 4));
        assertEquals(1, adapter.getSelectedLocation().id);

        // Tapping the current location clears the bank selection and moves the mark back to row 1.
        row(list, 1).performClick();
        assertTrue(checked(list, 1));
        assertFalse(checked(list, 3));
        assertNull(adapter.getSelectedLocation());
    }
}
