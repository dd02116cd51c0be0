/*
 * Shows the current user's saved credit cards in a swipeable list, lets the user add one through a
 * dialog, and lets them delete one from a row's delete button. onCreate wires up the toolbar and
 * list, then fetchUserCreditCards loads the cards from the server into creditCards, which the
 * inner adapter reads directly for both count and binding. A new card comes back from
 * AddCreditCardDialogFragment through onCreditCardSaved. A deletion calls the server first and
 * removes the row only when that call succeeds. Every network call shows a progress dialog that
 * its callbacks hide, and each failure opens an error dialog whose button retries the same call.
 */
package com.elleren.dryv_android.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.fragments.dialog.AddCreditCardDialogFragment;
import com.elleren.dryv_android.app.interfaces.OnCreditCardSavedListener;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.payment.DryvCreditCard;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.payment.DeleteCreditCardCall;
import com.elleren.dryv_android_core.app.services.calls.payment.GetUserCreditCardsCall;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements OnCreditCardSavedListener so the add-card dialog can hand a saved card back to this
 * screen.
 */
public class BillingDetailsActivity extends DryvActivity implements OnCreditCardSavedListener {
    private static final String TAG = BillingDetailsActivity.class.getSimpleName();
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView creditCardRecyclerView;
    private CreditCardRecyclerViewAdapter adapter;
    /**
     * Backing list for the adapter. fetchUserCreditCards replaces it outright with the response
     * body, so the adapter must always read it through the activity and never keep its own
     * reference.
     */
    private List<DryvCreditCard> creditCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_details);
        // Starts empty so the adapter reports zero rows until the first fetch returns.
        this.creditCards = new ArrayList<>();
        this.toolbar = findViewById(R.id.billing_details_toolbar);
        this.appBarLayout = findViewById(R.id.billing_details_app_bar_layout);
        this.coordinatorLayout = findViewById(R.id.home_coordinator_layout);
        setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.billing_details_title);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // On KitKat only, the toolbar fits the system windows.
            this.toolbar.setFitsSystemWindows(true);
        }
        this.creditCardRecyclerView = findViewById(R.id.credit_cards_recyclerview);
        this.creditCardRecyclerView.addItemDecoration(new DividerItemDecoration(this.creditCardRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        this.creditCardRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new CreditCardRecyclerViewAdapter();
        this.creditCardRecyclerView.setAdapter(this.adapter);
        Button addCreditCardButton = findViewById(R.id.add_credit_card_button);
        addCreditCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingDetailsActivity.this.showAddCreditCardDialog();
            }
        });
        // Runs last because the success callback notifies the adapter, which must already exist.
        this.fetchUserCreditCards();
    }

    /**
     * Sends the current user's numeric id as a string. Failure, offline mode and transport errors
     * all take the same failure route.
     */
    public void fetchUserCreditCards() {
        this.showProgressDialog(this.getString(R.string.fetching_credit_cards));
        User user = CoreApplication.get(this).getCurrentUser();
        GetUserCreditCardsCall call = new GetUserCreditCardsCall(String.valueOf(user.id), new ResponseDelegate<List<DryvCreditCard>>() {
            @Override
            public void onSuccess(int code, Response<List<DryvCreditCard>> response) {
                BillingDetailsActivity.this.hideProgressDialog();
                // Swaps in the new list reference instead of copying into the old one. Because the
                // adapter reads through the activity, notifyDataSetChanged is enough to show it.
                BillingDetailsActivity.this.creditCards = response.body();
                BillingDetailsActivity.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, Response<List<DryvCreditCard>> response) {
                BillingDetailsActivity.this.handleFetchCreditCardFailure();
            }

            @Override
            public void onOfflineMode(int code, Response<List<DryvCreditCard>> response) {
                BillingDetailsActivity.this.handleFetchCreditCardFailure();
            }

            @Override
            public void onError(Call<List<DryvCreditCard>> call, Throwable t) {
                BillingDetailsActivity.this.handleFetchCreditCardFailure();
            }
        });
        call.enqueue();
    }

    /**
     * Hides the progress dialog before showing the error. The error dialog's button calls
     * fetchUserCreditCards again, which shows a fresh progress dialog, so retries can repeat until
     * a fetch succeeds.
     */
    private void handleFetchCreditCardFailure() {
        this.hideProgressDialog();
        DisplayUtils.showErrorDialog(this, this.getString(R.string.error_fetching_credit_cards), this.getString(R.string.error_fetching_credit_cards_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                BillingDetailsActivity.this.fetchUserCreditCards();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any dialog already tagged "dialog" is removed in the same transaction, so repeated taps on
     * the add button leave a single dialog. The transaction goes on the back stack before the new
     * dialog is shown with that tag.
     */
    private void showAddCreditCardDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Create and show the dialog.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newFragment = new AddCreditCardDialogFragment();
        newFragment.show(ft, "dialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, and it closes the screen through finish so the back
        // animation plays. Every item is reported as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Takes the holder along with the card so that, on success, the row can be located by its
     * current adapter position.
     */
    private void deleteCreditCard(CreditCardRecyclerViewAdapter.CreditCardViewHolder holder, DryvCreditCard creditCard) {
        this.showProgressDialog(this.getString(R.string.deleting_card));
        User user = CoreApplication.get(this).getCurrentUser();
        DeleteCreditCardCall call = new DeleteCreditCardCall(String.valueOf(user.id), String.valueOf(creditCard.id), new ResponseDelegate<Void>() {
            @Override
            public void onSuccess(int code, Response<Void> response) {
                BillingDetailsActivity.this.hideProgressDialog();

                // The position is read when the response arrives, not when delete was tapped. The
                // row's swipe layout is dropped from the swipe manager, the card is removed, and
                // the rows after it are rebound. For example, removing position 1 of 4 leaves 3
                // cards and rebinds 3 - 1 = 2 rows. Finally, every open swipe row is closed.
                int position = holder.getAdapterPosition();
                adapter.mItemManger.removeShownLayouts(holder.swipeLayout);
                creditCards.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, creditCards.size() - position);
                adapter.mItemManger.closeAllItems();
            }

            @Override
            public void onFailure(int code, Response<Void> response) {
                BillingDetailsActivity.this.handleDeleteCreditCardFailure(holder, creditCard);
            }

            @Override
            public void onOfflineMode(int code, Response<Void> response) {
                BillingDetailsActivity.this.handleDeleteCreditCardFailure(holder, creditCard);
            }

            @Override
            public void onError(Call<Void> call, Throwable t) {
                BillingDetailsActivity.this.handleDeleteCreditCardFailure(holder, creditCard);
            }
        });
        call.enqueue();
    }

    /**
     * The message depends on the list size at failure time. With one card left, the failure is
     * explained as the default card being undeletable; otherwise a generic delete error is shown.
     * The dialog button retries the same delete with the same holder and card.
     */
    private void handleDeleteCreditCardFailure(final CreditCardRecyclerViewAdapter.CreditCardViewHolder holder, final DryvCreditCard creditCard) {
        this.hideProgressDialog();

        String message;
        if (this.creditCards.size() == 1) {
            message = this.getString(R.string.cannot_delete_default_card);
        } else {
            message = this.getString(R.string.error_deleting_card);
        }
        DisplayUtils.showErrorDialog(this, "Error Deleting Card", message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                BillingDetailsActivity.this.deleteCreditCard(holder, creditCard);
            }
        });
    }

    //region OnCreditCardSavedListener implementation
    @Override
    public void onCreditCardSaved(DryvCreditCard creditCard) {
        // Appends the saved card so it shows right away, then refetches. The fetch result replaces
        // the whole list, including this appended card.
        this.creditCards.add(creditCard);
        this.adapter.notifyDataSetChanged();
        this.fetchUserCreditCards();
    }
    //endregion

    @Override
    public void onCanceled() {

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the back animation applies on every path that closes the
        // screen, including the up arrow.
        overridePendingTransition(R.anim.anim_in_back, R.anim.anim_out_back);
    }

    /**
     * Holds no data of its own and reads the activity's creditCards on every call, so that field
     * must be updated before the adapter is notified. The inherited item manager tracks which
     * swipe rows are open.
     */
    class CreditCardRecyclerViewAdapter extends RecyclerSwipeAdapter<CreditCardRecyclerViewAdapter.CreditCardViewHolder> {
        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same swipe view id, the same one the holder looks up.
            return R.id.swipe;
        }

        @Override
        public CreditCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_credit_card, parent, false);
            return new CreditCardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CreditCardViewHolder holder, int position) {
            final DryvCreditCard creditCard = BillingDetailsActivity.this.creditCards.get(position);
            holder.nameTextView.setText(creditCard.type);
            // GONE collapses the label's space on cards that are not the default.
            holder.defaultTextView.setVisibility(creditCard.isDefault() ? View.VISIBLE : View.GONE);
            holder.creditCardDigitsTextView.setText(BillingDetailsActivity.this.getString(R.string.credit_card_last_for, creditCard.last4));
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card is looked up by the holder's adapter position at tap time instead
                    // of using the captured creditCard, since rows shift after deletions.
                    BillingDetailsActivity.this.deleteCreditCard(holder,BillingDetailsActivity.this.creditCards.get(holder.getAdapterPosition()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return BillingDetailsActivity.this.creditCards.size();
        }

        class CreditCardViewHolder extends RecyclerView.ViewHolder {
            final View view;
            final TextView nameTextView;
            final TextView creditCardDigitsTextView;
            final TextView defaultTextView;
            final Button deleteButton;
            final SwipeLayout swipeLayout;

            public CreditCardViewHolder(View itemView) {
                super(itemView);
                this.view = itemView;
                this.nameTextView = itemView.findViewById(R.id.credit_card_name);
                this.creditCardDigitsTextView = itemView.findViewById(R.id.credit_card_number_mask);
                this.defaultTextView = itemView.findViewById(R.id.default_text_view);
                this.deleteButton = itemView.findViewById(R.id.delete);
                this.swipeLayout = itemView.findViewById(R.id.swipe);
            }
        }
    }
}
