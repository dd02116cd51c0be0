/*
 * Shows one product category as a list of product names and prices. The category comes from the
 * fragment arguments on first creation or from saved state after recreation, and it is saved again
 * in onSaveInstanceState. updateData swaps in a new category and refreshes the list in place. The
 * inner adapter reads rows from the category's flattened clothing list.
 */
package com.elleren.dryv_android.app.fragments.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android_core.app.models.product.ClothingProduct;
import com.elleren.dryv_android_core.app.models.product.ProductCategory;

import java.util.Locale;

public class PricingListFragment extends BaseFragment implements BackDelegate {
	private RecyclerView mRecyclerView;
	public static final String PRODUCT_KEY = "product_category";
	private PricingListAdapter adapter;
	public ProductCategory productCategory;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments, so a category pushed later by updateData survives
		// recreation. The arguments may hold no category, leaving this null.
		if(savedInstanceState != null) {
			productCategory = savedInstanceState.getParcelable(PRODUCT_KEY);
		}
		else {
			productCategory = getArguments().getParcelable(PRODUCT_KEY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(PRODUCT_KEY, productCategory);
		super.onSaveInstanceState(outState);
	}

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A new adapter is made for each view, starting from the current category.
		adapter = new PricingListAdapter(productCategory);

		View layout = inflater.inflate(R.layout.fragment_pricing_list, container, false);
		mRecyclerView = (RecyclerView) layout.findViewById(R.id.home_recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
		mRecyclerView.setAdapter(adapter);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackButtonPressed() {
		return false;
	}

	/**
	 * Uses the adapter assigned in onCreateView, so the view must have been created at least once
	 * before this is called.
	 */
	public void updateData(ProductCategory productCategory) {
		this.productCategory = productCategory;
		adapter.productCategory = productCategory;
		adapter.notifyDataSetChanged();
	}

	private final class PricingListAdapter extends RecyclerView.Adapter<PricingItemViewHolder> {
		private ProductCategory productCategory;

		public PricingListAdapter(ProductCategory productCategory) {
			this.productCategory = productCategory;
		}

		@Override
		public PricingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.cell_price_item, parent, false);
			return new PricingItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(PricingItemViewHolder holder, int position) {
			// The row position indexes straight into the flattened list, which getItemCount also
			// sizes.
			ClothingProduct product = productCategory.getFlatClothingList().get(position);
			holder.productName.setText(product.name);
			// Divides the amount by 100 before formatting. For example, 1250 becomes 12.5 and
			// shows as "$12.50". Locale.US keeps the dot as the decimal separator.
			float price = (float)product.amount / 100;
			holder.price.setText(String.format(Locale.US, "$%.2f", price));
		}

		@Override
		public int getItemCount() {
			// A null category or null subcategories gives zero rows, so onBindViewHolder is never
			// reached for them.
			return productCategory != null && productCategory.subcategories != null
					? productCategory.getFlatClothingList().size()
					: 0;
		}
	}

	public static class PricingItemViewHolder extends RecyclerView.ViewHolder {
		public final View view;
		public final TextView productName;
		public final TextView price;

		public PricingItemViewHolder(View view) {
			super(view);
			this.view = view;
			productName = (TextView) view.findViewById(R.id.product_name);
			price = (TextView) view.findViewById(R.id.product_price);
		}
	}

}
