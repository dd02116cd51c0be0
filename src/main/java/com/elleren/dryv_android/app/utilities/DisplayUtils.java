package com.elleren.dryv_android.app.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android_core.app.models.address.CleaningType;

/**
 * Static display helpers shared by the activities and fragments: error dialogs, the soft keyboard,
 * web links, HTML text and service icons.
 */
public class DisplayUtils {

    //MARK: Error Dialog
    /**
     * Builds and shows the dialog, and returns it so callers can add listeners. With a retry
     * listener the positive button retries and a cancel button just closes; with a null listener
     * the only button closes the dialog.
     */
    public static AlertDialog showErrorDialog(Context context, String title, String message,
                                              @Nullable DialogInterface.OnClickListener retryListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);

        if (retryListener != null) {
            builder.setPositiveButton(R.string.error_dialog_retry_button, retryListener);
            builder.setNegativeButton(R.string.error_dialog_cancel_button, null);
        } else {
            builder.setPositiveButton(R.string.ok_button, null);
        }

        return builder.show();
    }

    //MARK: Keyboard
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard of the focused view, or of the window when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view);
    }

    /**
     * Opens the keyboard for the focused view; does nothing when nothing has focus.
     */
    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    //MARK: Web Links
    public static void openChromeCustomTab(Activity activity, String url) {
        new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
    }

    //MARK: HTML
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    //MARK: Service Icons
    /**
     * Maps the cleaning type id to its icon. An unknown id gives 0, which clears an ImageView.
     */
    @DrawableRes
    public static int serviceIconResourceForCleaningType(CleaningType cleaningType) {
        switch (cleaningType.id) {
            case CleaningType.TYPE_PRESSED_SHIRTS:
                return R.drawable.service_icon_pressed_shirts;
            case CleaningType.TYPE_LAUNDRY:
                return R.drawable.service_icon_laundry;
            case CleaningType.TYPE_DRY_CLEAN:
                return R.drawable.service_icon_dry_clean;
            case CleaningType.TYPE_REPAIRS_ALTERATIONS:
                return R.drawable.service_icon_repairs;
            default:
                return 0;
        }
    }
}
