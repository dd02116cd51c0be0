/*
 * Lets the user pick a day and a time window for an order's pickup or delivery, and hands the
 * chosen slot and note back to TimeWindowPickerActivity. A horizontal seven-day strip and an hour
 * strip snap to one item each. When a scroll settles, fetchAvailableSlots or a slot-fetch method
 * runs the service call that fits the case: pickup or delivery, residential or doorman, new order
 * or reschedule. Residential orders first load start times into the hour strip and then load slots
 * into a spinner, while doorman slots fill the hour strip directly. Every response rewrites the
 * shared slots, startTimes and currentSelectedSlot fields, and updateSubmitButtonState reads them
 * to decide whether the submit button is enabled and what it says.
 */
package com.elleren.dryv_android.app.fragments.order;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.activity.TimeWindowPickerActivity;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.slots.DeliverySlot;
import com.elleren.dryv_android_core.app.models.slots.PickupSlot;
import com.elleren.dryv_android_core.app.models.slots.Slot;
import com.elleren.dryv_android_core.app.models.slots.StartTime;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.orders.GetDeliverySlotsCall;
import com.elleren.dryv_android_core.app.services.calls.orders.GetExchangeStartTimes;
import com.elleren.dryv_android_core.app.services.calls.orders.GetPickupSlotsCall;
import com.elleren.dryv_android_core.app.services.calls.orders.GetRescheduleDeliverySlots;
import com.elleren.dryv_android_core.app.services.calls.orders.GetRescheduleExchangeStartTimes;
import com.elleren.dryv_android_core.app.utils.MixpanelManager;
import com.elleren.dryv_android_core.app.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements BackDelegate so the host activity can forward back presses here; the handler only
 * records an analytics event and returns false.
 */
public class TimeWindowPickerFragment extends BaseOrderFragment implements BackDelegate {
	private final static String TAG = TimeWindowPickerFragment.class.getSimpleName();

	private RecyclerView dateRecyclerView;
	private RecyclerView timeRecyclerView;
	private MaterialSpinner timeWindowSpinner;
	private TextView timePickerLabel;
	private LinearLayout deliveryWindowContainer;
	private Button submitButton;
	private TextView instructionsEditText;
	private TextView doormanInstructionsTextView;
	private FrameLayout hoursPickerContainer;
	private TextView noSlotsTextView;
	private TextView pickupDeliveryWindowLabel;

	/**
	 * Compared against "DOORMAN" and "RESIDENTIAL"; isResidential is true only for exactly
	 * "RESIDENTIAL", so any other value takes the doorman branches.
	 */
	private String exchangeType;
	private SearchableLocation location;
	private TimeWindowPickerActivity.PickerType activePickerType;
	/**
	 * Null means this fragment picks a pickup window (see isPickup); non-null means it picks the
	 * delivery that follows this pickup, and its id and ready times drive the delivery queries.
	 */
	private PickupSlot selectedPickupSlot;
	/**
	 * A non-empty value switches every fetch to the reschedule calls (see isReschedule).
	 */
	private String rescheduleOrderId;
	/**
	 * Parsed in onCreate and moved into the location's time zone; it becomes the first day of the
	 * date strip in reschedule mode.
	 */
	private DateTime rescheduleDeliveryTime;
	/**
	 * When non-null, PickerDayAdapter counts days from this value instead of the computed base
	 * date.
	 */
	private DateTime minStartTime;
	/**
	 * The slot the submit button commits; while it is null the button stays disabled.
	 */
	private Slot currentSelectedSlot;
	/**
	 * Residential only: the start time whose slots are listed in the spinner.
	 */
	private StartTime selectedStartTime;

	private ArrayList<CleaningType> selectedCleaningTypes;
	/**
	 * Replaced as a whole by each successful slot response; the doorman hour strip and the
	 * residential spinner index straight into it.
	 */
	private List<Slot> slots;
	/**
	 * Replaced by each start-time response; for residential orders the hour adapter's item count
	 * and its positions come from this list.
	 */
	private List<StartTime> startTimes;

	private Call currentServiceCall;

	private PickerHourAdapter hourAdapter;

	/**
	 * Bundle keys shared by getInstance and onCreate; the other keys there are inline literals and
	 * must match on both sides too.
	 */
	public static final String RESCHEDULE_DELIVERY_TIME = "reschedule_delivery_time";
	public static final String RESCHEDULE_ORDER_ID = "reschdule_order_id";
	public static final String SELECTED_PICKUP_SLOT = "selected_pickup_slot";

