/*
 * Slot is the base model for a bookable time window from the API, with its cleaners and fees.
 * getFormattedName builds its label from app string resources, combining the window's length in
 * hours with the price text from getCostDisplayString.
 */
package com.elleren.dryv_android_core.app.models.slots;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.R;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

public class Slot {
    @JsonProperty("id") public String id;
    @JsonProperty("start") public DateTime start;
    @JsonProperty("end") public DateTime end;
    @JsonProperty("cleaners") public List<Cleaner> cleaners;
    @JsonProperty("fees") public List<Fee> fees;

    // TODO: Determine if we should include the previous_exchange_notes property on all Slot objects
    @JsonProperty("previous_exchange_notes") public String previousExchangeNotes;


    public String getCostDisplayString() {
        String str;

        // Shows the free text when the list is empty or when the first fee's amount is 0, and only
        // fees.get(0) is checked. Otherwise it sums getDecimalAmount over every fee and formats
        // the total with the device locale, so 3.5 becomes $3.50.
        if (this.fees.size() == 0) {
            str = CoreApplication.getContext().getString(R.string.free);
        } else {
            Fee f = fees.get(0);
            if (f.amount == 0) {
                str = CoreApplication.getContext().getString(R.string.free);
            } else {
                double cost = 0.00;
                for (Fee fee : this.fees) {
                    cost += fee.getDecimalAmount();
                }
                str = String.format(Locale.getDefault(), "$%.2f", cost);
            }
        }

        return str;
    }

    /**
     * Sums the raw integer amount of each fee and returns it as text. An empty list gives "0".
     */
    public String getFeeTotal() {
        Integer total = 0;
        for (Fee fee : this.fees) {
            total += fee.amount;
        }
        return total.toString();
    }

    public String getFormattedName() {
        Interval slotInterval = new Interval(this.start, this.end);
        // getHours reads only the hours field of the period, so a 90-minute window counts as 1.
        // That count picks the plural form and is also the number shown.
        Period period = slotInterval.toPeriod();
        String pluralFormat = CoreApplication.getContext().getResources().getQuantityString(R.plurals.slot_cost, period.getHours());
        return String.format(
            pluralFormat,
            period.getHours(),
            getCostDisplayString()
        );
    }
}
