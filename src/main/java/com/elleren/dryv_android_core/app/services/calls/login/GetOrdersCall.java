/*
 * Typed as a call that yields a list of any element type, with no members of its own.
 */
package com.elleren.dryv_android_core.app.services.calls.login;

import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;

import java.util.List;

public class GetOrdersCall extends BaseServiceCall<List<?>> {
}
