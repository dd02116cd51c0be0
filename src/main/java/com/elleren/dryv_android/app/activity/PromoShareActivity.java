/*
 * Shows the signed-in user's referral code and reward, and shares them as plain text through the
 * system share chooser. The current user is read from the core application in onCreate, and again
 * each time the share text and subject are built. If nobody is signed in, the activity closes at
 * once. Each resume records a page view event through MixpanelManager.
 */
package com.elleren.dryv_android.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.utils.MixpanelManager;

import java.util.HashMap;

public class PromoShareActivity extends DryvActivity {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;

    private TextView promoCodeTextView;
    private TextView promoInstructionsTextView;
    private Button shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no current user the activity finishes before any layout is set, so none of the
        // views below are created.
        User user = CoreApplication.get(this).getCurrentUser();
        if( user == null ) {
            finish();
            return;
        }

        setContentView(R.layout.activity_promo);

        toolbar = (Toolbar) findViewById(R.id.promo_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.promo_app_bar_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.promo_coordinator_layout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.better_with_friends);

        if( Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ) {
            toolbar.setFitsSystemWindows(true);
        }

        shareButton = (Button) findViewById(R.id.promo_share_button);
        // Body and subject are built on each click from the current user, and a chooser intent
        // lets the user pick the receiving app every time.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = ShareCompat.IntentBuilder.from(PromoShareActivity.this)
                        .setText(getShareBody())
                        .setType("text/plain")
                        .setSubject(getShareSubject())
                        .setChooserTitle(R.string.share_code_with)
                        .createChooserIntent();
                PromoShareActivity.this.startActivity(shareIntent);
            }
        });

        promoInstructionsTextView = (TextView) findViewById(R.id.promo_instructions);
        // The same referral value fills both placeholders, so a value of 10 yields "Get $10 in
        // free cleaning" and "They get $10 off too!", with the bold and line-break tags rendered
        // by DisplayUtils.fromHtml.
        promoInstructionsTextView.setText(DisplayUtils.fromHtml(String.format("<b>Get $%s in free cleaning</b> for inviting your friends.<br><br><b>They get $%s off too!</b>",
                user.referralValue,
                user.referralValue)
        ));

        promoCodeTextView = (TextView) findViewById(R.id.promo_code);
        promoCodeTextView.setText(user.referralCode);
    }

    private String getShareBody() {
        User user = CoreApplication.get(this).getCurrentUser();
        // The body template receives three arguments in order: the app name, the referral value,
        // and a registration link whose promo query parameter is the user's referral code.
        return getString(R.string.promo_message_body, getString(R.string.app_name), user.referralValue, String.format("%s/register/?promo=%s", "https://laundry.example", user.referralCode));
    }

    private String getShareSubject() {
        User user = CoreApplication.get(this).getCurrentUser();
        // The subject uses the same app name and referral value as the body, without the link.
        return getString(R.string.promo_message_subject, getString(R.string.app_name), user.referralValue);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_in_back, R.anim.anim_out_back);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh property map is built on every resume, so each return to the screen is tracked
        // as a separate page view.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Page Title", "Free Cleaning");
        new MixpanelManager(this).track("Page View", properties);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home closes the screen, yet true is returned for every item, so no item reaches
        // further handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }
}
