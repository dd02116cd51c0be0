/*
 * Shows one bank's lockers and hands the tapped locker back to the calling activity as its result,
 * then finishes that activity. newInstance stores the list in arguments. onCreate reads the list
 * and, if it is missing, cancels and finishes straight away. A tap logs a "Selected Locker"
 * analytics event with the bank and locker names, puts the Locker into the result Intent under
 * "selected_locker" with RESULT_OK, and finishes. The host must be a DryvActivity, which onResume
 * casts to.
 */
package com.elleren.dryv_android.app.fragments.locker;

import android.app.Activity;
import android.content.Intent;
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
import com.elleren.dryv_android.app.utilities.ItemClickSupport;
import com.elleren.dryv_android_core.app.models.Locker;
import com.elleren.dryv_android_core.app.utils.MixpanelManager;

import java.util.ArrayList;
import java.util.HashMap;

public class LockerPickerFragment extends BaseFragment implements BackDelegate {

    private RecyclerView recyclerView;

    private ArrayList<Locker> lockers;

    public static final String LOCKERS_ARG_KEY = "lockers";

    public static LockerPickerFragment newInstance(ArrayList<Locker> lockers) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(LOCKERS_ARG_KEY, lockers);
        LockerPickerFragment fragment = new LockerPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        lockers = bundle.getParcelableArrayList(LOCKERS_ARG_KEY);
        if (lockers == null) {
            // Missing arguments: cancel and close the picker
            getActivity().setResult(Activity.RESULT_CANCELED);
            // finish() only schedules the activity's end, so onCreateView can still run with
            // lockers null; getItemCount returns zero in that case.
            getActivity().finish();
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_locker_list, container, false);

        recyclerView = (RecyclerView) layout.findViewById(R.id.locker_list_recyclerview);
        LockersRecyclerViewAdapter adapter = new LockersRecyclerViewAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Only indices inside the list pass: with 2 lockers, positions 0 and 1 are
                // handled, and anything else does nothing.
                if (position >= 0 && lockers.size() > position) {
                    Locker lockerSelected = lockers.get(position);

                    HashMap<String, Object> properties = new HashMap<>();
                    // The bank name is read through the locker's own lockerBank reference, because
                    // this fragment holds no bank list.
                    properties.put("Locker Bank", lockerSelected.lockerBank.name);
                    properties.put("Locker", lockerSelected.name);
                    // A fresh MixpanelManager is built on the activity for each tap, and the event
                    // is tracked before the activity closes.
                    new MixpanelManager(getActivity()).track("Selected Locker", properties);

                    Intent resultIntent = new Intent();
                    // The caller reads the chosen Locker back from the result Intent under the key
                    // "selected_locker".
                    resultIntent.putExtra("selected_locker", lockers.get(position));
                    // The result has to be set before finish() so the calling activity receives
                    // RESULT_OK together with this Intent.
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                }
            }
        });

        return layout;
    }


    /**
     * Sets the toolbar title on every resume, so the title is restored whenever this fragment
     * comes back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((DryvActivity)getActivity()).setToolbarTitle(R.string.select_a_locker);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.select_a_locker);
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }

    /**
     * Builds one row per locker, showing its name, and reads the fragment's lockers list directly.
     */
    private class LockersRecyclerViewAdapter extends RecyclerView.Adapter<LockersRecyclerViewAdapter.LockerViewHolder> {

        @Override
        public LockerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_locker_info, parent, false);
            return new LockerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LockerViewHolder holder, int position) {
            Locker locker = lockers.get(position);

            holder.lockerName.setText(locker.name);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, which covers the missing-argument path in onCreate.
            return lockers != null ? lockers.size() : 0;
        }

        class LockerViewHolder extends RecyclerView.ViewHolder {

            /**
             * The TextView is cached in the holder, so recycled rows are rebound without a new
             * findViewById.
             */
            final TextView lockerName;

            LockerViewHolder(View itemView) {
                super(itemView);
                lockerName = (TextView) itemView.findViewById(R.id.locker_name);
            }
        }
    }
}
