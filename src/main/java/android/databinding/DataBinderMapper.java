/*
 * Binds inflated views to their generated binding classes for eight layouts. getLayoutId turns a
 * layout root tag of the form "layout/<name>_0" into its layout resource id. getDataBinder then
 * takes that id and calls the matching binding class's bind with the view and component. Ids or
 * tags that are not listed give null or 0, so callers must handle a missing binding.
 * convertBrIdToString turns a bindable property id back into its name, using a one-entry table.
 */
package android.databinding;

import android.view.View;

class DataBinderMapper {
  final static int TARGET_MIN_SDK = 19;
  public DataBinderMapper() {
  }
  /**
   * Each case binds the given view with the given component through the layout's own binding
   * class. Any layout id not listed falls through to null.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    switch(layoutId) {
      case com.elleren.dryv_android.app.R.layout.activity_address_search:
        return com.elleren.dryv_android.app.databinding.ActivityAddressSearchBinding.bind(view, bindingComponent);
      case com.elleren.dryv_android.app.R.layout.activity_main:
        return com.elleren.dryv_android.app.databinding.ActivityMainBinding.bind(view, bindingComponent);
      case com.elleren.dryv_android.app.R.layout.dialog_fragment_select_registration:
        return com.elleren.dryv_android.app.databinding.DialogFragmentSelectRegistrationBinding.bind(view, bindingComponent);
      case com.elleren.dryv_android.app.R.layout.fragment_check_service:
        return com.elleren.dryv_android.app.databinding.FragmentCheckServiceBinding.bind(view, bindingComponent);
      case com.elleren.dryv_android.app.R.layout.fragment_enter_email:
        return com.elleren.dryv_android.app.databinding.FragmentEnterEmailBinding.bind(view, bindingComponent);
      case com.elleren.dryv_android.app.R.layout.fragment_force_upgrade:
        return com.elleren.dryv_android.app.databinding.FragmentForceUpgradeBinding.bind(view, bindingComponent);
      case com.elleren.dryv_android.app.R.layout.fragment_login:
        return com.elleren.dryv_android.app.databinding.FragmentLoginBinding.bind(view, bindingComponent);
      case com.elleren.dryv_android.app.R.layout.fragment_registration:
        return com.elleren.dryv_android.app.databinding.FragmentRegistrationBinding.bind(view, bindingComponent);
    }
    return null;
  }
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    return null;
  }
  /**
   * Returns 0 for a null tag or an unknown one. Android resource ids are never 0, so 0 can safely
   * mean "no layout".
   */
  int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    final int code = tag.hashCode();
    // Switching on hashCode narrows each tag to at most one candidate without comparing strings
    // one by one. The equals check then confirms the match, because different strings can share a
    // hash. A mismatch breaks out of the switch and reaches the final return of 0.
    switch(code) {
      case -1193414139: {
        if(tag.equals("layout/fragment_check_service_0")) {
          return com.elleren.dryv_android.app.R.layout.fragment_check_service;
        }
        break;
      }
      case -986431952: {
        if(tag.equals("layout/fragment_login_0")) {
          return com.elleren.dryv_android.app.R.layout.fragment_login;
        }
        break;
      }
      case -455512625: {
        if(tag.equals("layout/fragment_force_upgrade_0")) {
          return com.elleren.dryv_android.app.R.layout.fragment_force_upgrade;
        }
        break;
      }
      case -248654148: {
        if(tag.equals("layout/fragment_enter_email_0")) {
          return com.elleren.dryv_android.app.R.layout.fragment_enter_email;
        }
        break;
      }
      case 275495887: {
        if(tag.equals("layout/activity_address_search_0")) {
          return com.elleren.dryv_android.app.R.layout.activity_address_search;
        }
        break;
      }
      case 423753077: {
        if(tag.equals("layout/activity_main_0")) {
          return com.elleren.dryv_android.app.R.layout.activity_main;
        }
        break;
      }
      case 1136337940: {
        if(tag.equals("layout/fragment_registration_0")) {
          return com.elleren.dryv_android.app.R.layout.fragment_registration;
        }
        break;
      }
      case 1214515664: {
        if(tag.equals("layout/dialog_fragment_select_registration_0")) {
          return com.elleren.dryv_android.app.R.layout.dialog_fragment_select_registration;
        }
        break;
      }
    }
    return 0;
  }
  /**
   * Bounds-checked array lookup. With the one-entry table, id 0 gives "_all", while id 1 or -1
   * gives null.
   */
  String convertBrIdToString(int id) {
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
        return null;
    }
    return InnerBrLookup.sKeys[id];
  }
  /**
   * Java initializes a nested class only on first use, so this array is not built until
   * convertBrIdToString is first called.
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[]{
        "_all"};
  }
}