	/**
	 * Packs every input into the arguments bundle so it can be restored in onCreate. Pass a null
	 * pickupSlot for the pickup step. rescheduleDeliveryTime must be parseable by
	 * TimeUtils.dryvTimestampFormat, or null when not rescheduling.
	 */
	public static TimeWindowPickerFragment getInstance(SearchableLocation address,
	                                          TimeWindowPickerActivity.PickerType type,
	                                          ArrayList<CleaningType>
			                                          selectedCleaningTypes,
	                                          final String exchangeType,
	                                          PickupSlot pickupSlot,
	                                          final String rescheduleOrderId,
	                                          final String rescheduleDeliveryTime) {

		TimeWindowPickerFragment fragment = new TimeWindowPickerFragment();
		Bundle args = new Bundle();
		args.putParcelable(SELECTED_PICKUP_SLOT,pickupSlot);
		args.putParcelable("order_location", address);
		// The enum is stored as an int and turned back with PickerType.fromInt in onCreate.
		args.putInt("picker_type", type.getTypeInt());
		args.putString("exchange_type_key", exchangeType);
		args.putParcelableArrayList("selected_cleaning_types",
				selectedCleaningTypes);
		args.putString(RESCHEDULE_ORDER_ID,rescheduleOrderId);
		args.putString(RESCHEDULE_DELIVERY_TIME,rescheduleDeliveryTime);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get data passed into this fragment
		Bundle bundle = getArguments();
		// Without arguments the fields, including the lists, stay null and the method returns
		// before reading anything.
		if (bundle == null) {
			Log.e(TAG, "Null arguments passed into time picker fragment, bail");
			return;
		}

		selectedPickupSlot = bundle.getParcelable(SELECTED_PICKUP_SLOT);
		// Start with empty lists so that adapters and size checks can run before the first
		// response arrives.
		slots = new LinkedList<>();
		startTimes = new LinkedList<>();
		selectedCleaningTypes = bundle.getParcelableArrayList("selected_cleaning_types");
		exchangeType = bundle.getString("exchange_type_key");
		location = bundle.getParcelable("order_location");
		// A missing type key falls back to the pickup type.
		activePickerType = TimeWindowPickerActivity.PickerType.fromInt(bundle.getInt("picker_type", TimeWindowPickerActivity.TYPE_PICKUP));
		rescheduleOrderId = bundle.getString(RESCHEDULE_ORDER_ID);
		String dateString = bundle.getString(RESCHEDULE_DELIVERY_TIME);
		// Only reschedules carry this time. The location's zone is required here, and withZone
		// keeps the same instant while changing the zone in which it is read. For example, a
		// timestamp parsed as 14:00 UTC reads as 10:00 in a UTC-4 zone.
		if( dateString != null) {
			DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(location.address.timezone));
			rescheduleDeliveryTime = TimeUtils.dryvTimestampFormat.parseDateTime(bundle.getString(RESCHEDULE_DELIVERY_TIME)).withZone(timeZone);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The pickers are set up first because setupHourPicker creates hourAdapter, which the slot
		// callbacks notify later.
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflater.inflate(R.layout.fragment_time_window_picker, container, false);
		setupDatePicker(layout);
		setupHourPicker(layout);
		doormanInstructionsTextView = (TextView) layout.findViewById(R.id.doorman_instructions);
		noSlotsTextView = (TextView) layout.findViewById(R.id.no_slots_textview);
		hoursPickerContainer = (FrameLayout) layout.findViewById(R.id.hour_picker_recycler_container);
		deliveryWindowContainer = (LinearLayout) layout.findViewById(R.id.pickup_window_container);

		timeWindowSpinner = (MaterialSpinner) layout.findViewById(R.id.slot_window_spinner);
		timeWindowSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
			@Override
			public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
				// Spinner positions match slots one to one because
				// updateTimeWindowSlotsForResidential builds the spinner items from slots in list
				// order.
				currentSelectedSlot = slots.get(position);
				updateSubmitButtonState();
			}
		});

		// Hidden until residential slots are loaded
		timeWindowSpinner.setVisibility(View.INVISIBLE);
		submitButton = (Button) layout.findViewById(R.id.window_picker_submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This pattern only shapes the "Slot Window" analytics value, for example "9:0:0
				// AM - 11:0:0 AM".
				DateTimeFormatter format = DateTimeFormat.forPattern("h:m:s a");
				HashMap<String, Object> mixpanelData = new HashMap<>();
				mixpanelData.put("Exchange Type", activePickerType == TimeWindowPickerActivity.PickerType.Pickup ? "pickup" : "delivery");
				mixpanelData.put("Location Type", location.type.toString());
				mixpanelData.put("Fee Amount", currentSelectedSlot.getFeeTotal());
				// Whole hours only: a 9:00 to 11:30 window reports 2.
				mixpanelData.put("Window Duration", Hours.hoursBetween(currentSelectedSlot.start, currentSelectedSlot.end));
				mixpanelData.put("Slot Window", currentSelectedSlot.start.toString(format) + " - " + currentSelectedSlot.end.toString(format));

				MixpanelManager mixpanelManager = new MixpanelManager(getActivity());
				mixpanelManager.track("Selected Slot", mixpanelData);
				TimeWindowPickerActivity activity;
				// Pickup stores its slot and note on the activity and asks it to show the delivery
				// picker with that slot. Delivery stores its slot and note and finishes the
				// activity with the results. The casts depend on slots having come from the
				// matching pickup or delivery call.
				switch (activePickerType) {
					case Pickup:
						if (!instructionsEditText.getText().toString().isEmpty()) {
							mixpanelManager.track("Pickup Instructions Added", null);
						}
						activity = (TimeWindowPickerActivity) getActivity();
						activity.pickupSlot = (PickupSlot) currentSelectedSlot;
						activity.pickupNote = instructionsEditText.getText().toString();
						activity.switchToFragment(TimeWindowPickerActivity.PickerType.Delivery,
                                activity.pickupSlot,null,null,0, 0, true);
						break;
					case Delivery:
						if (!instructionsEditText.getText().toString().isEmpty()) {
							mixpanelManager.track("Delivery Instructions Added", null);
						}
						activity = (TimeWindowPickerActivity) getActivity();
						activity.deliverySlot = (DeliverySlot) currentSelectedSlot;
						activity.deliveryNote = instructionsEditText.getText().toString();
						activity.finishWithResults();
						break;
					default:
						break;
				}
			}
		});
		pickupDeliveryWindowLabel = (TextView)layout.findViewById(R.id.pickup_delivery_window_label);
		// The resource gets the uppercased picker type name, for example "PICKUP" or "DELIVERY".
		pickupDeliveryWindowLabel.setText(getActivity().getString(R.string.pickup_delivery_window_label,activePickerType.name().toUpperCase()));
		TextView notesTitle = (TextView)layout.findViewById(R.id.window_notes_title);
		// The notes title keeps its layout text for pickup and switches to the delivery title
		// otherwise.
		if(!isPickup()) {
			notesTitle.setText(R.string.delivery_instructions_title);
		}
		instructionsEditText = (EditText)layout.findViewById(R.id.window_notes_edit_text);
		// Loads day 0 only after every view above is bound, because the response callbacks write
		// to the spinner, the notes box and the hour strip.
		fetchAvailableSlots(0);

		return layout;
	}



	@Override
	public boolean onBackButtonPressed() {
		// Records the back press and returns false without any other action.
		MixpanelManager mixpanelManager = new MixpanelManager(getActivity());
		mixpanelManager.track("Back Button Clicked", null);
		return false;
	}


	/*
	 * UI Setup
	 */

	private void setupHourPicker(View layout) {
		// Sets up the hour strip, which shows start times for residential orders and slot start
		// times for doorman orders.
		timeRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_hour_picker);
		timePickerLabel = (TextView) layout.findViewById(R.id.window_picker_title);
		configureRecyclerView(timeRecyclerView);
		hourAdapter = new PickerHourAdapter();
		timeRecyclerView.setAdapter(hourAdapter);
		timeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// The first visible position is taken as the item the user settled on.
					int itemPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
					// Bounds-checks against whichever list backs the strip in this mode;
					// NO_POSITION is -1 when nothing is laid out.
					if ((isResidential() ? startTimes.size() : slots.size()) > itemPos && itemPos != RecyclerView.NO_POSITION) {
						// If residential, update the selected start time and reload its slots
						if (isResidential()) {
							selectedStartTime = startTimes.get(itemPos);
                            if(activePickerType == TimeWindowPickerActivity.PickerType.Pickup)
                            {
                                fetchPickupSlots(selectedStartTime.start);
                            }
                            else
                            {
                                if(!isReschedule())
									fetchDeliverySlots(selectedStartTime.start);
                                else
									fetchRescheduleDeliverySlots(selectedStartTime.start);
                            }
						} else {
							// If doorman, update currently selected slot to reflect new time
							currentSelectedSlot = slots.get(itemPos);
							updateSubmitButtonState();
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		int labelStringResource;
		// Doorman labels say "pickup after" or "deliver after"; residential and any other type use
		// the "from" label.
		switch (exchangeType) {
			case "DOORMAN":
				labelStringResource = isPickup() ? R.string.pickup_after : R.string.deliver_after;
				break;
			case "RESIDENTIAL":
			default:
				labelStringResource = R.string.from_time;
				break;
		}
		timePickerLabel.setText(labelStringResource);
	}

	/**
	 * Setup the RecyclerView for picking a date
	 */
	private void setupDatePicker(View layout) {
		// Seven fixed days. When a scroll settles, the slots for that day's offset are fetched and
		// the hour strip is rewound.
		dateRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_day_picker);
		configureRecyclerView(dateRecyclerView);
		dateRecyclerView.setAdapter(new PickerDayAdapter());
		dateRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int itemPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
					if (itemPos != RecyclerView.NO_POSITION) {
						fetchAvailableSlots(itemPos);
						// Rewinds the hour strip so the new day's list is shown from its first
						// entry.
						timeRecyclerView.scrollToPosition(0);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	/**
	 * Reusable RecyclerView setup method
	 */
	private void configureRecyclerView(RecyclerView recyclerView) {
		// Horizontal layout, not reversed, shared by both strips.
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		// Calculate left/right padding to line up the centered text item in the middle of the screen
		int itemWidthPx = (int) getResources().getDimension(R.dimen.picker_item_width);
		WindowManager wm = getActivity().getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// Half the screen minus half an item lets the first and last items reach the center.
		// Example: a 1080px-wide screen with 200px items gives 540 - 100 = 440px of padding on
		// each side.
		int padding = (metrics.widthPixels / 2) - (itemWidthPx / 2);
		recyclerView.setPadding(padding, 0, padding, 0);
		// Snap scrolling to a single item
		SnapHelper snapHelper = new LinearSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView);
	}


	/*
	 * API Call methods
	 */

	private void fetchAvailableSlots(int forDateNumber) {
		// Scroll and network callbacks can fire while the fragment is detached, and getString and
		// getActivity need an attached fragment.
		if(isAdded()) {
			// show spinner
			showProgressDialog(getString(R.string.fetching_available_times));
			// Base date rules. Pickup uses now. Delivery uses the pickup slot's deliverableAt,
			// then readyAt, then one day from now, read in the location's zone. A reschedule uses
			// rescheduleDeliveryTime.
			DateTime forDate = DateTime.now();
			if(!isPickup() && !isReschedule()) {
				DateTime deliverableAt = selectedPickupSlot.deliverableAt;
				if(deliverableAt == null) {
					deliverableAt = selectedPickupSlot.readyAt;
				}
				if(deliverableAt == null) {
					deliverableAt = DateTime.now().plusDays(1);  // Fallback to one day from now
				}
				forDate = deliverableAt.withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone(location.address.timezone)));
			}
			else if(isReschedule()) {
				forDate = rescheduleDeliveryTime;
			}
			// Later days start at midnight
			if (forDateNumber > 0) {
				// Example: a base of Tue 15:20 with forDateNumber 2 gives Thu 00:00 in the same
				// zone, while day 0 keeps 15:20 so earlier hours that day are not requested.
				forDate = forDate.plusDays(forDateNumber).withTimeAtStartOfDay();
			}
			HashMap<String, Object> mixpanelData = new HashMap<>();
			mixpanelData.put("Exchange Type", activePickerType == TimeWindowPickerActivity.PickerType.Pickup ? "pickup" : "delivery");
			mixpanelData.put("Location Type", location.type.toString());
			mixpanelData.put("Date", forDate.toString("yyyy-MM-dd"));

			MixpanelManager mixpanelManager = new MixpanelManager(getActivity());
			mixpanelManager.track("Selected Exchange Date", mixpanelData);
			// Based on the active picker type, fetch the slots for pickup or delivery.
			switch (activePickerType) {
				case Pickup:
					if (isResidential()) {
						fetchResidentialExchangeTimes(forDate);
					} else {
						fetchPickupSlots(forDate);
					}

					break;
				case Delivery:
					if(!isReschedule()) {
						if (isResidential()) {
							fetchResidentialExchangeTimes(forDate);
						} else {
							fetchDeliverySlots(forDate);
						}
					}else
					{
						if(isResidential()) {
							fetchRescheduleResidentialExchangeTimes(forDate);
						}else {
							fetchRescheduleDeliverySlots(forDate);
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * This only applies to residential orders. It fetches the start times of the exchange,
	 * then loads the slots for the first start time.
	 */
	private void fetchResidentialExchangeTimes(DateTime forDate) {
		// Residential step one: loads the day's start times. The progress dialog stays up until
		// the chained slot call, or the empty or failed branch, hides it.
		if(isAdded()) {
			showProgressDialog(getString(R.string.fetching_available_times));
			String pickupOrDelivery = activePickerType == TimeWindowPickerActivity.PickerType.Pickup ? "pickup" : "delivery";
			// No pickup slot id is sent while picking the pickup itself.
			String pickupSlotId = selectedPickupSlot != null ? selectedPickupSlot.id : null;
			GetExchangeStartTimes call = new GetExchangeStartTimes(location,
						forDate,
						pickupOrDelivery,
						commaSeparateCleaningTypes(),
						pickupSlotId,
						new ResponseDelegate<List<StartTime>>() {
							@Override
							public void onSuccess(int code, Response<List<StartTime>> response) {
								// The new start times are shown in the hour strip before their
								// slots are requested.
								startTimes = response.body();
								updateHourRecyclerView();
								if (startTimes.size() > 0) {
									StartTime firstTime = startTimes.get(0);
									// An earlier choice of start time is kept, while the slots
									// requested next are always those of the first start time.
									if(selectedStartTime == null) selectedStartTime = firstTime;
									// Chooses the pickup or delivery slot call; its callbacks
									// update the spinner and hide the dialog.
									updateResidentialSlots(firstTime.start);
								} else {
									// A day without start times has no windows, so the previous
									// day's are dropped.
									slots.clear();
									currentSelectedSlot = null;
									updateSlotsUI();
									hideProgressDialog();
								}
							}

							@Override
							public void onFailure(int code, Response<List<StartTime>> response) {
								showError();
								hideProgressDialog();
							}

							@Override
							public void onOfflineMode(int code, Response<List<StartTime>> response) {
								showError();
								hideProgressDialog();
							}

							@Override
							public void onError(Call<List<StartTime>> call, Throwable t) {
								showError();
								hideProgressDialog();
							}
						});
			call.enqueue();
		}
	}

	/**
	 * This only applies to residential orders. It fetches the start times of the rescheduled exchange,
	 * then loads the delivery slots for the first start time.
	 */
	private void fetchRescheduleResidentialExchangeTimes(DateTime forDate) {
		if(isAdded()) {
			// Reschedule variant of the start-time load, keyed by order id. Its failure callbacks
			// only hide the dialog and show no error dialog.
			GetRescheduleExchangeStartTimes call = new GetRescheduleExchangeStartTimes(rescheduleOrderId,
					forDate,
					location,
					new ResponseDelegate<List<StartTime>>() {
						@Override
						public void onSuccess(int code, Response<List<StartTime>> response) {
							startTimes = response.body();
							updateHourRecyclerView();
							if (startTimes.size() > 0) {
								StartTime firstTime = startTimes.get(0);
								if(selectedStartTime == null) selectedStartTime = firstTime;
								// Chained straight to the reschedule slot call, not through
								// updateResidentialSlots.
								fetchRescheduleDeliverySlots(firstTime.start);
							} else {
								slots.clear();
								currentSelectedSlot = null;
								updateSlotsUI();
								hideProgressDialog();
							}
						}

						@Override
						public void onFailure(int code, Response<List<StartTime>> response) {
							hideProgressDialog();
						}

						@Override
						public void onOfflineMode(int code, Response<List<StartTime>> response) {
							hideProgressDialog();
						}

						@Override
						public void onError(Call<List<StartTime>> call, Throwable t) {
							hideProgressDialog();
						}
					});
			call.enqueue();
		}
	}

	/**
	 * Loads pickup slots for one date, or for one start time in the residential flow. forDate is
	 * also captured for the analytics event.
	 */
	private void fetchPickupSlots(DateTime forDate) {
		if(isAdded()) {
			showProgressDialog(getString(R.string.fetching_available_times));
			GetPickupSlotsCall call = new GetPickupSlotsCall(isResidential() ? GetPickupSlotsCall.Type.RESIDENTIAL : GetPickupSlotsCall.Type.DOORMAN, location, forDate, commaSeparateCleaningTypes(), new ResponseDelegate<List<PickupSlot>>() {
				@Override
				public void onSuccess(int code, Response<List<PickupSlot>> response) {
					// The response is a List<PickupSlot>, and copying it is what lets it be stored
					// in the List<Slot> field.
					slots = new LinkedList<>(response.body());  // Copy the response into a new list

					// Based on the results, determine if we have paid or nonpaid slots. This will be used for reporting to Mixpanel
					List<Slot> freeSlots = new LinkedList<>();
					List<Slot> paidSlots = new LinkedList<>();
					for (Slot slot : slots) {
						// getFeeTotal is parsed with Integer.parseInt, so it must be an integer
						// string: "0" counts as free and "5" as paid.
						if (Integer.parseInt(slot.getFeeTotal()) > 0) {
							paidSlots.add(slot);
						} else {
							freeSlots.add(slot);
						}
					}

					// Log the results with Mixpanel
					HashMap<String, Object> mixpanelData = new HashMap<>();
					mixpanelData.put("Exchange Type", activePickerType == TimeWindowPickerActivity.PickerType.Pickup ? "pickup" : "delivery");
					mixpanelData.put("Location Type", exchangeType);
					mixpanelData.put("Date", forDate.toString("yyyy-MM-dd'T'HH:mm:ssZ"));
					mixpanelData.put("Free Slots Available", freeSlots.size() > 0);
					mixpanelData.put("Paid Slots Available", paidSlots.size() > 0);

					MixpanelManager mixpanelManager = new MixpanelManager(getActivity());
					mixpanelManager.track("Selected Exchange Start Time", mixpanelData);
					// Set default currentSelectedSlot
					if (slots.size() > 0) {
						// Fall back to the first slot if the previous index is out of range
						int index = getSlotIndex();
						if(slots.size() <= getSlotIndex()) index = 0;

						currentSelectedSlot = slots.get(index);
						// Prefills the notes box from the chosen slot and replaces any text
						// already typed.
						instructionsEditText.setText(currentSelectedSlot.previousExchangeNotes);
					} else {
						currentSelectedSlot = null;
					}
					// The UI is refreshed before the dialog is hidden, so the new slots and button
					// text show up once loading ends.
					updateSlotsUI();
					hideProgressDialog();
				}

				@Override
				public void onFailure(int code, Response<List<PickupSlot>> response) {
					showError();
					hideProgressDialog();
				}

				@Override
				public void onOfflineMode(int code, Response<List<PickupSlot>> response) {
					showError();
					hideProgressDialog();
				}

				@Override
				public void onError(Call<List<PickupSlot>> call, Throwable t) {
					showError();
					hideProgressDialog();
				}
			});
			call.enqueue();
		}
	}

	/**
	 * Loads delivery slots for the chosen pickup. selectedPickupSlot must be set, because its id
	 * is sent with the request.
	 */
	private void fetchDeliverySlots(DateTime forDate) {
		if(isAdded()) {
			showProgressDialog(getString(R.string.fetching_available_times));
			GetDeliverySlotsCall call = new GetDeliverySlotsCall(getDeliverySlotType(), location, forDate, selectedPickupSlot.id, new ResponseDelegate<List<DeliverySlot>>() {
				@Override
				public void onSuccess(int code, Response<List<DeliverySlot>> response) {
					slots = new LinkedList<>(response.body());  // Copy the response into a new list

					// Based on the results, determine if we have paid or nonpaid slots. This will be used for reporting to Mixpanel
					List<Slot> freeSlots = new LinkedList<>();
					List<Slot> paidSlots = new LinkedList<>();
					for (Slot slot : slots) {
						if (Integer.parseInt(slot.getFeeTotal()) > 0) {
							paidSlots.add(slot);
						} else {
							freeSlots.add(slot);
						}
					}

					// Log the results with Mixpanel
					HashMap<String, Object> mixpanelData = new HashMap<>();
					mixpanelData.put("Exchange Type", activePickerType == TimeWindowPickerActivity.PickerType.Pickup ? "pickup" : "delivery");
					mixpanelData.put("Location Type", location.type.toString());
					mixpanelData.put("Date", forDate.toString("yyyy-MM-dd'T'HH:mm:ssZ"));
					mixpanelData.put("Free Slots Available", freeSlots.size() > 0);
					mixpanelData.put("Paid Slots Available", paidSlots.size() > 0);
					// The analytics manager needs an activity, so the event is skipped when the
					// fragment has none.
					if(getActivity() != null) {
						MixpanelManager mixpanelManager = new MixpanelManager(getActivity());
						mixpanelManager.track("Selected Exchange Start Time", mixpanelData);
					}
					// Set default currentSelectedSlot
					if (slots.size() > 0) {
						int index = getSlotIndex();
						if(slots.size() <= getSlotIndex()) index = 0;
						currentSelectedSlot = slots.get(index);
						// Same prefill as for pickup: the chosen slot's earlier notes replace the
						// notes box text.
						instructionsEditText.setText(currentSelectedSlot.previousExchangeNotes);
					} else {
						currentSelectedSlot = null;
					}
					updateSlotsUI();
					hideProgressDialog();
				}

				@Override
				public void onFailure(int code, Response<List<DeliverySlot>> response) {
					showError();
					hideProgressDialog();
				}

				@Override
				public void onOfflineMode(int code, Response<List<DeliverySlot>> response) {
					showError();
					hideProgressDialog();
				}

				@Override
				public void onError(Call<List<DeliverySlot>> call, Throwable t) {
					showError();
					hideProgressDialog();
				}
			});
			call.enqueue();
		}
	}

	/**
	 * Reschedule delivery slots are requested by order id and date only; location and exchange
	 * type are not sent.
	 */
	private void fetchRescheduleDeliverySlots(DateTime forDate) {
		if(isAdded()) {
			GetRescheduleDeliverySlots call = new GetRescheduleDeliverySlots(rescheduleOrderId, forDate, new ResponseDelegate<List<DeliverySlot>>() {
				@Override
				public void onSuccess(int code, Response<List<DeliverySlot>> response) {
					slots = new LinkedList<>(response.body());  // Copy the response into a new list
					// Set default currentSelectedSlot
					if (slots.size() > 0) {
						int index = getSlotIndex();
						// An out-of-range old index falls back to the first slot, as in the other
						// slot loads.
						if(slots.size() <= index) index = 0;
						currentSelectedSlot = slots.get(index);
						instructionsEditText.setText(currentSelectedSlot.previousExchangeNotes);
						updateSlotsUI();
					} else {
						currentSelectedSlot = null;
						updateSlotsUI();
					}
					hideProgressDialog();
				}

				@Override
				public void onFailure(int code, Response<List<DeliverySlot>> response) {
					hideProgressDialog();
				}

				@Override
				public void onOfflineMode(int code, Response<List<DeliverySlot>> response) {
					hideProgressDialog();
				}

				@Override
				public void onError(Call<List<DeliverySlot>> call, Throwable t) {
					hideProgressDialog();
				}
			});
			call.enqueue();
		}
	}


	/*
	 * UI Utility methods
	 */
	private void updateSubmitButtonState() {
		// Builds a two-line label from currentSelectedSlot. Example: "PICKUP: March,
		// 14,\n09:00AM-11:00AM, " followed by the cost string. Otherwise it disables the button
		// and asks the user to select a time.
		boolean buttonReady = false;

		// Check residential or doorman
		boolean residentialReady = isResidential() && selectedStartTime != null && currentSelectedSlot != null;
		boolean doormanReady = !isResidential() && currentSelectedSlot != null;

		if (residentialReady || doormanReady) {
			// first line of button: exchange type, month and day of the slot
			DateTime start = currentSelectedSlot.start.withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()));
			String month = start.monthOfYear().getAsText();
			String day = start.dayOfMonth().getAsText();
			String firstLineString;
			// Doorman exchanges add "@ front desk" to the first line.
			if(exchangeType.equals("DOORMAN")) {
				firstLineString = String.format("%s: %s, %s @ front desk,",
						activePickerType.name().toUpperCase(),
						month,
						day);

			}else {
				firstLineString = String.format("%s: %s, %s,",
						activePickerType.name().toUpperCase(),
						month,
						day);
			}
			// second line of button: time frame and cost
			String timeFrame;
			// "hh:mma" gives zero-padded twelve-hour times with no space, for example "09:00AM".
			DateTimeFormatter format = DateTimeFormat.forPattern("hh:mma");
			String startTime = currentSelectedSlot.start.withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).toString(format);
			String endTime = currentSelectedSlot.end.withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).toString(format);
			// Residential shows the full range. Doorman pickup shows only the start ("after"), and
			// doorman delivery shows only the end ("by").
			if (isResidential()) {
				timeFrame = startTime + "-" + endTime;
			} else {
				if(selectedPickupSlot == null) { // pickup is first
					timeFrame = String.format(getResources().getString(R.string.pickup_after_time),startTime);
				}else { // delivery second
					timeFrame = String.format(getResources().getString(R.string.deliver_by_time),endTime);
				}
			}
			String buttonText = String.format("%s\n%s, %s", firstLineString, timeFrame, currentSelectedSlot.getCostDisplayString());
			submitButton.setText(buttonText);
			buttonReady = true;
			submitButton.setEnabled(true);
		}
		// Button isn't ready, disable it and prompt for a time
		if (!buttonReady) {
			submitButton.setEnabled(false);
			submitButton.setText(R.string.select_a_time);
		}
	}

	/**
	 * Maps the exchange type onto the delivery call's RESIDENTIAL or DOORMAN type.
	 */
	private GetDeliverySlotsCall.Type getDeliverySlotType() {
		return isResidential() ? GetDeliverySlotsCall.Type.RESIDENTIAL : GetDeliverySlotsCall.Type.DOORMAN;
	}

	/**
	 * Utility function that pulls the current list of cleaning types and generates a
	 * comma delimited String, as the API calls require.
	 */
	private String commaSeparateCleaningTypes() {
		// Joins the ids in list order: ids 3 and 7 give "3,7", and an empty list gives "". The
		// list must be non-null.
		StringBuilder builder = new StringBuilder();
		if (selectedCleaningTypes.size() > 0) {
			builder.append(selectedCleaningTypes.get(0).id);
			for (int i = 1; i < selectedCleaningTypes.size(); i++) {
				builder.append(",");
				builder.append(selectedCleaningTypes.get(i).id);
			}
		}
		return builder.toString();
	}


	/*
	 * Slot Updating Methods
	 */

	/**
	 * Reloads slots for a given residential starttime
	 */
	private void updateResidentialSlots(DateTime time) {
		// Residential reload for one start time. Delivery always uses the non-reschedule call
		// here, because the reschedule flow calls fetchRescheduleDeliverySlots directly.
		if (activePickerType == TimeWindowPickerActivity.PickerType.Pickup) {
			fetchPickupSlots(time);
		} else {
			fetchDeliverySlots(time);
		}
	}

	/**
	 * Refreshes UI based on the current slot window.
	 */
	private void updateSlotsUI() {
		// Residential orders show slots in the spinner; doorman orders show them in the hour
		// strip.
		if (isResidential()) {
			updateTimeWindowSlotsForResidential();
		} else {
			updateTimeWindowSlotsForDoorman();
		}
	}

	private void updateTimeWindowSlotsForResidential() {
		// Shows the spinner filled with slot names, or removes it from the layout when there are
		// no slots. Both cases then refresh the button.
		if (slots.size() > 0) {
			// create and update list of slot start/end times
			List<String> slotNames = new ArrayList<>();
			if (slots != null) {
				for (Slot slot : slots) {
					slotNames.add(slot.getFormattedName());
				}
			}
			timeWindowSpinner.setVisibility(View.VISIBLE);
			timeWindowSpinner.setItems(slotNames);
		} else {
			timeWindowSpinner.setVisibility(View.GONE);
		}
		updateSubmitButtonState();
	}

	private void updateTimeWindowSlotsForDoorman() {
		// With slots, shows the hour strip and hides the no-slots text and the window label; the
		// doorman instructions appear only for pickups. Without slots, swaps in the no-slots text.
		if (slots.size() > 0) {
			hoursPickerContainer.setVisibility(View.VISIBLE);
			if(isPickup()) {
				doormanInstructionsTextView.setVisibility(View.VISIBLE);
			}
			noSlotsTextView.setVisibility(View.GONE);
			// Hide the window label while the hour picker is shown
			pickupDeliveryWindowLabel.setVisibility(View.GONE);
			hourAdapter.notifyDataSetChanged();

		} else {
			hoursPickerContainer.setVisibility(View.GONE);
			noSlotsTextView.setVisibility(View.VISIBLE);
		}
		updateSubmitButtonState();
	}

	/**
	 * Residential path: shows the hour strip for the new start times and rebinds it, even when the
	 * list is empty.
	 */
	private void updateHourRecyclerView() {
		hoursPickerContainer.setVisibility(View.VISIBLE);
		noSlotsTextView.setVisibility(View.GONE);
		hourAdapter.notifyDataSetChanged();
	}

	/*
	 * Utility Methods
	 */
	private boolean isResidential() {
		// Exact, case-sensitive match; exchangeType must be non-null.
		return exchangeType.equals("RESIDENTIAL");
	}
	private boolean isPickup() {
		// Pickup mode is defined as having no pickup slot to deliver after.
		return (selectedPickupSlot == null);
	}

	private boolean isReschedule() {
		// Null and "" both mean the order is not a reschedule.
		return !TextUtils.isEmpty(rescheduleOrderId);
	}

	/**
	 * Residential orders use the spinner's selected index. Doorman orders use the first visible
	 * hour position, clamped from -1 to 0 when nothing is laid out. Callers still check the index
	 * against the new list size.
	 */
	private int getSlotIndex() {
		if(isResidential()) {
			return timeWindowSpinner.getSelectedIndex();
		}else {
			int index = ((LinearLayoutManager)timeRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			if(index < 0) index = 0;
			return index;
		}
	}

	/**
	 * Date strip of seven consecutive days counted from a base date that is recomputed on each
	 * bind. Tapping a day scrolls to it, and the scroll listener does the loading.
	 */
	private class PickerDayAdapter extends RecyclerView.Adapter<PickerDayAdapter.PickerDayViewHolder> {
		@Override
		public PickerDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.cell_picker_day, parent, false);
			return new PickerDayViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final PickerDayViewHolder holder, final int position) {
			DateTime startDate;
			// Determine start date
			DateTime originalStartDate = DateTime.now();
			// Same base-date fallbacks as fetchAvailableSlots, but not converted to the location's
			// zone.
			if(!isPickup() && !isReschedule()) {
				DateTime deliverableAt = selectedPickupSlot.deliverableAt;
				if(deliverableAt == null) {
					deliverableAt = selectedPickupSlot.readyAt;
				}
				if(deliverableAt == null) {
					deliverableAt = DateTime.now().plusDays(1);  // Fallback to one day from now
				}
				originalStartDate = deliverableAt;
			}
			else if(isReschedule()) {
				originalStartDate = rescheduleDeliveryTime;
			}
			startDate = minStartTime != null ? minStartTime : originalStartDate;

			// Position N is base plus N days: with a base of Fri the 30th, position 2 shows Sun
			// with the next month's 1st.
			startDate = startDate.plusDays(position);
			String month = startDate.monthOfYear().getAsShortText();
			String day = startDate.dayOfMonth().getAsText();
			String weekday = startDate.dayOfWeek().getAsShortText();
			holder.dayTextView.setText(weekday);
			// Locale.US only fixes the format string; the month and weekday names come from Joda's
			// default locale.
			holder.dateTextView.setText(String.format(Locale.US, "%s %s", month, day));
			holder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping only scrolls; the slot reload happens when that scroll settles.
					dateRecyclerView.smoothScrollToPosition(holder.getAdapterPosition());
				}
			});
		}

		@Override
		public int getItemCount() {
			// The strip always offers exactly seven days.
			return 7;
		}

		class PickerDayViewHolder extends RecyclerView.ViewHolder {
			View view;
			final TextView dayTextView;
			final TextView dateTextView;

			public PickerDayViewHolder(View itemView) {
				super(itemView);
				view = itemView;
				dayTextView = (TextView)itemView.findViewById(R.id.picker_day_name);
				dateTextView = (TextView)itemView.findViewById(R.id.picker_day_date);
			}
		}
	}

	/**
	 * Hour strip adapter. Residential items come from startTimes and doorman items from slots, so
	 * notifyDataSetChanged must follow any replacement of either list.
	 */
	class PickerHourAdapter extends RecyclerView.Adapter<PickerHourAdapter.PickerHourViewHolder> {
		@Override
		public PickerHourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.cell_picker_hour, parent, false);
			return new PickerHourViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final PickerHourViewHolder holder, final int position) {
			if (isResidential()) {
				configureForResidential(holder, position);
			} else {
				configureForDoorman(holder, position);
			}
		}

		@Override
		public int getItemCount() {
			// Must use the same list as onBindViewHolder, or binding would index past the end.
			return isResidential() ? startTimes.size() : slots.size();
		}

		private void configureForResidential(final PickerHourViewHolder holder, final int position) {
			StartTime time = startTimes.get(position);
			// Start times are shown in the device's default zone, hour and AM/PM in separate
			// views.
			DateTime start = time.start.withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()));
			holder.hourTextView.setText(TimeUtils.getSimpleTimeStringFromDateTime(start));
			holder.amPMTextView.setText(TimeUtils.getAMPMFromDateTime(start));
			holder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap scrolls the item into place; the scroll listener applies the selection
					// once scrolling settles.
					timeRecyclerView.smoothScrollToPosition(holder.getAdapterPosition());
				}
			});
		}

		private void configureForDoorman(final PickerHourViewHolder holder, final int position) {
			Slot slot = slots.get(position);
			// Doorman cells show each slot's start in the device's default zone.
			DateTime start = slot.start.withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()));
			holder.hourTextView.setText(TimeUtils.getSimpleTimeStringFromDateTime(start));
			holder.amPMTextView.setText(TimeUtils.getAMPMFromDateTime(start));
			holder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timeRecyclerView.smoothScrollToPosition(holder.getAdapterPosition());
				}
			});
		}

		class PickerHourViewHolder extends RecyclerView.ViewHolder {
			final View view;
			final TextView amPMTextView;
			final TextView hourTextView;

			public PickerHourViewHolder(View itemView) {
				super(itemView);
				view = itemView;
				amPMTextView = (TextView) itemView.findViewById(R.id.picker_ampm);
				hourTextView = (TextView) itemView.findViewById(R.id.picker_time_name);
			}
		}
	}

	/**
	 * Shows the generic time-window error only while attached; the dialog's click handler is
	 * empty.
	 */
	private void showError() {
		if(isAdded()) {
			DisplayUtils.showErrorDialog(getActivity(), "Error",
					getString(R.string.error_selecting_time_window_day_message),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
	}
}
