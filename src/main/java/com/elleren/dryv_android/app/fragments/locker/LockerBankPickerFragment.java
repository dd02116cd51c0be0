/*
 * Shows a list of locker banks passed in through fragment arguments. When a bank is tapped, it
 * pushes a LockerPickerFragment holding that bank's lockers through the host activity's
 * navigation. newInstance stores the list in a Bundle, and onCreate reads it back into
 * lockerBanks, which both the click listener and the inner adapter read. The host activity must
 * implement NavigationDelegate and extend DryvActivity, because onCreateView casts it to both.
 */
package com.elleren.dryv_android.app.fragments.locker;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.activity.DryvActivity;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.interfaces.NavigationDelegate;
import com.elleren.dryv_android.app.utilities.ItemClickSupport;
import com.elleren.dryv_android_core.app.models.Locker;
import com.elleren.dryv_android_core.app.models.LockerBank;

import java.util.ArrayList;

public class LockerBankPickerFragment extends BaseFragment implements BackDelegate  {

    private RecyclerView recyclerView;

    private ArrayList<LockerBank> lockerBanks;

    public static final String LOCKER_BANKS_ARG_KEY = "locker_banks";

    /**
     * The banks go into the arguments Bundle rather than straight into a field, so the system can
     * rebuild the fragment with the same data after recreating it.
     */
    public static LockerBankPickerFragment newInstance(ArrayList<LockerBank> lockerBanks) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(LOCKER_BANKS_ARG_KEY, lockerBanks);
        LockerBankPickerFragment fragment = new LockerBankPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        // lockerBanks is left null if the argument is absent; getItemCount treats that as an empty
        // list.
        lockerBanks = bundle.getParcelableArrayList(LOCKER_BANKS_ARG_KEY);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_locker_list, container, false);

        recyclerView = (RecyclerView) layout.findViewById(R.id.locker_list_recyclerview);
        LockerBankRecyclerViewAdapter adapter = new LockerBankRecyclerViewAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // ItemClickSupport supplies row taps, which RecyclerView does not offer on its own.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Accepts only valid indices: with 3 banks, positions 0 to 2 pass, while -1 or 3
                // are ignored.
                if (position >= 0 && lockerBanks.size() > position) {
                    // Wraps the bank's lockers in a new ArrayList, the type that
                    // LockerPickerFragment.newInstance takes.
                    ArrayList<Locker> selectedLockers = new ArrayList<Locker>(lockerBanks.get(position).lockers);
                    ((NavigationDelegate) getActivity()).navigateToFragment(LockerPickerFragment.newInstance(selectedLockers), true);
                }
            }
        });

        ((DryvActivity)getActivity()).setToolbarTitle(R.string.select_a_locker_bank);

        return layout;
    }

    @Override
    public String getToolbarTitle() {
        // Returns the same string resource that onCreateView sets on the activity toolbar.
        return getString(R.string.select_a_locker_bank);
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
     * Builds one row per bank, showing its name, and reads the fragment's lockerBanks directly, so
     * rows match whatever list onCreate loaded.
     */
    private class LockerBankRecyclerViewAdapter extends RecyclerView.Adapter<LockerBankRecyclerViewAdapter.LockerBankViewHolder> {

        @Override
        public LockerBankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_locker_info, parent, false);
            return new LockerBankViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LockerBankViewHolder holder, int position) {
            LockerBank lockerBank = lockerBanks.get(position);

            holder.lockerName.setText(lockerBank.name);
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows, so onBindViewHolder is never called against it.
            return lockerBanks != null ? lockerBanks.size() : 0;
        }

        class LockerBankViewHolder extends RecyclerView.ViewHolder {

            /**
             * The TextView is looked up once per holder, so binding a recycled row skips
             * findViewById.
             */
            final TextView lockerName;

            LockerBankViewHolder(View itemView) {
                super(itemView);
                lockerName = (TextView) itemView.findViewById(R.id.locker_name);
            }
        }
    }
}
