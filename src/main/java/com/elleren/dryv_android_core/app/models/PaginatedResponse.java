package com.elleren.dryv_android_core.app.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A page of results; T is the list type, e.g. List<DryvOrder>. Paging keys beside data are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaginatedResponse<T> {

    @JsonProperty("data")
    public T data;

    public PaginatedResponse() {
    }
}
