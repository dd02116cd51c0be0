/*
 * Empty BaseFragment subclass that adds no members of its own.
 */
package com.elleren.dryv_android.app.fragments.order;

import com.elleren.dryv_android.app.fragments.BaseFragment;

public class BaseOrderFragment extends BaseFragment {

}
