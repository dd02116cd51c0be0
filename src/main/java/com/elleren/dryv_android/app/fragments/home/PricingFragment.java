/*
 * Shows prices for the user's saved or picked location in tabbed lists, one page per tab title.
 * Once the view exists it requests product categories for the location's address id, and the
 * nested pager adapter then either fills its pages or hides the pager behind a no-service panel.
 * That panel's button sends a subscription request with the location's address and the current
 * user's email. onPlacePicked resolves a place id to an address, replaces the location, retitles
 * the toolbar and refetches. The adapter keeps a back-reference to this fragment to read its
 * categories and views, and onDestroy clears it so later updates do nothing.
 */
package com.elleren.dryv_android.app.fragments.home;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.location.places.Place;
import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.activity.DryvActivity;
import com.elleren.dryv_android.app.activity.HomeActivity;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.enums.DryvLocationType;
import com.elleren.dryv_android_core.app.models.product.ProductCategory;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.address.QueryForAddressCall;
import com.elleren.dryv_android_core.app.services.calls.login.NoServiceSubscriptionCall;
import com.elleren.dryv_android_core.app.services.calls.login.ProductsCall;
import com.elleren.dryv_android_core.app.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class PricingFragment extends BaseFragment implements BackDelegate {
	private PricingFragmentPagerAdapter mFragmentPagerAdapter;
	private ViewPager viewPager;
	private FrameLayout noServiceContainer;
	private Button noServiceButton;
	/**
	 * Starts as the saved location from onCreate and may be null, in which case no fetch is made.
	 * onPlacePicked replaces it, and its address id drives the products call while its address
	 * text becomes the toolbar title.
	 */
	private SearchableLocation location;
	/**
	 * Starts empty and is replaced by the response body. The adapter maps index 0 to the laundry
	 * tab, 1 to dry clean and 2 to wash and fold.
	 */
	private List<ProductCategory> productCategories;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		location = UserUtils.getSavedLocation();
		productCategories = new ArrayList<>();
		// Built once per fragment instance, so each new view from onCreateView attaches this same
		// adapter to its new ViewPager. The child fragment manager makes the list pages children
		// of this fragment. The constructor reads resources through getContext(), which is
		// available by onCreate.
		mFragmentPagerAdapter = new PricingFragmentPagerAdapter(getChildFragmentManager(), this);
	}

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View layout = inflater.inflate(R.layout.fragment_pricing, container, false);

		noServiceContainer = (FrameLayout) layout.findViewById(R.id.no_service_container);
		noServiceButton = (Button) layout.findViewById(R.id.no_service_button);
		noServiceButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The button is only reachable while updateFragments shows the no-service panel.
				subscribeForUpdates();
			}
		});

		viewPager = (ViewPager) layout.findViewById(R.id.pricing_view_pager);
		viewPager.setAdapter(mFragmentPagerAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override public void onPageSelected(int position) {

			}

			@Override public void onPageScrollStateChanged(int state) {

			}
		});

		TabLayout tabLayout = (TabLayout) layout.findViewById(R.id.pricing_fragment_tabs);
		// Tab labels come from the adapter's getPageTitle.
		tabLayout.setupWithViewPager(viewPager);

		((HomeActivity) getActivity()).setToolbarElevation(0);

		// Uses the location loaded in onCreate, so the title is set before any fetch finishes.
		updateTitle();

		return layout;
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fetched once the view exists, so a failure can anchor its retry snackbar to it.
		fetchProductCategories();
	}

	/**
	 * Sends location.address and the current user's email. The panel that calls this only shows
	 * after a products fetch succeeded, and that fetch runs only when location is set.
	 */
	private void subscribeForUpdates() {
		User user = CoreApplication.get(getActivity()).getCurrentUser();

		showProgressDialog(getString(R.string.sending));
		NoServiceSubscriptionCall call = new NoServiceSubscriptionCall(location.address, user.email, new ResponseDelegate<Void>() {
			@Override public void onSuccess(int responseStatusCode, Response<Void> response) {
				// The other three outcomes all go to the same failure handler.
				handleSubscribeSuccess();
			}

			@Override public void onFailure(int responseStatusCode, Response<Void> response) {
				handleSubscribeFailure();
			}

			@Override public void onOfflineMode(int responseStatusCode, Response<Void> response) {
				handleSubscribeFailure();
			}

			@Override public void onError(Call<Void> call, Throwable t) {
				handleSubscribeFailure();
			}
		});
		call.enqueue();
	}

	private void handleSubscribeSuccess() {
		// The response can arrive after the fragment is detached, and getContext() or getString()
		// would then fail, so the result is dropped.
		if(!isAdded()) return;
		hideProgressDialog();
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.success)
				.setMessage(R.string.request_service_success_message)
				.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.show();
	}

	private void handleSubscribeFailure() {
		if(!isAdded()) return;
		hideProgressDialog();
		// The retry button repeats the whole request, including a new progress dialog.
		DisplayUtils.showErrorDialog(getContext(), getString(R.string.error), getString(R.string.no_service_failure_message),
				new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialogInterface, int i) {
						subscribeForUpdates();
					}
				});
	}

	private void fetchProductCategories() {
		// With no location there is nothing to ask for. The snackbar's retry comes back here and
		// fails the same way unless onPlacePicked has set a location in the meantime.
		if(location == null) {
			showErrorSnackbar();
		}
		else {
			// Each of the four callbacks dismisses this dialog before doing anything else, so it
			// never outlives the request.
			final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.fetching_pricing));
			ProductsCall call = new ProductsCall(String.valueOf(location.address.id), new ResponseDelegate<List<ProductCategory>>() {
				@Override public void onSuccess(int responseStatusCode, Response<List<ProductCategory>> response) {
					progressDialog.dismiss();
					Timber.d("Got Product Categories for Pricing List");
					productCategories = response.body();
					// Toggles the pager or the no-service panel and pushes data into pages already
					// created. Pages created later read productCategories in getItem.
					mFragmentPagerAdapter.updateFragments(productCategories);
				}

				@Override public void onFailure(int responseStatusCode, Response<List<ProductCategory>> response) {
					progressDialog.dismiss();
					handlePricingFetchFailure();
				}

				@Override public void onOfflineMode(int responseStatusCode, Response<List<ProductCategory>> response) {
					progressDialog.dismiss();
					handlePricingFetchFailure();
				}

				@Override public void onError(Call<List<ProductCategory>> call, Throwable t) {
					progressDialog.dismiss();
					handlePricingFetchFailure();
				}
			});
			call.enqueue();
		}
	}

	private void showErrorSnackbar() {
		// With no view there is no anchor, so the snackbar is silently skipped.
		if(getView() != null) {
			final Snackbar failureSnackbar = Snackbar.make(getView().findViewById(R.id.pricing_fragment), R.string.pricing_fetch_failure, Snackbar.LENGTH_LONG);
			failureSnackbar.setAction(R.string.retry_snackbar_button, new View.OnClickListener() {
				@Override public void onClick(View view) {
					failureSnackbar.dismiss();
					fetchProductCategories();
				}
			});
			failureSnackbar.show();
		}
	}

	private void handlePricingFetchFailure() {
		showErrorSnackbar();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void updateTitle() {
		// Shows the address text when one is known, otherwise the fixed pricing title.
		if(location != null && location.address != null) {
			((DryvActivity) getActivity()).setToolbarTitle(location.address.address);
		}
		else {
			((HomeActivity)getActivity()).setToolbarTitle(R.string.title_pricing);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the back-reference makes updateFragments a no-op if a products response arrives
		// after destruction.
		mFragmentPagerAdapter.destroy();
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
	 * A null place is ignored. On success the resolved address becomes a residential location,
	 * then the title and prices refresh. Every retry path calls this again with the same place.
	 */
	public void onPlacePicked(final Place place) {
		if(place != null) {
			final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.fetching_pricing));
			QueryForAddressCall call = new QueryForAddressCall(place.getId(), new ResponseDelegate<DryvAddress>() {
				@Override public void onSuccess(int responseStatusCode, Response<DryvAddress> response) {
					progressDialog.dismiss();
					location = new SearchableLocation(response.body(), DryvLocationType.DRYVLocationTypeResidential);
					updateTitle();
					fetchProductCategories();
				}

				@Override public void onFailure(int responseStatusCode, Response<DryvAddress> response) {
					progressDialog.dismiss();
					// A 400 status gets an indefinite snackbar with the improper-address message
					// that stays until retry is tapped. Other statuses, or a 400 with no view, go
					// to the generic error snackbar, which also does nothing without a view.
					if(responseStatusCode == 400 && getView() != null) {
						final Snackbar incorrectAddressSnackbar = Snackbar.make(getView().findViewById(R.id.pricing_fragment),
								R.string.pricing_fetch_failure_improper_address, Snackbar.LENGTH_INDEFINITE);
						incorrectAddressSnackbar.setAction(R.string.retry_snackbar_button, new View.OnClickListener() {
							@Override public void onClick(View view) {
								incorrectAddressSnackbar.dismiss();
								onPlacePicked(place);
							}
						});
						incorrectAddressSnackbar.show();
					}
					else {
						showPlaceUpdateFetchError(place);
					}
				}

				@Override public void onOfflineMode(int responseStatusCode, Response<DryvAddress> response) {
					progressDialog.dismiss();
					showPlaceUpdateFetchError(place);
				}

				@Override public void onError(Call<DryvAddress> call, Throwable t) {
					progressDialog.dismiss();
					showPlaceUpdateFetchError(place);
				}
			});
			call.enqueue();
		}
	}

	private void showPlaceUpdateFetchError(final Place place) {
		if(getView() != null) {
			final Snackbar failureSnackbar = Snackbar.make(getView().findViewById(R.id.pricing_fragment), R.string.pricing_fetch_failure, Snackbar.LENGTH_LONG);
			failureSnackbar.setAction(R.string.retry_snackbar_button, new View.OnClickListener() {
				@Override public void onClick(View view) {
					failureSnackbar.dismiss();
					onPlacePicked(place);
				}
			});
			failureSnackbar.show();
		}
	}

	//////////////////// Fragment Adapter ////////////////////
	private static final class PricingFragmentPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Back-reference to the owning fragment, set to null by destroy().
		 */
		PricingFragment fragment;
		/**
		 * Cache of page instances indexed by tab position, so getItem returns the same
		 * PricingListFragment each time and updateFragments can reach it.
		 */
		private PricingListFragment[] listFragments;
		String[] mTabs;
		private static final int POSITION_WASH_FOLD = 0;
		private static final int POSITION_LAUNDRY = 1;
		private static final int POSITION_DRY_CLEAN = 2;

		public PricingFragmentPagerAdapter(FragmentManager fm, PricingFragment fragment) {
			super(fm);
			this.fragment = fragment;
			this.listFragments = new PricingListFragment[3];
			// The length of this string array sets the page count.
			mTabs = fragment.getContext().getResources().getStringArray(R.array.pricing_fragment_titles);
		}

		@Override
		public Fragment getItem(int position) {
			PricingListFragment newFragment;
			// The pager calls getItem when it needs an instance for a position. After the first
			// call the cached page is returned and its arguments are not rebuilt.
			if (listFragments[position] == null) {
				newFragment = new PricingListFragment();
				Bundle bundle = new Bundle();
				// Arguments get a category only when exactly three were fetched. Otherwise the
				// bundle stays empty, the page reads a null category and shows zero rows.
				if(fragment.productCategories != null && fragment.productCategories.size() == 3) {
					switch (position) {
						case POSITION_LAUNDRY:
							bundle.putParcelable(PricingListFragment.PRODUCT_KEY, fragment.productCategories.get(0));
							break;
						case POSITION_DRY_CLEAN:
							bundle.putParcelable(PricingListFragment.PRODUCT_KEY, fragment.productCategories.get(1));
							break;
						case POSITION_WASH_FOLD:
							bundle.putParcelable(PricingListFragment.PRODUCT_KEY, fragment.productCategories.get(2));
							break;
					}
				}
				newFragment.setArguments(bundle);
				listFragments[position] = newFragment;
			} else {
				newFragment = listFragments[position];
			}
			return newFragment;
		}

		private void updateFragments(List<ProductCategory> productCategories) {
			if(fragment != null) {
				// Fewer than three categories, including an empty list, hides the pager with
				// INVISIBLE, which keeps its layout space, and shows the no-service panel.
				if (productCategories.size() < 3) {
					fragment.viewPager.setVisibility(View.INVISIBLE);
					fragment.noServiceContainer.setVisibility(View.VISIBLE);
				} else {
					fragment.viewPager.setVisibility(View.VISIBLE);
					fragment.noServiceContainer.setVisibility(View.GONE);
					// Only pages already in the cache are updated here, with the same index
					// mapping as getItem.
					if (listFragments[POSITION_WASH_FOLD] != null) {
						listFragments[POSITION_WASH_FOLD].updateData(productCategories.get(2));
					}
					if(listFragments[POSITION_LAUNDRY] != null) {
						listFragments[POSITION_LAUNDRY].updateData(productCategories.get(0));
					}
					if(listFragments[POSITION_DRY_CLEAN] != null) {
						listFragments[POSITION_DRY_CLEAN].updateData(productCategories.get(1));
					}
				}
			}
		}

		@Override
		public int getCount() {
			// Zero pages when there are no tab titles.
			return mTabs != null ? mTabs.length : 0;
		}

		public CharSequence getPageTitle(int position) {
			int count = getCount();
			// Positions past the title count get a null title.
			return (count > 0 && position < count) ? mTabs[position] : null;
		}

		private void destroy() {
			this.fragment = null;
		}
	}
}
