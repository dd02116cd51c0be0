/*
 * Shows the account settings screen as a vertical list of labels from the settings_names string
 * array, and turns taps on those labels into navigation. The fragment and its adapter each load
 * the same array, so a row's position indexes both, and the click handler matches the label text
 * to decide where to go. onCreate must run before onCreateView, because the adapter is built
 * there. The host activity is cast to HomeActivity for toolbar changes, so the fragment only works
 * inside that activity.
 */
package com.elleren.dryv_android.app.fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elleren.dryv_android.app.MainActivity;
import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.activity.BillingDetailsActivity;
import com.elleren.dryv_android.app.activity.HomeActivity;
import com.elleren.dryv_android.app.activity.PromoShareActivity;
import com.elleren.dryv_android.app.activity.SupportActivity;
import com.elleren.dryv_android.app.activity.UpdateAccountInfoActivity;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android.app.utilities.ItemClickSupport;
import com.elleren.dryv_android_core.app.CoreApplication;

public class AccountFragment extends BaseFragment implements BackDelegate {

    private RecyclerView recyclerView;
    /**
     * Labels read in onCreate, used only by the click handler to turn a tapped position back into
     * its label.
     */
    private String[] settings;
    private SettingsRecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter constructor calls fragment.getContext(), so this must run after the fragment
        // is attached, which onCreate guarantees.
        this.adapter = new SettingsRecyclerViewAdapter(this);
        this.settings = getContext().getResources().getStringArray(R.array.settings_names);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_account, container, false);
        this.recyclerView = layout.findViewById(R.id.account_recyclerview);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext()));
        this.recyclerView.setAdapter(this.adapter);


        // Clicks are attached to the RecyclerView itself rather than to each holder, so the
        // handler gets only a position and looks up the label in settings.
        ItemClickSupport.addTo(this.recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Matches on the exact English label text. If a translated or renamed entry in
                // settings_names differs from these literals, the tap reaches default and does
                // nothing.
                switch (settings[position]) {
                    // Each screen-opening case builds an explicit intent and starts it with the
                    // anim_in/anim_out transition pair.
                    case "Your Billing Info":
                        Intent billingIntent = new Intent(AccountFragment.this.getContext(), BillingDetailsActivity.class);
                        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(AccountFragment.this.getContext(), R.anim.anim_in, R.anim.anim_out);
                        ContextCompat.startActivity(AccountFragment.this.getContext(), billingIntent, optionsCompat.toBundle());
                        break;
                    case "Update Account Info":
                        Intent updateAccountIntent = new Intent(AccountFragment.this.getContext(), UpdateAccountInfoActivity.class);
                        ActivityOptionsCompat updateOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(AccountFragment.this.getContext(), R.anim.anim_in, R.anim.anim_out);
                        ContextCompat.startActivity(AccountFragment.this.getContext(), updateAccountIntent, updateOptionsCompat.toBundle());
                        break;
                    case "Support":
                        Intent supportIntent = new Intent(AccountFragment.this.getContext(), SupportActivity.class);
                        ActivityOptionsCompat supportOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(AccountFragment.this.getContext(), R.anim.anim_in, R.anim.anim_out);
                        ContextCompat.startActivity(AccountFragment.this.getContext(), supportIntent, supportOptionsCompat.toBundle());
                        break;
                    case "Get Free Cleaning":
                        Intent promoIntent = new Intent(AccountFragment.this.getContext(), PromoShareActivity.class);
                        ActivityOptionsCompat promoOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(AccountFragment.this.getContext(), R.anim.anim_in, R.anim.anim_out);
                        ContextCompat.startActivity(AccountFragment.this.getContext(), promoIntent, promoOptionsCompat.toBundle());
                        break;
                    case "Terms & Conditions":
                        // Terms and privacy pages are not activities: a path is appended to a base
                        // address and the URL is passed to DisplayUtils.
                        DisplayUtils.openChromeCustomTab(AccountFragment.this.getActivity(), String.format("%s/terms/", "https://laundry-service.example"));
                        break;
                    case "Privacy Policy":
                        DisplayUtils.openChromeCustomTab(AccountFragment.this.getActivity(), String.format("%s/privacy/", "https://laundry-service.example"));
                        break;
                    case "Logout":
                        // Logout clears the session first, then finishes the current activity and
                        // starts MainActivity with the reversed anim_in_back/anim_out_back
                        // transition. The context is still read after finish(), because the
                        // fragment stays attached until the activity is torn down.
                        CoreApplication.get(getActivity()).logoutUser();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(AccountFragment.this.getContext(), R.anim.anim_in_back, R.anim.anim_out_back);
                        getActivity().finish();
                        ContextCompat.startActivity(AccountFragment.this.getContext(), intent, options.toBundle());
                        break;
                    default:
                        break;
                }
            }
        });

        ((HomeActivity)this.getActivity()).setToolbarElevation(4.0f);

        return layout;
    }

    @Override
    public void onResume() {
        // The title is set on every resume, not just once, so it is restored when this fragment
        // becomes visible again.
        super.onResume();
        ((HomeActivity)this.getActivity()).setToolbarTitle(R.string.you_account_info_toolbar_title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adapter != null) {
            // Drops the adapter's back-reference to this fragment. The null check only guards
            // against onCreate not having run.
            this.adapter.destroy();
        }
    }

    @Override
    public boolean isModalFragment() {
        // Always false, so this fragment is never treated as modal.
        return false;
    }

    @Override
    public boolean onBackButtonPressed() {
        // Always returns false; nothing on this screen intercepts the back button.
        return false;
    }

    /**
     * Caches the row's setting_title TextView so binding doesn't search the view tree each time.
     */
    public static class SettingsItemViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView settingName;

        public SettingsItemViewHolder(View view) {
            super(view);
            this.view = view;
            this.settingName = view.findViewById(R.id.setting_title);
        }
    }

    /**
     * Static, so it holds no hidden link to the fragment. The explicit fragment field is the only
     * link, and destroy() clears it.
     */
    private static final class SettingsRecyclerViewAdapter extends RecyclerView.Adapter<SettingsItemViewHolder> {

        AccountFragment fragment;
        String[] settingNames;

        public SettingsRecyclerViewAdapter(AccountFragment fragment) {
            this.fragment = fragment;
            // This is the same resource array the fragment reads, which keeps adapter positions
            // and click-handler positions in step. For example, position 2 names the same label in
            // both.
            this.settingNames = fragment.getContext().getResources().getStringArray(R.array.settings_names);
        }

        @Override
        public SettingsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_account_setting, parent, false);
            return new SettingsItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SettingsItemViewHolder holder, int position) {
            // The position is assumed to be within settingNames, which getItemCount ensures by
            // reporting that array's length.
            holder.settingName.setText(this.settingNames[position]);
        }

        @Override
        public int getItemCount() {
            // An empty array yields an empty list, so no clicks can reach the handler.
            return this.settingNames.length;
        }

        public void destroy() {
            this.fragment = null;
        }
    }

}
