/*
 * Robolectric tests that drive the order screens through their views. order() builds OrderActivity
 * from a residence location made with the address and location calls, and keeps its controller in
 * orderScreen. Tests then tap views, wait with await() until no progress shows, and pass intents
 * and results between screens through the shadows' started-activity queues and receiveResult. Two
 * pieces of state are shared: notes() stores the request in notesRequest, which returnNotes() must
 * answer later for the same screen, and deviceClock() fixes the Joda clock until the @After method
 * frees it. Tests that stop the backend restart it in a finally block, so later steps and tests
 * still reach a server.
 */
package com.elleren.dryv_android.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elleren.dryv_android.app.activity.AddNotesActivity;
import com.elleren.dryv_android.app.activity.HomeActivity;
import com.elleren.dryv_android.app.activity.OrderActivity;
import com.elleren.dryv_android.app.activity.TimeWindowPickerActivity;
import com.elleren.dryv_android.app.fragments.dialog.CustomAddressDialogFragment;
import com.elleren.dryv_android.app.fragments.home.ActiveOrderFragment;
import com.elleren.dryv_android.app.fragments.order.OrderPickupDeliveryFragment;
import com.elleren.dryv_android.app.fragments.order.OrderServicesFragment;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.address.InstructionOption;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.address.UserLocation;
import com.elleren.dryv_android_core.app.models.enums.DryvLocationType;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.elleren.dryv_android_core.app.models.order.DryvSuggestedSlotCombo;
import com.elleren.dryv_android_core.app.models.payment.DryvCreditCard;
import com.elleren.dryv_android_core.app.models.product.CustomInstruction;
import com.elleren.dryv_android_core.app.models.slots.Fee;
import com.elleren.dryv_android_core.app.models.slots.Slot;
import com.elleren.dryv_android_core.app.services.calls.address.GetOrCreateLocationCall;
import com.elleren.dryv_android_core.app.services.calls.address.QueryForAddressCall;
import com.elleren.dryv_android_core.app.services.calls.orders.GetSuggestedSlotsForAddressExchangeCall;
import com.elleren.dryv_android_core.app.services.calls.orders.SubmitOrderCall;
import com.elleren.dryv_android_core.app.services.calls.payment.SaveUserCreditCardCall;
import com.elleren.dryv_android_core.app.utils.TimeUtils;
import com.elleren.dryv_android_core.app.utils.UserUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New order, first half, against the backend stand-in: from Home's start button into
 * OrderActivity, choosing services, instructions with notes and photos, the handoff, the unit and
 * the pickup and delivery windows (also as Home's reschedule uses the picker); then the rules the
 * jobs rest on. Service rows, as seeded: 0 shirts (a starch required), 1 laundry, 2 dry clean,
 * 3 repairs. Tests that need whole days of service set the device's (Joda) clock.
 */
public class OrderFlowJobsTest extends AppTestBase {
    /**
     * Zone used to render slot times the way the handoff screen writes them. Building expected
     * strings in it keeps them independent of the JVM's default zone.
     */
    private static final DateTimeZone CHICAGO = DateTimeZone.forID("America/Chicago");

    /** The order screen's controller (it pauses under the notes screen) and the notes screen's request. */
    private ActivityController<OrderActivity> orderScreen;
    /**
     * Set by notes() and read by returnNotes() as the request to answer, so for a given notes
     * screen notes() must run first.
     */
    private Intent notesRequest;

    /**
     * deviceClock() fixes Joda's clock for the whole JVM. Without this reset, DateTime.now() in
     * later tests would stay frozen at that instant.
     */
    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    //MARK: Helpers

    /** OrderActivity with the intent Home's start button builds for a saved place (the first test shows it does). */
    private OrderActivity order(User user, String placeId) {
        // The queried address is also assigned onto the returned location at the third step, so
        // the location put in the intent carries it; exchangeTypeDefaultOrder reads
        // location.address.availableCleaningTypes from that extra.
        DryvAddress address = ok(d -> new QueryForAddressCall(placeId, d));
        UserLocation residence = ok(d -> new GetOrCreateLocationCall(user, "RESIDENTIAL", address, "", d));
        residence.location.address = address;
        // setup() takes the screen through create, start and resume. The controller is kept so
        // returnNotes() can pause and resume it around a result.
        orderScreen = Robolectric.buildActivity(OrderActivity.class,
                new Intent(CoreApplication.getContext(), OrderActivity.class).putExtra("order_location", residence.location)).setup();
        return orderScreen.get();
    }

    /** Chooses the rows' services and arranges: the handoff screen once its first calls are answered. */
    private static void arrange(OrderActivity activity, int... rows) {
        // Each listed row is clicked once. Rows 0 and 3 open a required-instructions dialog
        // instead, so callers pass only rows 1 and 2.
        for (int row : rows) row(activity, row).performClick();
        activity.findViewById(R.id.arrange_pickup_delivery_button).performClick();
        // Waits until the handoff fragment is on top and no progress is showing, meaning its first
        // calls have been answered; settle() follows before any assertion.
        await(() -> top(activity) instanceof OrderPickupDeliveryFragment && !progressShowing());
        settle();
    }

    /** A view of the top fragment (pages with the same ids stack up). */
    private static View find(FragmentActivity activity, int id) {
        // Searches only the top fragment's view, because pages stacked beneath it can hold views
        // with the same id and an activity-wide lookup could return theirs.
        return top(activity).getView().findViewById(id);
    }

    private static int shown(FragmentActivity activity, int id) {
        // Returns VISIBLE, INVISIBLE or GONE for the view with this id on the top fragment.
        return find(activity, id).getVisibility();
    }

    private static View row(OrderActivity activity, int position) {
        // Row at this adapter position in the services list: 0 shirts, 1 laundry, 2 dry clean, 3
        // repairs.
        return row((RecyclerView) activity.findViewById(R.id.order_services_recyclerview), position);
    }

    private static View at(View list, int position, int id) {
        // The list view must be a RecyclerView, or the cast throws. The id is then looked up
        // inside the row at that position.
        return row((RecyclerView) list, position).findViewById(id);
    }

    private static View submit(TimeWindowPickerActivity picker) {
        // Looked up on the picker's top page, so after the pickup page submits, this returns the
        // delivery page's button.
        return find(picker, R.id.window_picker_submit_button);
    }

    /**
     * Sets the text directly. No key events are sent, so only text-change listeners see the
     * change.
     */
    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** Every text the latest dialog shows. */
    private static String dialogTexts() {
        // Walks the view tree depth first, one line per text. Tests only use contains(), so the
        // order of the lines does not matter.
        StringBuilder out = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Buttons extend TextView, so button labels end up in the text along with titles and
        // messages.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        // Checking instanceof inside the loop condition makes a leaf view end the loop at once,
        // before any cast is attempted.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    private static void press(int button) {
        // Idling the main looper runs the work the click posts, such as dismissal and listeners
        // that start screens, before the next assertion runs.
        latestAlert().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int backgroundId(View view) {
        // Compares the resource the background drawable was inflated from, so expected values are
        // R.drawable ids. A background built in code would report no matching id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void restartBackend() {
        // The checked exception is wrapped so this can be called from finally blocks in tests that
        // declare no throws.
        try {
            backend.start(port);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The device's (Joda) clock, days from today at the given hour. */
    private static void deviceClock(int days, int hour) {
        // Midnight of the day `days` from the current clock, plus `hour` hours, in the default
        // zone, held fixed so time does not move. For example, deviceClock(2, 0) gives midnight
        // two days ahead and deviceClock(-2, 12) gives noon two days back.
        DateTimeUtils.setCurrentMillisFixed(new DateTime().plusDays(days).withTimeAtStartOfDay().plusHours(hour).getMillis());
    }

    /** The notes screen, started with the intent its services row started. */
    private AddNotesActivity notes(OrderActivity activity) {
        // getNextStartedActivity removes the intent from the queue, so a second call would see the
        // next started screen. The intent is stored so returnNotes() can answer exactly this
        // request.
        notesRequest = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddNotesActivity.class.getName(), notesRequest.getComponent().getClassName());
        // Built from the very intent the order screen started, so its extras, such as the cleaning
        // type, reach the notes screen.
        return Robolectric.buildActivity(AddNotesActivity.class, notesRequest).setup().get();
    }

    private static RecyclerView notesList(AddNotesActivity notes) {
        return notes.findViewById(R.id.add_instructions_recycler_view);
    }

    /** Types a note in the trailing row and presses Done. */
    private static void addNote(AddNotesActivity notes, int createRow, String note) {
        // createRow is the trailing row for a new note. Each added note takes that index and
        // pushes the trailing row down by one: with the shirt list it is 8, then 9, then 10.
        EditText input = row(notesList(notes), createRow).findViewById(R.id.note_text_input);
        input.setText(note);
        // Calling onEditorAction with IME_ACTION_DONE runs the field's editor listener, just as
        // the keyboard's Done key would.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The notes screen's result back on the order screen, which resumes. */
    private void returnNotes(OrderActivity activity, AddNotesActivity notes) {
        // A result intent exists only once the notes screen has finished.
        assertTrue(notes.isFinishing());
        // Pause, deliver, resume follows the real lifecycle: the order screen sits paused under
        // the notes screen, gets onActivityResult, then resumes.
        orderScreen.pause();
        shadowOf(activity).receiveResult(notesRequest, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
        orderScreen.resume();
    }

    /** The picker a handoff row opens, with the intent the handoff screen built. */
    private static TimeWindowPickerActivity picker(OrderActivity activity, int container) {
        // The click makes the handoff screen start the picker. peekNextStartedActivity leaves the
        // intent queued, so callers can still take it with getNextStartedActivity and check its
        // extras, as several tests do.
        find(activity, container).performClick();
        TimeWindowPickerActivity picker = Robolectric.buildActivity(TimeWindowPickerActivity.class, shadowOf(activity).peekNextStartedActivity()).setup().get();
        // Waits until the picker's slot loads have been answered.
        await(() -> !progressShowing());
        settle();
        return picker;
    }

    /** Scrolls the day strip to this day, as a tap on it does. */
    private static void day(TimeWindowPickerActivity picker, int position) {
        ((RecyclerView) find(picker, R.id.recycler_day_picker)).smoothScrollToPosition(position);
        // smoothScrollToPosition animates, so the looper is advanced forty times by 50 ms, 2000 ms
        // in all. This lets the scroll finish and the strip settle on the day.
        for (int i = 0; i < 40; i++) idleFor(50);
    }

    private static MaterialSpinner spinner(TimeWindowPickerActivity picker) {
        return (MaterialSpinner) find(picker, R.id.slot_window_spinner);
    }

    private static DryvSuggestedSlotCombo combo(TimeWindowPickerActivity picker) {
        // Asserts RESULT_OK first, so a cancelled picker fails here instead of failing on a
        // missing extra.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getParcelableExtra(TimeWindowPickerActivity.SLOT_COMBO_EXTRA);
    }

    /** How the handoff screen writes a front-door window: the address's day and times. */
    private static String window(Slot slot) {
        // Day name, then start and end in Chicago time using simpleTimeFormat. A slot from 9:00 to
        // 12:00 on a Tuesday gives "Tuesday, 9:00AM - 12:00PM".
        return slot.start.withZone(CHICAGO).dayOfWeek().getAsText() + ", "
                + slot.start.withZone(CHICAGO).toString(TimeUtils.simpleTimeFormat) + " - " + slot.end.withZone(CHICAGO).toString(TimeUtils.simpleTimeFormat);
    }

    //MARK: Jobs

    @Test
    public void chooseServicesFromHomeStartButton() {
        User user = newUser();
        // Signed out, the user checked 200 Oak Ave (saved), then logs in and starts an order
        CoreApplication.get(CoreApplication.getContext()).logoutUser();
        UserUtils.saveAddress(ok(d -> new QueryForAddressCall("ChIJ-oak-200", d)));
        HomeActivity home = logIn(user);
        home.findViewById(R.id.home_start_order).performClick();
        // Home starts the order screen only after its own calls return, so the test waits for the
        // started intent.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
        SearchableLocation location = intent.getParcelableExtra("order_location");
        // A positive id shows the location was created on the server, not just built locally.
        assertTrue(location.id > 0);
        assertEquals("200 Oak Ave", location.address.address);

        // Built with Home's own intent instead of order(), so this test checks what the start
        // button actually sends.
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        assertTrue(top(activity) instanceof OrderServicesFragment);
        String[] names = {"Wash & Press Shirts", "Wash & Fold Laundry", "Dry Clean", "Repairs or Alterations"};
        int[] icons = {R.drawable.service_icon_pressed_shirts, R.drawable.service_icon_laundry, R.drawable.service_icon_dry_clean, R.drawable.service_icon_repairs};
        // Checks each of the four seeded rows' name and icon resource in order.
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(row(activity, i).findViewById(R.id.order_service_name)));
            assertEquals(icons[i], shadowOf(((ImageView) row(activity, i).findViewById(R.id.order_service_icon)).getDrawable()).getCreatedFromResId());
        }
        // Tapping toggles a service that needs no instructions; arrange needs one
        View arrange = activity.findViewById(R.id.arrange_pickup_delivery_button);
        // Arrange stays disabled until at least one service is selected. A second tap on row 2
        // deselects it and disables arrange again.
        assertFalse(arrange.isEnabled());
        row(activity, 2).performClick();
        assertTrue(arrange.isEnabled());
        assertEquals(R.drawable.exchange_item_background_selected, backgroundId(row(activity, 2).findViewById(R.id.order_service_background_container)));
        row(activity, 2).performClick();
        assertFalse(arrange.isEnabled());

        // A failed exchange-type call offers a retry, which opens the handoff screen
        row(activity, 2).performClick();
        // Stopping the server makes the exchange-type call fail. The restart sits in finally so
        // the server comes back even if the await times out.
        backend.stop();
        try {
            arrange.performClick();
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        } finally {
            restartBackend();
        }
        // The failure dialog's positive button is labelled retry. Pressing it, with the server
        // running again, repeats the call and opens the handoff screen.
        assertEquals(activity.getString(R.string.error_dialog_retry_button), text(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE)));
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> top(activity) instanceof OrderPickupDeliveryFragment);
        assertEquals(activity.getString(R.string.toolbar_title_pickup_and_delivery), activity.getSupportActionBar().getTitle());
        assertEquals("200 Oak Ave", text(find(activity, R.id.pd_address_line)));
        // For this address only the front-door handoff is shown and the doorman one is gone.
        assertEquals(VISIBLE, shown(activity, R.id.exchange_item_front_door));
        assertEquals(GONE, shown(activity, R.id.exchange_item_doorman));
    }

    @Test
    public void instructionsNotesAndPhotoGoBackToTheService() throws Exception {
        OrderActivity activity = order(newUser(), "ChIJ-main-100");
        // Shirts need a starch: the row asks first, then opens the notes screen already selected
        row(activity, 0).performClick();
        assertTrue(dialogTexts().contains(activity.getString(R.string.required_instructions_other)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.findViewById(R.id.arrange_pickup_delivery_button).isEnabled());
        AddNotesActivity notes = notes(activity);
        RecyclerView list = notesList(notes);
        // STARCH (3 options, one to pick), FINISH (2), SPECIAL INSTRUCTIONS with the row for a new note
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("STARCH", text(at(list, 0, R.id.instruction_header_title)));
        assertEquals(notes.getString(R.string.instructions_header_sub_title_single_select), text(at(list, 0, R.id.instruction_header_sub_title)));
        assertEquals(notes.getString(R.string.special_instructions), text(at(list, 7, R.id.instruction_header_title)));
        // Single select: tapping row 3 and then row 2 leaves only row 2 checked.
        row(list, 3).performClick();
        row(list, 2).performClick();
        assertFalse(((CompoundButton) at(list, 3, R.id.instruction_single_select_radio_button)).isChecked());
        assertTrue(((CompoundButton) at(list, 2, R.id.instruction_single_select_radio_button)).isChecked());

        // Two notes typed, the second swiped open and deleted
        addNote(notes, 8, "Hang dry");
        addNote(notes, 9, "Extra bag");
        assertEquals("Extra bag", text(at(list, 9, R.id.note_text)));
        View swipe = at(list, 9, R.id.swipe);
        long t = SystemClock.uptimeMillis();
        // A synthetic drag at y=20 from x=900 to x=300, events 20 ms apart: down, two moves, then
        // up. This leftward swipe opens the row and shows its delete button.
        int[] xs = {900, 600, 300, 300};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 20, 0));
        }
        View delete = at(list, 9, R.id.delete);
        assertEquals(VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting "Extra bag" brings the count from 11 back to 10.
        assertEquals(10, list.getAdapter().getItemCount());

        // The note's photo: a device's camera writes to the file the FileProvider uri names (pictures/ is Pictures/)
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(notes.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(notes.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // The photo button belongs to row 8, the "Hang dry" note.
        at(list, 8, R.id.add_pic_container).performClick();
        Intent capture = shadowOf(notes).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.elleren.dryv_android.app.fileprovider", output.getAuthority());
        assertEquals("pictures", output.getPathSegments().get(0));
        // Does the camera's part: writes a 400x200 JPEG to the file whose name ends the
        // FileProvider uri, inside the external Pictures directory that the uri's "pictures"
        // segment maps to.
        try (OutputStream out = new FileOutputStream(new File(notes.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data. The screen has to read the picture from the file it asked
        // for.
        shadowOf(notes).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // With a photo, the note shows it and hides the add-photo control; INVISIBLE still keeps
        // the control's space in the layout.
        assertEquals(VISIBLE, at(list, 8, R.id.note_photo).getVisibility());
        assertEquals(INVISIBLE, at(list, 8, R.id.add_pic_container).getVisibility());
        // The trailing row is at 9 again after the delete, so "Fold flat" brings the count to 11.
        addNote(notes, 9, "Fold flat");
        assertEquals(11, list.getAdapter().getItemCount());

        // Done returns the note (its photo kept at a quarter of each side) and the starch
        notes.findViewById(R.id.submit_instructions_button).performClick();
        // Only notes come back in note_list: "Hang dry" with its photo and "Fold flat". The
        // deleted note is gone, and each note is tagged with the service name.
        ArrayList<CustomInstruction> noted = shadowOf(notes).getResultIntent().getParcelableArrayListExtra("note_list");
        assertEquals(2, noted.size());
        assertEquals("Hang dry", noted.get(0).note);
        assertEquals("Fold flat", noted.get(1).note);
        assertEquals("Wash & Press Shirts", noted.get(0).type);
        // A quarter of each side: the 400-pixel-wide picture is stored 100 pixels wide.
        assertEquals(100, BitmapFactory.decodeFile(noted.get(0).imageFileURI).getWidth());
        // Chosen options are keyed by instruction category. Key 1 holds the STARCH choice from row
        // 2, "Light Starch".
        HashMap<?, ?> options = (HashMap<?, ?>) shadowOf(notes).getResultIntent().getSerializableExtra("instruction_options_list");
        assertEquals("Light Starch", ((InstructionOption) ((List<?>) options.get(1)).get(0)).name);
        returnNotes(activity, notes);
        // Three comes from two notes plus one chosen option.
        assertEquals("3 instructions added", text(row(activity, 0).findViewById(R.id.add_notes_button)));
    }

    @Test
    public void handoffDefaultsToLockerAndDoormanMakesItsLocation() {
        OrderActivity activity = order(newUser(), "ChIJ-main-100");
        arrange(activity, 2);
        View door = find(activity, R.id.exchange_item_front_door), doorman = find(activity, R.id.exchange_item_doorman), locker = find(activity, R.id.exchange_item_locker);
        for (View picker : new View[]{door, doorman, locker}) assertEquals(VISIBLE, picker.getVisibility());
        // With locker selected by default, only the locker panel shows. No windows are loaded, so
        // review stays disabled.
        assertTrue(locker.isSelected());
        assertEquals(R.drawable.exchange_item_background_selected, backgroundId(locker));
        assertEquals(VISIBLE, shown(activity, R.id.locker_container));
        assertEquals(GONE, shown(activity, R.id.pickup_delivery_container));
        assertFalse(find(activity, R.id.review_order_button).isEnabled());

        // Doorman: its location is made first, and the suggested slots fill both rows
        doorman.performClick();
        await(() -> !progressShowing());
        settle();
        assertTrue(doorman.isSelected() && !locker.isSelected());
        assertEquals(VISIBLE, shown(activity, R.id.pickup_delivery_container));
        assertTrue(text(find(activity, R.id.pickup_day_time)).matches("\\w+day, after \\d+:\\d\\d[AP]M"));
        assertTrue(text(find(activity, R.id.delivery_day_time)).matches("\\w+day, by \\d+:\\d\\d[AP]M"));
        assertTrue(find(activity, R.id.review_order_button).isEnabled());
        find(activity, R.id.pickup_container).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The picker intent carries the exchange type and the doorman-typed location.
        assertEquals("DOORMAN", pick.getStringExtra("exchange_type_key"));
        assertEquals(DryvLocationType.DRYVLocationTypeDoorman, ((SearchableLocation) pick.getParcelableExtra("order_location")).type);

        // Front door: the residence's suggested windows; locker again drops them
        door.performClick();
        await(() -> !progressShowing());
        assertTrue(text(find(activity, R.id.pickup_day_time)).matches("\\w+day, \\d+:\\d\\d[AP]M - \\d+:\\d\\d[AP]M"));
        find(activity, R.id.pickup_container).performClick();
        assertEquals(DryvLocationType.DRYVLocationTypeResidential, ((SearchableLocation) shadowOf(activity).getNextStartedActivity().getParcelableExtra("order_location")).type);
        locker.performClick();
        assertFalse(find(activity, R.id.review_order_button).isEnabled());
    }

    @Test
    public void unitDialogNamesTheLocationAndShowsUnitApt() {
        OrderActivity activity = order(newUser(), "ChIJ-elm-300");
        arrange(activity, 1);
        find(activity, R.id.exchange_item_front_door).performClick();
        await(() -> !progressShowing());
        // Before any unit is saved, the apartment line shows the placeholder text.
        assertEquals(activity.getString(R.string.unit_apt_pd_placeholder), text(find(activity, R.id.pd_addrress_apartment_number)));
        find(activity, R.id.pd_address_container).performClick();
        // The click adds the dialog fragment; idling lets the transaction commit so
        // findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CustomAddressDialogFragment.class.getCanonicalName());
        View content = dialog.getView();
        assertEquals("300 Elm St", text(content.findViewById(R.id.custom_address_line)));
        type(content.findViewById(R.id.custom_address_unit_edit_text), "4B");
        // A failed save says so and can be tried again
        backend.stop();
        try {
            content.findViewById(R.id.custom_address_save_button).performClick();
            await(() -> content.findViewById(R.id.custom_address_error_text).getVisibility() == VISIBLE);
        } finally {
            restartBackend();
        }
        content.findViewById(R.id.custom_address_save_button).performClick();
        // Success updates the apartment line, dismisses the dialog and keeps front door selected.
        // The location passed to the picker then has the unit as its name.
        await(() -> text(find(activity, R.id.pd_addrress_apartment_number)).equals("Unit/Apt: 4B") && !progressShowing());
        assertFalse(dialog.isAdded());
        assertTrue(find(activity, R.id.exchange_item_front_door).isSelected());
        find(activity, R.id.pickup_container).performClick();
        assertEquals("4B", ((SearchableLocation) shadowOf(activity).getNextStartedActivity().getParcelableExtra("order_location")).name);

        // A unit saved with the doorman handoff names the residence too: the front door's windows still load
        deviceClock(2, 0);
        find(activity, R.id.exchange_item_doorman).performClick();
        await(() -> !progressShowing());
        find(activity, R.id.pd_address_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View doorman = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CustomAddressDialogFragment.class.getCanonicalName())).getView();
        type(doorman.findViewById(R.id.custom_address_unit_edit_text), "5C");
        doorman.findViewById(R.id.custom_address_save_button).performClick();
        // The unit is saved while doorman is selected, and doorman stays selected.
        await(() -> text(find(activity, R.id.pd_addrress_apartment_number)).equals("Unit/Apt: 5C") && !progressShowing());
        assertTrue(find(activity, R.id.exchange_item_doorman).isSelected());
        find(activity, R.id.exchange_item_front_door).performClick();
        await(() -> !progressShowing());
        // picker() only peeked at the intent, so getNextStartedActivity next still returns the
        // picker's intent with the residential location.
        TimeWindowPickerActivity picker = picker(activity, R.id.pickup_container);
        assertEquals(DryvLocationType.DRYVLocationTypeResidential, ((SearchableLocation) shadowOf(activity).getNextStartedActivity().getParcelableExtra("order_location")).type);
        assertTrue(((RecyclerView) find(picker, R.id.recycler_hour_picker)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void residenceWindowsPickupThenDeliveryReturnTheCombo() {
        deviceClock(2, 0);
        OrderActivity activity = order(newUser(), "ChIJ-oak-200");
        arrange(activity, 1);
        find(activity, R.id.exchange_item_front_door).performClick();
        await(() -> !progressShowing());
        TimeWindowPickerActivity picker = picker(activity, R.id.pickup_container);
        assertEquals("Select a pickup window", picker.getSupportActionBar().getTitle());

        // Day strip: seven days from the device's today; hour strip: that day's start times
        DateTime today = DateTime.now();
        RecyclerView days = (RecyclerView) find(picker, R.id.recycler_day_picker);
        assertEquals(7, days.getAdapter().getItemCount());
        assertEquals(today.dayOfWeek().getAsShortText(), text(at(days, 0, R.id.picker_day_name)));
        assertEquals(today.monthOfYear().getAsShortText() + " " + today.getDayOfMonth(), text(at(days, 0, R.id.picker_day_date)));
        // The first start time is 8:00 in Chicago on that day, converted to the default zone the
        // strip labels in.
        DateTime first = today.toLocalDate().toDateTime(new LocalTime(8, 0), CHICAGO).withZone(DateTimeZone.getDefault());
        RecyclerView hours = (RecyclerView) find(picker, R.id.recycler_hour_picker);
        // 14 start times on that first day.
        assertEquals(14, hours.getAdapter().getItemCount());
        assertEquals(TimeUtils.getSimpleTimeStringFromDateTime(first), text(at(hours, 0, R.id.picker_time_name)));

        // The spinner lists the first start time's windows with their cost; choosing one sets the button
        MaterialSpinner spinner = spinner(picker);
        assertEquals(VISIBLE, spinner.getVisibility());
        assertEquals(Arrays.asList("1 hour window ($4.99)", "2 hour window ($1.99)", "3 hour window (Free)"), spinner.getItems());
        // The button starts with the first window, the 1-hour one at $4.99.
        assertTrue(text(submit(picker)).matches("PICKUP: \\w+, \\d+,\n\\d\\d:\\d\\d[AP]M-\\d\\d:\\d\\d[AP]M, \\$4\\.99"));
        spinner.expand();
        // Clicking list position 1 selects index 2, the free 3-hour window. The assertion shows
        // that the dropdown list leaves out the selected item, so list positions are shifted by
        // one from the item indexes.
        spinner.getListView().performItemClick(null, 1, 1);
        assertEquals(2, spinner.getSelectedIndex());
        assertTrue(text(submit(picker)).endsWith(", Free"));
        type(find(picker, R.id.window_notes_edit_text), "Side gate");
        // The pickup page is kept so the wait can tell when the delivery page replaces it.
        Fragment pickupPage = top(picker);
        submit(picker).performClick();
        await(() -> top(picker) != pickupPage && !progressShowing());
        settle();

        // Delivery: its own page, from the pickup's deliverable time; submit returns both
        assertEquals("Select a delivery window", picker.getSupportActionBar().getTitle());
        assertEquals(picker.getString(R.string.delivery_instructions_title), text(find(picker, R.id.window_notes_title)));
        assertEquals(VISIBLE, spinner(picker).getVisibility());
        type(find(picker, R.id.window_notes_edit_text), "Leave with neighbour");
        submit(picker).performClick();
        assertTrue(picker.isFinishing());
        DryvSuggestedSlotCombo combo = combo(picker);
        // The pickup is the 3-hour window chosen above, and delivery never starts before the
        // pickup's deliverableAt.
        assertEquals(3, TimeUtils.slotDurationInHours(combo.pickup));
        assertEquals("Side gate", combo.pickupNote);
        assertEquals("Leave with neighbour", combo.deliveryNote);
        assertFalse(combo.delivery.start.isBefore(combo.pickup.deliverableAt));

        // The handoff screen shows both windows and can go on to review
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(window(combo.pickup), text(find(activity, R.id.pickup_day_time)));
        assertEquals(window(combo.delivery), text(find(activity, R.id.delivery_day_time)));
        assertTrue(find(activity, R.id.review_order_button).isEnabled());
    }

    @Test
    public void doormanWindowsAndADayWithoutSlotsSaysSo() {
        // The clock is set to noon two days back, so the strip's first day is already past.
        deviceClock(-2, 12);
        OrderActivity activity = order(newUser(), "ChIJ-elm-300");
        arrange(activity, 1);
        // For this address doorman is preselected.
        assertTrue(find(activity, R.id.exchange_item_doorman).isSelected());
        TimeWindowPickerActivity picker = picker(activity, R.id.pickup_container);
        // The device's first day is past: no windows, and the screen says so
        assertEquals(VISIBLE, shown(picker, R.id.no_slots_textview));
        assertEquals(GONE, shown(picker, R.id.hour_picker_recycler_container));
        assertFalse(submit(picker).isEnabled());
        assertEquals(picker.getString(R.string.select_a_time), text(submit(picker)));
        assertEquals(picker.getString(R.string.pickup_after), text(find(picker, R.id.window_picker_title)));

        // Four days on (a tap on a day scrolls the strip to it), the hour strip lists the doorman windows
        day(picker, 4);
        await(() -> shown(picker, R.id.hour_picker_recycler_container) == VISIBLE && !progressShowing());
        assertEquals(GONE, shown(picker, R.id.no_slots_textview));
        assertEquals(VISIBLE, shown(picker, R.id.doorman_instructions));
        // The doorman day lists 7 start times. The button texts name the front desk and use
        // "after" for pickup and "by" for delivery.
        assertEquals(7, ((RecyclerView) find(picker, R.id.recycler_hour_picker)).getAdapter().getItemCount());
        assertTrue(text(submit(picker)).matches("PICKUP: \\w+, \\d+ @ front desk,\nafter \\d\\d:\\d\\d[AP]M, Free"));
        Fragment pickupPage = top(picker);
        submit(picker).performClick();
        await(() -> top(picker) != pickupPage && !progressShowing());
        settle();
        assertTrue(text(submit(picker)).matches("DELIVERY: \\w+, \\d+ @ front desk,\nby \\d\\d:\\d\\d[AP]M, Free"));
        submit(picker).performClick();
        DryvSuggestedSlotCombo combo = combo(picker);
        assertEquals(3, TimeUtils.slotDurationInHours(combo.pickup));
        assertFalse(combo.delivery.start.isBefore(combo.pickup.deliverableAt));
    }

    @Test
    public void rescheduleModePicksANewDeliveryForHome() {
        User user = newUser();
        // Sets up through ok() a saved card, the address, a residence, suggested slots for
        // exchange type RESIDENTIAL and cleaning type id "2", and then a submitted order. Home
        // then has one active order.
        DryvCreditCard card = ok(d -> new SaveUserCreditCardCall(String.valueOf(user.id), "tok_Visa_4242_" + UUID.randomUUID(), d));
        DryvAddress address = ok(d -> new QueryForAddressCall("ChIJ-oak-200", d));
        UserLocation residence = ok(d -> new GetOrCreateLocationCall(user, "RESIDENTIAL", address, "", d));
        DryvSuggestedSlotCombo suggested = ok(d -> new GetSuggestedSlotsForAddressExchangeCall(address, "RESIDENTIAL", Collections.singletonList("2"), d));
        DryvOrder order = ok(d -> new SubmitOrderCall(user, null, suggested, new ArrayList<CleaningType>(), null, null, new ArrayList<>(), d));
        // Home's page of the order: its reschedule link starts the picker
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.active_orders_view_pager);
        // Waits for the pager to have exactly one page, the order submitted above.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1 && !progressShowing());
        // The pager is measured and laid out at 1080x1600 so it creates its page fragments and
        // their views, which the loop then searches.
        pager.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1600);
        // Looks through the child fragments of Home's top fragment and taps the reschedule link on
        // the active-order page.
        for (Fragment f : top(home).getChildFragmentManager().getFragments()) {
            if (f instanceof ActiveOrderFragment) f.getView().findViewById(R.id.reschedule_delivery_textview).performClick();
        }
        TimeWindowPickerActivity picker = Robolectric.buildActivity(TimeWindowPickerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // In reschedule mode the picker opens straight on the delivery page; the wait ends once
        // its spinner shows.
        await(() -> spinner(picker).getVisibility() == VISIBLE && !progressShowing());
        assertEquals("Select a delivery window", picker.getSupportActionBar().getTitle());
        // The strip starts on the order's delivery day, with the order's start times and windows
        DateTime delivery = DateTime.parse(order.delivery.trip.requestedStart);
        // The strip's first day is the order's delivery day, named in Chicago time.
        assertEquals(delivery.withZone(CHICAGO).dayOfWeek().getAsShortText(), text(row((RecyclerView) find(picker, R.id.recycler_day_picker), 0).findViewById(R.id.picker_day_name)));
        assertEquals("1 hour window ($4.99)", spinner(picker).getItems().get(0));
        type(find(picker, R.id.window_notes_edit_text), "Ring twice");
        submit(picker).performClick();
        DryvSuggestedSlotCombo combo = combo(picker);
        assertEquals("Ring twice", combo.deliveryNote);
        // The pickup is kept exactly as the order's requested pickup, and the new delivery is not
        // earlier than the old one.
        assertEquals(DateTime.parse(order.pickup.trip.requestedStart).getMillis(), combo.pickup.start.getMillis());
        assertFalse(combo.delivery.start.isBefore(delivery));
    }

    /** The chosen starch stays the one checked when the list redraws for a new note. */
    @Test
    public void chosenStarchStaysCheckedWhenTheListRedraws() {
        OrderActivity activity = order(newUser(), "ChIJ-main-100");
        row(activity, 0).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        AddNotesActivity notes = notes(activity);
        // Row 2, Light Starch, is chosen and returned before the notes screen is opened again.
        row(notesList(notes), 2).performClick();
        notes.findViewById(R.id.submit_instructions_button).performClick();
        returnNotes(activity, notes);
        // Opened again with Light Starch chosen; each note added redraws the list
        row(activity, 0).findViewById(R.id.add_notes_button).performClick();
        notes = notes(activity);
        RecyclerView list = notesList(notes);
        addNote(notes, 8, "Hang dry");
        // Adding a note redraws the list. Row 2 must still be checked afterwards, and after
        // tapping row 3 the next redraw must keep row 3 checked instead.
        assertTrue(((CompoundButton) at(list, 2, R.id.instruction_single_select_radio_button)).isChecked());
        row(list, 3).performClick();
        addNote(notes, 9, "Extra bag");
        assertFalse(((CompoundButton) at(list, 2, R.id.instruction_single_select_radio_button)).isChecked());
        assertTrue(((CompoundButton) at(list, 3, R.id.instruction_single_select_radio_button)).isChecked());
    }

    /** Doorman whose location call failed keeps review off, though the last handoff's windows stay. */
    @Test
    public void doormanReviewWaitsForItsLocation() {
        OrderActivity activity = order(newUser(), "ChIJ-main-100");
        arrange(activity, 2);
        View review = find(activity, R.id.review_order_button);
        find(activity, R.id.exchange_item_front_door).performClick();
        // Front door loads windows, which enables review.
        await(() -> review.isEnabled() && !progressShowing());
        // With the server down the doorman location call fails. The earlier front-door windows
        // remain, but review must turn off.
        backend.stop();
        try {
            find(activity, R.id.exchange_item_doorman).performClick();
            await(() -> !progressShowing());
            settle();
        } finally {
            restartBackend();
        }
        assertFalse(review.isEnabled());
        // With the server back, choosing doorman again succeeds and enables review.
        find(activity, R.id.exchange_item_doorman).performClick();
        await(() -> review.isEnabled() && !progressShowing());
    }

    /** A day without start times, after a day with windows, leaves no window to submit. */
    @Test
    public void dayWithoutStartTimesLeavesNoWindow() {
        // Noon two days back: day 4 has windows and day 0 has none.
        deviceClock(-2, 12);
        OrderActivity activity = order(newUser(), "ChIJ-oak-200");
        arrange(activity, 1);
        find(activity, R.id.exchange_item_front_door).performClick();
        await(() -> !progressShowing());
        TimeWindowPickerActivity picker = picker(activity, R.id.pickup_container);
        day(picker, 4);
        await(() -> submit(picker).isEnabled() && !progressShowing());
        // Going back to the past first day must clear the window chosen on day 4: submit is
        // disabled and the spinner is gone.
        day(picker, 0);
        await(() -> !progressShowing());
        settle();
        assertFalse(submit(picker).isEnabled());
        assertEquals(GONE, spinner(picker).getVisibility());
    }

    //MARK: Rules

    /**
     * A required category needs min..max choices before Done; leaving with one offers to remove the
     * service; repairs ask on selection and may leave once they have a note.
     */
    @Test
    public void requiredInstructionChecks() throws Exception {
        OrderActivity activity = order(newUser(), "ChIJ-main-100");
        // A multi-select category of three, min 1 and max 2
        CleaningType type = new ObjectMapper().readValue(("{'id':3,'name':'Dry Clean','instructions':[{'id':40,'name':'Extras','min_selection':1,"
                + "'max_selection':2,'options':[{'id':400,'name':'Lint','amount':0},{'id':401,'name':'Crease','amount':0},{'id':402,'name':'Stain','amount':300}]}]}").replace('\'', '"'), CleaningType.class);
        // Started directly with the cleaning type as an extra, skipping the order screen.
        AddNotesActivity multi = Robolectric.buildActivity(AddNotesActivity.class,
                new Intent(activity, AddNotesActivity.class).putExtra("cleaning_type", type)).setup().get();
        RecyclerView list = notesList(multi);
        assertEquals("Select 1 to 2", text(at(list, 0, R.id.instruction_header_sub_title)));
        // Rounds of taps, where rows 1 to 3 are the options under the header at row 0. The first
        // round taps nothing (0 chosen), the second taps all three (3 chosen), and the third taps
        // row 3 again, unchecking it and leaving 2.
        int[][] taps = {{}, {1, 2, 3}, {3}};
        for (int i = 0; i < taps.length; i++) {
            for (int row : taps[i]) row(list, row).performClick();
            multi.findViewById(R.id.submit_instructions_button).performClick();
            // none, then three are refused; two are accepted
            assertEquals(i == 2, multi.isFinishing());
            if (i < 2) {
                assertTrue(dialogTexts().contains(multi.getString(R.string.not_all_instructions_selected_title)));
                press(DialogInterface.BUTTON_POSITIVE);
            }
        }
        // Two options are returned under category key 40.
        assertEquals(2, ((List<?>) ((HashMap<?, ?>) shadowOf(multi).getResultIntent().getSerializableExtra("instruction_options_list")).get(40)).size());

        // Leaving shirts without a starch offers to remove them
        row(activity, 0).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        AddNotesActivity shirts = notes(activity);
        // finish() stands in for Back. Instead of leaving, the notes screen shows the
        // no-instructions dialog.
        shirts.finish(); // Back: the system finishes the screen
        assertTrue(dialogTexts().contains(shirts.getString(R.string.no_instructions_title)));
        // The negative button names the service in capitals. Pressing it returns
        // should_disable_cleaning_type as true.
        assertEquals("REMOVE WASH & PRESS SHIRTS", text(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE)));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(shirts).getResultIntent().getBooleanExtra("should_disable_cleaning_type", false));
        returnNotes(activity, shirts);
        // With shirts removed no service is selected, so arrange is disabled and the row shows the
        // disabled background.
        assertFalse(activity.findViewById(R.id.arrange_pickup_delivery_button).isEnabled());
        assertEquals(R.drawable.exchange_item_background_disabled, backgroundId(row(activity, 0).findViewById(R.id.order_service_background_container)));

        // Repairs: asked for on selection, kept from leaving without a note, free once it has one
        row(activity, 3).performClick();
        assertTrue(dialogTexts().contains(activity.getString(R.string.required_instructions_repairs)));
        press(DialogInterface.BUTTON_POSITIVE);
        AddNotesActivity repairs = notes(activity);
        repairs.finish();
        assertTrue(dialogTexts().contains(repairs.getString(R.string.no_instructions_title)));
        // The positive button keeps the screen open, so it is not finishing.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(repairs.isFinishing());
        // The repairs list is only a header and the trailing row, so new notes go in at row 1.
        addNote(repairs, 1, "Hem the blue trousers");
        // The latest dialog is kept so the end of the test can check that reselecting repairs
        // opens no new one.
        Dialog asked = ShadowDialog.getLatestDialog();
        repairs.finish();
        assertTrue(repairs.isFinishing());
        // The default passed is true, so reading false proves the flag was set explicitly.
        assertFalse(shadowOf(repairs).getResultIntent().getBooleanExtra("should_disable_cleaning_type", true));
        returnNotes(activity, repairs);
        assertEquals("1 instruction added", text(row(activity, 3).findViewById(R.id.add_notes_button)));
        assertTrue(activity.findViewById(R.id.arrange_pickup_delivery_button).isEnabled());
        // Deselecting and then reselecting repairs, which already has a note, leaves arrange
        // enabled and shows no dialog.
        row(activity, 3).performClick();
        row(activity, 3).performClick();
        assertTrue(activity.findViewById(R.id.arrange_pickup_delivery_button).isEnabled());
        assertSame(asked, ShadowDialog.getLatestDialog());
    }

    /** Locker before doorman before front door; only the offered handoffs are shown. */
    @Test
    public void exchangeTypeDefaultOrder() {
        OrderActivity activity = order(newUser(), "ChIJ-elm-300");
        SearchableLocation location = activity.getIntent().getParcelableExtra("order_location");
        // Only laundry, entry 1 of the address's cleaning types, is passed to each handoff page.
        List<CleaningType> laundry = Collections.singletonList(location.address.availableCleaningTypes.get(1));
        // Same order as the pickers array: front door, doorman, locker.
        List<String> order = Arrays.asList("RESIDENTIAL", "DOORMAN", "LOCKER");
        int[] pickers = {R.id.exchange_item_front_door, R.id.exchange_item_doorman, R.id.exchange_item_locker};
        String[][] offered = {{"RESIDENTIAL"}, {"RESIDENTIAL", "DOORMAN"}, {"DOORMAN", "RESIDENTIAL", "LOCKER"}, {}};
        // The choice follows priority, not list order. Offered {DOORMAN, RESIDENTIAL, LOCKER}
        // selects LOCKER, and an empty offer still selects the front door.
        String[] chosen = {"RESIDENTIAL", "DOORMAN", "LOCKER", "RESIDENTIAL"};
        for (int i = 0; i < offered.length; i++) {
            // Each round pushes a new handoff page; find() reads the top page, so pages left
            // underneath do not interfere.
            activity.navigateToFragment(OrderPickupDeliveryFragment.newInstance(location, laundry, Arrays.asList(offered[i]), new ArrayList<CustomInstruction>()), true);
            shadowOf(Looper.getMainLooper()).idle();
            await(() -> !progressShowing());
            settle();
            for (int p = 0; p < 3; p++) {
                // A picker is visible exactly when its type was offered, and selected exactly when
                // it is that round's choice.
                assertEquals(Arrays.asList(offered[i]).contains(order.get(p)), shown(activity, pickers[p]) == VISIBLE);
                assertEquals(order.get(p).equals(chosen[i]), find(activity, pickers[p]).isSelected());
            }
        }
    }

    /** "Free" with no fees or a first fee of 0, else the fees summed; a window's name carries it. */
    @Test
    public void slotCostText() {
        // Fee amounts are summed as cents: {250, 125} gives $3.75. {0, 300} gives "Free" because
        // the first fee is 0, despite the second.
        int[][] fees = {{}, {0, 300}, {250, 125}, {499}};
        String[] texts = {"Free", "Free", "$3.75", "$4.99"};
        Slot slot = new Slot();
        for (int i = 0; i < fees.length; i++) {
            slot.fees = new ArrayList<>();
            for (int amount : fees[i]) {
                Fee fee = new Fee();
                fee.amount = amount;
                slot.fees.add(fee);
            }
            assertEquals(texts[i], slot.getCostDisplayString());
        }
        slot.start = new DateTime(2018, 5, 1, 9, 0);
        // 150 minutes is named "2 hour window", so the duration is cut down to whole hours.
        slot.end = slot.start.plusMinutes(150);
        assertEquals("2 hour window ($4.99)", slot.getFormattedName());
        slot.end = slot.start.plusHours(1);
        assertEquals("1 hour window ($4.99)", slot.getFormattedName());
    }

    /** The hour strip's labels, and the bounds the suggested-slots call sends. */
    @Test
    public void timeUtilsFormatsAndDayBounds() {
        DateTime evening = new DateTime(2018, 5, 1, 21, 5, CHICAGO);
        // 21:05 in Chicago gives a lowercase "9:05pm" label, while simpleTimeFormat gives
        // uppercase "9:05PM". The ISO string carries the -0500 offset.
        assertEquals("9:05pm", TimeUtils.getSimpleTimeStringFromDateTime(evening));
        assertEquals("PM", TimeUtils.getAMPMFromDateTime(evening));
        assertEquals("2018-05-01T21:05:00-0500", TimeUtils.getISOFormattedString(evening));
        assertEquals("9:05PM", evening.toString(TimeUtils.simpleTimeFormat));
        DateTime start = TimeUtils.getStartOfDayTimestamp();
        // Start of day is returned in UTC but has the same instant as midnight in the device's
        // zone.
        assertEquals(DateTimeZone.UTC, start.getZone());
        assertEquals(DateTime.now().withTimeAtStartOfDay().getMillis(), start.getMillis());
        // End of day is start plus 86399 seconds, that is 23:59:59. The same holds for
        // getEndOfDayForDay with now.
        assertEquals(start.plusSeconds(86399), TimeUtils.getEndOfDayTimestamp());
        assertEquals(start.plusSeconds(86399), TimeUtils.getEndOfDayForDay(DateTime.now()));
    }
}
