/*
 * Bindable property ids; _all is 0, the one key in DataBinderMapper's lookup table.
 */
package com.elleren.dryv_android.app;

public class BR {
  public static final int _all = 0;
}
