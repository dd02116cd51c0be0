package com.elleren.dryv_android_core.app.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An app older than minimumAppVersion must be updated before use; message explains why and
 * appStoreUrl is the store page opened when the store app cannot be.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpgradeCheck {

    @JsonProperty("minimum_app_version")
    public String minimumAppVersion;

    @JsonProperty("message")
    public String message;

    @JsonProperty("app_store_url")
    public String appStoreUrl;

    public UpgradeCheck() {
    }
}
