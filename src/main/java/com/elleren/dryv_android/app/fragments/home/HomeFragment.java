/*
 * Runs the home screen: it loads the current user and then that user's in-progress orders, and
 * shows either a welcome view with the saved service address or a swipeable pager with one page
 * per active order. Starting an order first resolves a location into a server address, either by
 * place id or by address fields. When the location's id is 0 it then gets or creates a residential
 * location, and finally opens OrderActivity with the result. Address picking goes through
 * AddressSearchActivity, and its results are handled in onActivityResult by request code. Network
 * steps share one progress dialog; on failure an error dialog offers a retry of the same step. The
 * pager adapter reads activeOrders directly and rebuilds every page whenever the list changes.
 */
package com.elleren.dryv_android.app.fragments.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elleren.dryv_android.app.AddressSearchActivity;
import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.activity.DryvActivity;
import com.elleren.dryv_android.app.activity.HomeActivity;
import com.elleren.dryv_android.app.activity.OrderActivity;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.interfaces.OrderUpdateDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android.app.view.InkPageIndicator;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.PaginatedResponse;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.address.UserLocation;
import com.elleren.dryv_android_core.app.models.enums.DryvLocationType;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.address.GetOrCreateLocationCall;
import com.elleren.dryv_android_core.app.services.calls.address.QueryForAddressCall;
import com.elleren.dryv_android_core.app.services.calls.login.UserCall;
import com.elleren.dryv_android_core.app.services.calls.orders.RetrieveInProgressOrders;
import com.elleren.dryv_android_core.app.utils.MixpanelManager;
import com.elleren.dryv_android_core.app.utils.UserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements BackDelegate, OrderUpdateDelegate {

    /**
     * Separates the two AddressSearchActivity launches: 108 only saves the picked location and
     * refreshes the view, while 109 starts an order with it and leaves the saved location
     * unchanged.
     */
    private static final int LOCATION_REQUEST_CODE = 108;
    private static final int LOCATION_ORDER_REQUEST_CODE = 109;

    /**
     * Created disabled and enabled only by updateUIElements, so an order cannot start before the
     * load chain has settled (on success or failure) and activeOrders decides whether startOrder
     * prompts.
     */
    private Button newOrderButton;
    private ViewPager activeOrdersViewPager;
    private ActiveOrdersFragmentPagerAdapter viewPagerFragmentAdapter;
    /**
     * Replaced wholesale by each successful in-progress-orders response. The adapter reads this
     * field for its count and its pages, so every change must be followed by notifyDataSetChanged.
     */
    private List<DryvOrder> activeOrders;

    private TextView serviceAddressTextView;
    private LinearLayout noOrdersContainer;
    private LinearLayout hasOrdersContainer;
    private TextView welcomeUserTextView;
    private LinearLayout hasAddressContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so the adapter counts 0 pages and didCancelOrder has a list to remove from
        // before the first response arrives.
        activeOrders = new ArrayList<>();
        ((DryvActivity)getActivity()).setToolbarTitle(R.string.toolbar_home_title);
        setupProgressDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_home, container, false);
        ((HomeActivity)getActivity()).setToolbarElevation(4f);

        noOrdersContainer = (LinearLayout) layout.findViewById(R.id.no_orders_container);
        hasOrdersContainer = (LinearLayout) layout.findViewById(R.id.has_orders_container);
        welcomeUserTextView = (TextView) layout.findViewById(R.id.text_welcome_user);
        serviceAddressTextView = (TextView) layout.findViewById(R.id.user_service_address);

        newOrderButton = (Button) layout.findViewById(R.id.home_start_order);

        newOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MixpanelManager(getActivity()).track("Order Started", null);
                startOrder();
            }
        });
        // Stays disabled until the user and orders load, or their loading fails.
        newOrderButton.setEnabled(false);

        hasAddressContainer = (LinearLayout) layout.findViewById(R.id.has_address_container);
        // Tapping the address row picks a new service address; the result comes back as
        // LOCATION_REQUEST_CODE.
        hasAddressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addressPickerIntent = new Intent(getContext(), AddressSearchActivity.class);
                // Started on the host activity rather than the fragment, so the raw request code
                // reaches the activity's onActivityResult and gets here only if the activity
                // forwards it.
                getActivity().startActivityForResult(addressPickerIntent, LOCATION_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.anim_in_bottom, 0);
            }
        });



        activeOrdersViewPager = (ViewPager) layout.findViewById(R.id.active_orders_view_pager);
        // The child fragment manager ties the order pages to this fragment's lifecycle. The
        // adapter keeps a back-reference so it can read activeOrders.
        viewPagerFragmentAdapter = new ActiveOrdersFragmentPagerAdapter(getChildFragmentManager(), this);
        activeOrdersViewPager.setAdapter(viewPagerFragmentAdapter);
        InkPageIndicator pageIndicator = (InkPageIndicator) layout.findViewById(R.id.indicator);
        pageIndicator.setViewPager(activeOrdersViewPager);

        // Runs the user-then-orders load every time the view is created. The progress dialog stays
        // up until the orders are handled or a failure dialog takes its place.
        fetchUser();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the adapter's back-reference; after this, getCount returns 0.
        viewPagerFragmentAdapter.destroy();
    }

    @Override
    public boolean isModalFragment() {
        return false;
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }

    /**
     * Builds the welcome view. It greets the user by first name only when a current user exists,
     * and it shows either the saved address or a prompt to choose one.
     */
    private void setupNoOrdersView() {
        User user = CoreApplication.get(getContext()).getCurrentUser();
        if(user != null) {
            welcomeUserTextView.setText(getString(R.string.hey_user, user.firstName));
        }

        final SearchableLocation location = UserUtils.getSavedLocation();
        if(location != null) {
            // The container is made visible only here, when a saved location exists. Without one,
            // it keeps its layout visibility and the text asks the user to pick an address.
            hasAddressContainer.setVisibility(View.VISIBLE);
            serviceAddressTextView.setText(location.address.address);
        } else {
            serviceAddressTextView.setText(R.string.tap_to_choose_address);
        }

        hasOrdersContainer.setVisibility(View.GONE);
        noOrdersContainer.setVisibility(View.VISIBLE);
        ((DryvActivity) getActivity()).setToolbarTitle(R.string.toolbar_home_title);
    }

    private void setupHasOrdersView() {
        noOrdersContainer.setVisibility(View.GONE);
        hasOrdersContainer.setVisibility(View.VISIBLE);
        ((DryvActivity)getActivity()).setToolbarTitle(R.string.your_orders_toolbar_title);

    }

    /**
     * Runs after loading settles either way. With 2 active orders it shows the pager and the
     * orders title; with 0 orders, or a null list, it shows the welcome view.
     */
    private void updateUIElements() {

        newOrderButton.setEnabled(true);
        if(activeOrders != null && activeOrders.size() > 0) {
            setupHasOrdersView();
        } else {
            setupNoOrdersView();
        }
    }

    /**
     * Second step of the load chain. It reads the current user's id, which fetchUser has just
     * stored, and sends it as a string.
     */
    private void getInProgressOrders() {

        User user = CoreApplication.get(getContext()).getCurrentUser();
        RetrieveInProgressOrders inProgressOrdersCall = new RetrieveInProgressOrders(String.valueOf(user.id), new ResponseDelegate<PaginatedResponse<List<DryvOrder>>>() {
            @Override
            public void onSuccess(int statusCode, Response<PaginatedResponse<List<DryvOrder>>> response) {

                // With no saved location and at least one order, the first order's pickup location
                // becomes the saved location, so the welcome view and startOrder have an address
                // to offer.
                SearchableLocation location = UserUtils.getSavedLocation();
                if(location == null && response.body().data.size() > 0) {
                    location = new SearchableLocation(response.body().data.get(0).pickup.location);
                    UserUtils.saveLocation(location);
                }

                // The adapter is notified before the views switch. Because getItemPosition returns
                // POSITION_NONE, all pages are rebuilt from the new list.
                activeOrders = response.body().data;
                viewPagerFragmentAdapter.notifyDataSetChanged();
                // A response that arrives after detach still stores the list, but skips the view
                // update, which needs the activity.
                if(getActivity() != null) {
                    updateUIElements();
                }

                hideProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Response<PaginatedResponse<List<DryvOrder>>> response) {
                // Failures reuse the account-info message, and their retry restarts from fetchUser
                // rather than repeating only this call.
                handleFetchUserNetworkFailure("Connection Issue", "Could not fetch account info at this time.  Please try again.");
            }

            @Override
            public void onOfflineMode(int statusCode, Response<PaginatedResponse<List<DryvOrder>>> response) {
                handleFetchUserNetworkFailure("Connection Issue", "Could not fetch account info at this time.  Please try again.");
            }

            @Override
            public void onError(Call<PaginatedResponse<List<DryvOrder>>> call, Throwable t) {
                handleFetchUserNetworkFailure("Connection Issue", "Could not fetch account info at this time.  Please try again.");
            }
        });

        inProgressOrdersCall.enqueue();
    }

    /**
     * Chooses how to start: a saved location plus active orders asks whether to reuse the address;
     * a saved location with no orders starts straight away and caches the result; no saved
     * location opens address search under LOCATION_ORDER_REQUEST_CODE.
     */
    private void startOrder() {

        final SearchableLocation location = UserUtils.getSavedLocation();
        if(location != null) {

            if(activeOrders != null && activeOrders.size() > 0) {
                promptForChooseLocation(location);
            } else {
                fetchAddressAndStartOrder(location, true);
            }

        } else {

            Intent locationSearchIntent = new Intent(getContext(), AddressSearchActivity.class);
            getActivity().startActivityForResult(locationSearchIntent, LOCATION_ORDER_REQUEST_CODE);
            getActivity().overridePendingTransition(R.anim.anim_in_bottom, R.anim.anim_out_bottom);
        }
    }

    /**
     * Yes reuses the saved location with caching. Change address opens address search, and that
     * result starts the order without replacing the saved location.
     */
    private void promptForChooseLocation(final SearchableLocation location) {

        android.support.v7.app.AlertDialog.Builder promptDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getContext())
            .setTitle(getString(R.string.use_last_address_prompt_title))
            .setMessage(getString(R.string.use_last_address_prompt_message, location.address.address))
            .setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    fetchAddressAndStartOrder(location, true);
                    dialogInterface.dismiss();
                }
            })
            .setNegativeButton(R.string.change_address_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent locationSearchIntent = new Intent(getContext(), AddressSearchActivity.class);
                    getActivity().startActivityForResult(locationSearchIntent, LOCATION_ORDER_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.anim_in_bottom, R.anim.anim_out_bottom);
                }
            });

        AlertDialog dialog = promptDialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored for all three request codes.
        if(resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // REQUEST_NEW_ORDER is the request code launchNewOrderActivity uses, so returning
                // from the order flow reloads the user and active orders.
                case HomeActivity.REQUEST_NEW_ORDER:
                    fetchUser();
                    break;
                case LOCATION_REQUEST_CODE:

                    // Expects the search activity to return a SearchableLocation under
                    // "selected_location". It is saved, and the view is refreshed without starting
                    // an order.
                    SearchableLocation location = data.getParcelableExtra("selected_location");
                    UserUtils.saveLocation(location);

                    updateUIElements();

                    break;
                case LOCATION_ORDER_REQUEST_CODE:

                    location = data.getParcelableExtra("selected_location");
                    // Passing false means the location picked for this order is not cached as the
                    // saved location.
                    fetchAddressAndStartOrder(location, false);
                    break;
            }
        }
    }

    /**
     * Entry to the order-start chain. The progress dialog stays up through searchForAddress and,
     * when needed, searchForLocation, and it is hidden just before OrderActivity opens or a
     * failure dialog appears.
     */
    private void fetchAddressAndStartOrder(@NonNull final SearchableLocation location, final boolean cacheLocation) {
        showProgressDialog("Setting Up Order");
        searchForAddress(location, cacheLocation);
    }

    /**
     * The retry button re-runs the whole chain with the same location and caching flag.
     * updateUIElements re-enables the button and restores the view behind the dialog.
     */
    private void handleStartOrderNetworkFailure(final SearchableLocation location, final boolean cacheLocation) {
        // Returns early when the fragment is detached, since the dialog and views need its
        // context.
        if(!isAdded()) return;
        hideProgressDialog();
        DisplayUtils.showErrorDialog(getContext(), "Error Starting Order", "We were unable to begin an order for you at this time. Please try again.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                fetchAddressAndStartOrder(location, cacheLocation);
            }
        });

        updateUIElements();
    }

    /**
     * First step of the load chain; success stores the user and then fetches orders. It runs from
     * onCreateView, on a REQUEST_NEW_ORDER result, from didCreateOrder and from the retry button.
     */
    private void fetchUser() {

        showProgressDialog(getString(R.string.fetching_account_info));

        UserCall userCall = new UserCall(new ResponseDelegate<User>() {
            @Override
            public void onSuccess(int statusCode, Response<User> response) {
                // A response after detach is dropped, so orders are not fetched for a view that no
                // longer exists.
                if(isAdded()) {
                    CoreApplication.get(getContext()).setUser(response.body());
                    getInProgressOrders();
                }
            }

            @Override
            public void onFailure(int statusCode, Response<User> response) {
                handleFetchUserNetworkFailure("Connection Issue", "Could not fetch account info at this time.  Please try again.");
            }

            @Override
            public void onOfflineMode(int statusCode, Response<User> response) {
                handleFetchUserNetworkFailure("Connection Issue", "Could not fetch account info at this time.  Please try again.");
            }

            @Override
            public void onError(Call<User> call, Throwable t) {
                handleFetchUserNetworkFailure("Connection Issue", "Could not fetch account info at this time.  Please try again.");
            }
        });

        userCall.enqueue();
    }

    /**
     * Shared by both load steps, and its retry always starts again at fetchUser. updateUIElements
     * then shows whatever activeOrders holds; for example, the initial empty list gives the
     * welcome view.
     */
    private void handleFetchUserNetworkFailure(String title, String message) {
        if(!isAdded()) return;
        hideProgressDialog();
        DisplayUtils.showErrorDialog(getContext(), title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                fetchUser();
            }
        });

        updateUIElements();
    }

    @Override
    public void didCreateOrder() {
        fetchUser();
    }

    @Override
    public void didCancelOrder(DryvOrder order) {
        // List.remove matches by equals and removes the first match. If nothing matches, the list
        // is unchanged but the pager and views still refresh.
        activeOrders.remove(order);
        viewPagerFragmentAdapter.notifyDataSetChanged();
        updateUIElements();
    }

    @Override
    public void didRescheduleOrder(DryvOrder order) {

    }

    /**
     * Being a static nested class, it holds no implicit reference to HomeFragment. The explicit
     * one is cleared by destroy.
     */
    private static class ActiveOrdersFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private HomeFragment homeFragment;

        ActiveOrdersFragmentPagerAdapter(FragmentManager fm, HomeFragment fragment) {
            super(fm);
            homeFragment = fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new ActiveOrderFragment for the order at that index in the shared
            // list.
            return ActiveOrderFragment.newInstance(homeFragment.activeOrders.get(position));
        }

        @Override
        public int getCount() {
            // Reports 0 pages after destroy or while the list is null.
            return homeFragment != null && homeFragment.activeOrders != null ? homeFragment.activeOrders.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on each
            // notifyDataSetChanged. For example, cancelling order 0 of 3 rebuilds pages for the
            // remaining 2 instead of reusing pages at shifted indexes.
            return POSITION_NONE;
        }

        private void destroy() {
            homeFragment = null;
        }
    }

    /**
     * Hands the resolved location to OrderActivity under the "order_location" extra.
     */
    private void launchNewOrderActivity(SearchableLocation searchableLocation) {
        Intent newOrderIntent = new Intent(getContext(), OrderActivity.class);
        newOrderIntent.putExtra("order_location", searchableLocation);
        // Uses REQUEST_NEW_ORDER, which onActivityResult handles by reloading the user.
        getActivity().startActivityForResult(newOrderIntent, HomeActivity.REQUEST_NEW_ORDER);
        getActivity().overridePendingTransition(R.anim.anim_in_bottom, R.anim.anim_none);
    }

    /**
     * Resolves the location's address on the server. On success, a location id of 0 goes on to
     * searchForLocation; any other id hides the progress dialog and launches the order directly.
     */
    private void searchForAddress(@NonNull final SearchableLocation location, final boolean cacheLocation) {
        final ResponseDelegate<DryvAddress> responseDelegate = new ResponseDelegate<DryvAddress>() {
            @Override
            public void onSuccess(int statusCode, Response<DryvAddress> addressResponse) {
                // Drops a response that arrives after detach, since launching needs the activity.
                if(!isAdded()) return;
                if(location.id == 0) {
                    searchForLocation(addressResponse.body(), cacheLocation);
                } else {
                    hideProgressDialog();
                    SearchableLocation searchableLocation;
                    // With caching, UserUtils.saveAddress stores the server address and the
                    // location it returns is used. Without caching, the passed-in location object
                    // itself takes the new address.
                    if(cacheLocation) {
                        searchableLocation = UserUtils.saveAddress(addressResponse.body());
                    } else {
                        searchableLocation = location;
                        searchableLocation.address = addressResponse.body();
                    }

                    launchNewOrderActivity(searchableLocation);
                }
            }

            @Override
            public void onFailure(int statusCode, Response<DryvAddress> response) {

                // Status 410 reads a JSON error body and shows a dialog with its short
                // description. The positive button opens "android_app_url" and the negative button
                // opens "more_information_url"; every other failure goes to the retryable error
                // dialog.
                if(statusCode==410) {
                    hideProgressDialog();
                    try {
                        // Reading the error body can throw IOException and parsing can throw
                        // JSONException. Either one is caught below and only printed, so no dialog
                        // appears, although the progress dialog is already hidden.
                        final JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
                        dialog.setTitle("New App");
                        dialog.setMessage(jsonObject.getString("termination_description_short"));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "App Store", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // If a key is missing, or no app can open the URL, the tap
                                    // does nothing.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("android_app_url"))));
                                } catch (ActivityNotFoundException | JSONException e) {}
                            }
                        });
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Learn More", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("more_information_url")));
                                    startActivity(browserIntent);
                                } catch (JSONException e) {}
                            }
                        });
                        dialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    handleStartOrderNetworkFailure(location, cacheLocation);
                }
            }

            @Override
            public void onOfflineMode(int statusCode, Response<DryvAddress> response) {
                handleStartOrderNetworkFailure(location, cacheLocation);
            }

            @Override
            public void onError(Call<DryvAddress> call, Throwable t) {
                handleStartOrderNetworkFailure(location, cacheLocation);
            }
        };

        final DryvAddress address = location.address;

        QueryForAddressCall addressCall;

        // If the user has an exact address (placeId)...
        if(location.address.placeIds!=null && location.address.placeIds.size()>0) {
            // Only the first place id is sent when several are present.
            addressCall = new QueryForAddressCall(location.address.placeIds.get(0).placeId, responseDelegate);
        }
        // otherwise, query by the individual address fields...
        else {
            addressCall = new QueryForAddressCall(address.address, address.city, address.state, address.zip, responseDelegate);
        }

        addressCall.enqueue();
    }

    /**
     * Gets or creates a residential location for the current user from the already resolved
     * address, and then launches the order.
     */
    private void searchForLocation(final DryvAddress address, final boolean cacheLocation) {

        User user = CoreApplication.get(getContext()).getCurrentUser();
        // A failure offers to start over from the resolved address.
        final SearchableLocation retryLocation = new SearchableLocation(address, DryvLocationType.DRYVLocationTypeResidential);

        GetOrCreateLocationCall call = new GetOrCreateLocationCall(user, "RESIDENTIAL", address, "", new ResponseDelegate<UserLocation>() {
            @Override
            public void onSuccess(int statusCode, retrofit2.Response<UserLocation> locationResponse) {
                // Ignores a late response once the fragment is detached.
                if(!isAdded()) return;

                hideProgressDialog();

                SearchableLocation searchableLocation =  locationResponse.body().location;
                // The server's location takes the resolved address, replacing whatever address it
                // came with.
                searchableLocation.address = address;

                // The location is saved only when the chain was started with caching, which means
                // from the saved location rather than from a fresh pick.
                if(cacheLocation) {
                    UserUtils.saveLocation(searchableLocation);
                }

                launchNewOrderActivity(searchableLocation);
            }

            @Override
            public void onFailure(int statusCode, retrofit2.Response<UserLocation> response) {
                // Handles 410 in the same way as searchForAddress: a dialog built from the error
                // body, with links to the app URL and the information URL.
                if(statusCode==410) {
                    try {
                        hideProgressDialog();
                        final JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
                        dialog.setTitle("New App");
                        dialog.setMessage(jsonObject.getString("termination_description_short"));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "App Store", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("android_app_url"))));
                                } catch (ActivityNotFoundException | JSONException e) {}
                            }
                        });
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Learn More", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("more_information_url")));
                                    startActivity(browserIntent);
                                } catch (JSONException e) {}
                            }
                        });
                        dialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    handleStartOrderNetworkFailure(retryLocation, cacheLocation);
                }
            }

            @Override
            public void onOfflineMode(int statusCode, retrofit2.Response<UserLocation> response) {
                handleStartOrderNetworkFailure(retryLocation, cacheLocation);
            }

            @Override
            public void onError(Call<UserLocation> call, Throwable t) {
                handleStartOrderNetworkFailure(retryLocation, cacheLocation);
            }
        });
        call.enqueue();
    }
}
