/*
 * Lets the signed-in user type a message and send it as a support ticket carrying a fixed subject
 * and their email. The submit button follows whether the text box is empty. The keyboard is opened
 * shortly after creation and hidden on submit and on pause. Submitting shows a progress dialog and
 * queues the ticket. Success shows a toast and closes the screen, while the other three outcomes
 * show an error dialog whose button submits again.
 */
package com.elleren.dryv_android.app.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.SupportTicket;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.support.CreateSupportTicketCall;

import retrofit2.Call;
import retrofit2.Response;

public class SupportActivity extends DryvActivity {

    /**
     * Every ticket from this screen carries this subject; only the message body comes from the
     * user.
     */
    private static final String SUPPORT_SUBJECT = "Support requested (Android)";

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;

    private EditText supportEditText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support);

        toolbar = (Toolbar) findViewById(R.id.support_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.support_app_bar_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.support_coordinator_layout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.support_toolbar_title);

        if( Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ) {
            toolbar.setFitsSystemWindows(true);
        }

        supportEditText = (EditText) findViewById(R.id.support_edit_text);
        // submitButton is assigned below, before any user edit can fire this watcher; after each
        // edit the button is enabled only for a non-empty text.
        supportEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // we don't need this
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // we don't need this
            }

            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(supportEditText.getText().length() > 0);
            }
        });

        submitButton = (Button) findViewById(R.id.support_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayUtils.hideKeyboard(supportEditText);
                submitSupport();
            }
        });

        // The keyboard is requested 250 ms after creation and skipped if the activity is already
        // finishing by then.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (!SupportActivity.this.isFinishing()) {
                            DisplayUtils.showKeyboard(SupportActivity.this);
                        }
                    }
                }, 250);
    }

    private void submitSupport() {

        // Each call shows the progress dialog, so every ending path must hide it. Success hides it
        // directly and the failure, offline and error paths hide it through handleSupportFailure.
        showProgressDialog(getString(R.string.submitting_support_request));
        User user = CoreApplication.get(this).getCurrentUser();
        // The email and message are read at call time, so a retry sends whatever the box holds at
        // that moment.
        SupportTicket ticket = new SupportTicket(SUPPORT_SUBJECT, user.email, supportEditText.getText().toString());

        // Of the four outcomes, only onSuccess shows the toast and closes the screen.
        CreateSupportTicketCall call = new CreateSupportTicketCall(ticket, new ResponseDelegate<ObjectNode>() {
            @Override
            public void onSuccess(int code, Response<ObjectNode> response) {
                hideProgressDialog();
                Toast.makeText(SupportActivity.this, R.string.support_ticket_success_toast, Toast.LENGTH_SHORT).show();
                SupportActivity.this.finish();
            }

            @Override
            public void onFailure(int code, Response<ObjectNode> response) {
                handleSupportFailure();
            }

            @Override
            public void onOfflineMode(int code, Response<ObjectNode> response) {
                handleSupportFailure();
            }

            @Override
            public void onError(Call<ObjectNode> call, Throwable throwable) {
                handleSupportFailure();
            }
        });

        // Nothing after this line waits for the response; the delegate handles each outcome.
        call.enqueue();
    }

    /**
     * The listener given to the error dialog calls submitSupport again, which shows the progress
     * dialog anew and rereads the text, so the user can retry as often as the dialog is answered
     * this way.
     */
    private void handleSupportFailure() {
        hideProgressDialog();
        DisplayUtils.showErrorDialog(SupportActivity.this, getString(R.string.error), getString(R.string.support_request_failed_msg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitSupport();
            }
        });
    }

    @Override
    public void finish() {
        // Every finish, including the one after a successful submit, overrides the transition with
        // these back animations.
        super.finish();
        overridePendingTransition(R.anim.anim_in_back, R.anim.anim_out_back);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the keyboard on pause keeps it from staying up once the screen leaves the
        // foreground, including after the success path finishes it.
        DisplayUtils.hideKeyboard(supportEditText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true is returned for every item; only home acts, finishing with the transition set in
        // finish.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }
}
