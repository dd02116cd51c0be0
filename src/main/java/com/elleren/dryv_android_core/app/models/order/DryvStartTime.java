/*
 * Groups a list of slots with a date and a name, as read from JSON with unknown properties
 * ignored.
 */
package com.elleren.dryv_android_core.app.models.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DryvStartTime {

    public Date date;
    public String name;
    public List<DryvSlot> slots;

    public DryvStartTime(){

    }
}
