/*
 * StartTime pairs one offered start time with the cleaners available at it, as Jackson reads it
 * from exchange start-time responses.
 */
package com.elleren.dryv_android_core.app.models.slots;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elleren.dryv_android_core.app.models.order.DryvCleaner;

import java.util.List;

import org.joda.time.DateTime;

public class StartTime {
    @JsonProperty("start") public DateTime start;
    @JsonProperty("cleaners") public List<DryvCleaner> cleaners;
}
