/*
 * Shows a dialog for choosing how to register: a connect-with-email button and a terms-and-privacy
 * line with two tappable links. The caller must supply a NavigationDelegate through
 * setNavigationDelegate before the button is tapped. A tap hands a new EmailRegistrationFragment
 * to that delegate and dismisses this dialog. The terms line is a string resource wrapped in a
 * SpannableString with two ClickableSpans at fixed character ranges, each opening a web page
 * through DisplayUtils and restyled by updateTextPaint.
 */
package com.elleren.dryv_android.app.fragments.registration;

import android.app.DialogFragment;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.databinding.DialogFragmentSelectRegistrationBinding;
import com.elleren.dryv_android.app.fragments.authentication.EmailRegistrationFragment;
import com.elleren.dryv_android.app.interfaces.NavigationDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.views.DryvButton;
import com.elleren.dryv_android_core.app.views.DryvTextView;

public class SelectRegistrationFragment extends DialogFragment {

    private DryvButton connectWithEmailButton;
    private DryvTextView termsAndPrivacyTextView;

    /**
     * A plain field, not part of any saved state, so a recreated dialog has it null until
     * setNavigationDelegate is called again.
     */
    private NavigationDelegate navigationDelegate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogFragmentSelectRegistrationBinding binding = DataBindingUtil.inflate(inflater, R.layout.dialog_fragment_select_registration, container, false);

        connectWithEmailButton = binding.selectRegistrationConnectWithEmail;
        termsAndPrivacyTextView = binding.selectRegistrationTermsPrivacyText;

        configureUI();

        return binding.getRoot();
    }

    public void setNavigationDelegate(NavigationDelegate navigationDelegate) {
        this.navigationDelegate = navigationDelegate;
    }

    public NavigationDelegate getNavigationDelegate() {
        return navigationDelegate;
    }

    private void configureUI() {
        configureConnectWithEmail();
        configureTermsAndPrivacy();
    }

    private void configureConnectWithEmail() {
        connectWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailRegistrationFragment emailRegistrationFragment = new EmailRegistrationFragment();
                // Throws NullPointerException if no delegate was set; navigation happens before
                // this dialog is dismissed.
                navigationDelegate.navigateToFragment(emailRegistrationFragment);
                SelectRegistrationFragment.this.dismiss();
            }
        });

        Drawable mailIcon;
        // API 23 and above use the theme-aware getDrawable overload; older versions fall back to
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mailIcon = getResources().getDrawable(R.drawable.registration_mail_icon, getActivity().getTheme());
        } else {
            mailIcon = getResources().getDrawable(R.drawable.registration_mail_icon);
        }

        // Places the mail icon at the start of the button at its intrinsic size, with no other
        // drawables.
        connectWithEmailButton.setCompoundDrawablesWithIntrinsicBounds(mailIcon, null, null, null);
    }

    private void configureTermsAndPrivacy() {
        SpannableString termsPrivacyText = new SpannableString(getResources().getString(R.string.select_registration_terms_privacy_content));

        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DisplayUtils.openChromeCustomTab(getActivity(), "https://app.example/terms/");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Runs after super so the custom color and underline setting override the default
                // link styling.
                updateTextPaint(ds);
            }
        };

        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DisplayUtils.openChromeCustomTab(getActivity(), "https://app.example/privacy/");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                updateTextPaint(ds);
            }
        };

        // These ranges are fixed offsets into the resource text, so changing or translating that
        // string means updating them; setSpan throws IndexOutOfBoundsException if the text is
        // shorter than the end offset.
        termsPrivacyText.setSpan(termsClickableSpan, 46, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsPrivacyText.setSpan(privacyClickableSpan, 68, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsAndPrivacyTextView.setText(termsPrivacyText);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        termsAndPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight removes the colored flash that would otherwise appear over a
        // tapped link.
        termsAndPrivacyTextView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Colors link text with the action background color, using the theme-aware overload on API 23
     * and above, and turns off the default underline.
     */
    private void updateTextPaint(TextPaint ds) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ds.setColor(getResources().getColor(R.color.dryv_action_background_color, getActivity().getTheme()));
        } else {
            ds.setColor(getResources().getColor(R.color.dryv_action_background_color));
        }
        ds.setUnderlineText(false);
    }
}
