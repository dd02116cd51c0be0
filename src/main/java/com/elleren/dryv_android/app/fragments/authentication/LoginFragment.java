/*
 * Shows one screen that slides between a login form and a forgot-password form, with a single
 * submission button serving both. The isLogin flag changes only when a slide finishes, and it
 * decides what the button sends, where the keyboard listener scrolls and what a back press does.
 * Text watchers enable the button only while the input of the active form passes the email pattern
 * check. Login sends the typed credentials and stores the returned user on the application, while
 * forgot-password sends the email and slides back on success. Each network callback returns early
 * once the fragment is no longer added.
 */
package com.elleren.dryv_android.app.fragments.authentication;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.databinding.FragmentLoginBinding;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.interfaces.AfterTextChangedListener;
import com.elleren.dryv_android_core.app.interfaces.KeyboardListener;
import com.elleren.dryv_android_core.app.models.Message;
import com.elleren.dryv_android_core.app.models.OAuthRequest;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.login.ForgotPasswordCall;
import com.elleren.dryv_android_core.app.services.calls.login.LoginCall;
import com.elleren.dryv_android_core.app.utils.KeyboardManager;
import com.elleren.dryv_android_core.app.views.DryvButton;
import com.elleren.dryv_android_core.app.views.DryvEditText;
import com.elleren.dryv_android_core.app.views.DryvTextView;

import retrofit2.Call;
import retrofit2.Response;

public class LoginFragment extends BaseFragment implements BackDelegate
{
    /**
     * True while the login form is the active one. It is set in onCreateView and otherwise changes
     * only in the two slide end listeners.
     */
    private boolean        isLogin;
    /**
     * Watches the root view for the soft keyboard appearing and disappearing.
     */
    private KeyboardManager manager;
    /**
     * Holds the most recent slide and is replaced on every transition. It is read only while
     * isLogin is false, which can only happen after a slide has run, so it is set by then.
     */
    private AnimatorSet    animatorSet;
    
    private DryvButton        submissionButton;

    private DryvTextView      forgotPasswordTextView;
    private DryvTextView      loginTextView;
    
    private View         rootView;
    private View         loginContainer;
    private View         forgotPasswordContainer;
    private DryvEditText        loginEmailField;
    private DryvEditText        loginPasswordField;
    private DryvEditText        forgotPasswordEmailField;
    private ScrollView   scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Each newly created view starts in login mode, whatever mode the previous view was left
        // in.
        isLogin = true;

        // Inflate UI
        FragmentLoginBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login, container, false);
        loginContainer = binding.loginContainer;
        forgotPasswordContainer = binding.loginForgotPasswordContainer;
        submissionButton = binding.submissionButton;
        forgotPasswordTextView = binding.loginForgotPassword;
        loginTextView = binding.forgotPasswordLogin;
        loginEmailField = binding.loginEnterEmail;
        loginPasswordField = binding.loginEnterPassword;
        forgotPasswordEmailField = binding.forgotPasswordEmail;
        scrollView = binding.scrollView;
        rootView = binding.getRoot();

        // Configure keyboard manager
        manager = new KeyboardManager(new KeyboardListener() {
            @Override
            public void onKeyboardShown()
            {
                // Scrolling to the login container's position keeps the login fields in view above
                // the keyboard. In forgot-password mode no scroll is done.
                if (isLogin)
                {
                    scrollView.scrollTo((int)loginContainer.getX(), (int)loginContainer.getY());
                }
            }

            @Override
            public void onKeyboardHidden()
            {
                // Returns to the top of the scroll view whichever form is active.
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
        manager.attachKeyboardListener(rootView);

        // Configure UI
        configureUI();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean isModalFragment()
    {
        return true;
    }

    @Override
    public boolean onBackButtonPressed()
    {
        // isLogin changes only when the slide ends, so the return value below still reflects the
        // form that was showing. It is true only when leaving the forgot-password form and false
        // from the login form. A press while the slide back runs starts no second slide.
        if (!isLogin && !animatorSet.isRunning())
        {
            performTransitionToLoginAnimation();
        }

        return !isLogin;
    }

    private void configureUI()
    {
        configureLogin();
        configureForgotPassword();
        configureSubmission();
    }

    private void configureLogin()
    {
        // Both login watchers re-read both fields, so an edit to either one re-evaluates the pair.
        // For example, a valid email with an empty password keeps the button disabled.
        loginEmailField.addTextChangedListener(new AfterTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable)
            {
                if (isLoginReady(loginEmailField.getText().toString(), loginPasswordField.getText().toString()))
                {
                    submissionButton.setEnabled(true);
                }
                else
                {
                    submissionButton.setEnabled(false);
                }
            }
        });

        loginPasswordField.addTextChangedListener(new AfterTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable)
            {
                if (isLoginReady(loginEmailField.getText().toString(), loginPasswordField.getText().toString()))
                {
                    submissionButton.setEnabled(true);
                }
                else
                {
                    submissionButton.setEnabled(false);
                }
            }
        });
        
        // The link, the other link and the button are all disabled while the slide runs, so a
        // second tap cannot start an overlapping slide.
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                performTransitionToForgotPasswordAnimation();
            }
        });
    }
    
    private void configureForgotPassword()
    {
        forgotPasswordEmailField.addTextChangedListener(new AfterTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable)
            {
                // This reads the edited text directly, because this watcher belongs only to the
                // forgot-password field.
                if (Patterns.EMAIL_ADDRESS.matcher(editable.toString()).matches())
                {
                    submissionButton.setEnabled(true);
                }
                else
                {
                    submissionButton.setEnabled(false);
                }
            }
        });
        
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                performTransitionToLoginAnimation();
            }
        });
    }

    private void configureSubmission()
    {
        submissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Hide keyboard if it is open
                if (getActivity().getCurrentFocus() != null)
                {
                    DisplayUtils.hideKeyboard(getActivity());
                }

                // The button is disabled while a slide runs and isLogin flips only when a slide
                // ends, so this branch always matches the form on screen.
                if (isLogin)
                {
                    // Submit login attempt
                    submitLogin();
                }
                else
                {
                    // Submit password reset request
                    submitForgotPassword();
                }
            }
        });
    }

    private void submitLogin()
    {
        // Show progress
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Logging In");

        String email = loginEmailField.getText().toString();
        String password = loginPasswordField.getText().toString();

        // Build OAuthRequest object
        OAuthRequest authRequest = new OAuthRequest("password");
        authRequest.username = email;
        authRequest.password = password;

        // Create and enqueue request
        LoginCall loginCall = new LoginCall(authRequest, new ResponseDelegate<User>() {
            @Override
            public void onSuccess(int code, Response<User> response)
            {
                // The response arrives asynchronously. Once the fragment is detached, getActivity
                // returns null and resources cannot be read, so the callback stops here.
                if (!isAdded()) return;
                // Set the global user
                CoreApplication application = (CoreApplication)getActivity().getApplication();
                application.setUser(response.body());

                // Dismiss progress
                progressDialog.dismiss();

                transitionToHomeActivity();
            }

            @Override
            public void onFailure(int code, Response<User> response)
            {
                if (!isAdded()) return;
                // Configure AlertDialog content
                String alertTitle = getResources().getString(R.string.login_error_title);
                String alertContent = getResources().getString(R.string.login_error_content);
                String alertNegative = getResources().getString(R.string.login_error_negative_button_content);

                // Build AlertDialog
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(alertTitle)
                        .setMessage(alertContent)
                        .setNegativeButton(alertNegative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                        .setCancelable(true)
                        .create();

                alertDialog.show();
                // The progress dialog is dismissed only after the alert is shown.
                progressDialog.dismiss();
            }

            @Override
            public void onOfflineMode(int code, Response<User> response)
            {
                if (!isAdded()) return;
                // An offline result and a transport error show the same generic message. No retry
                // listener is passed here, unlike the password reset path.
                progressDialog.dismiss();
                DisplayUtils.showErrorDialog(getContext(), "Error", "We were unable to log you in at this time, please try again.", null);
            }

            @Override
            public void onError(Call<User> call, Throwable t)
            {
                if (!isAdded()) return;
                progressDialog.dismiss();
                DisplayUtils.showErrorDialog(getContext(), "Error", "We were unable to log you in at this time, please try again.", null);
            }
        });

        // Enqueue request
        loginCall.enqueue();
    }
    
    private void submitForgotPassword()
    {
        // Show progress dialog
        showProgressDialog(getString(R.string.sending_request));

        // Get user's email
        String email = forgotPasswordEmailField.getText().toString();

        // Generate request
        ForgotPasswordCall forgotPasswordCall = new ForgotPasswordCall(email, new ResponseDelegate<Message>() {
            @Override
            public void onSuccess(int code, Response<Message> response)
            {
                if (!isAdded()) return;
                // Dismiss progress
                hideProgressDialog();

                // Show Snackbar
                Snackbar snackbar = Snackbar.make(rootView, getResources().getString(R.string.password_reset_success_notice), Snackbar.LENGTH_INDEFINITE);
                // LENGTH_INDEFINITE keeps the notice on screen until it is dismissed or replaced,
                // so it stays visible through the slide back.
                snackbar.show();

                // Reset forgot password screen back to login screen
                performTransitionToLoginAnimation();
            }

            @Override
            public void onFailure(int code, Response<Message> response)
            {
                // The failure, offline and error results all lead to the same handler.
                handleResetPasswordFailure();
            }

            @Override
            public void onOfflineMode(int code, Response<Message> response)
            {
                handleResetPasswordFailure();
            }

            @Override
            public void onError(Call<Message> call, Throwable t)
            {
                handleResetPasswordFailure();
            }
        });

        // Enqueue call
        forgotPasswordCall.enqueue();
    }

    private void handleResetPasswordFailure()
    {
        // One guard here covers all three failing callbacks, which call in without checking
        // isAdded themselves.
        if (!isAdded()) return;
        hideProgressDialog();
        // The retry listener runs submitForgotPassword again, which reads the email field afresh
        // and shows a new progress dialog.
        DisplayUtils.showErrorDialog(getContext(), "Error", "We were unable to send a reset password email at this time, please try again.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Re-Submit password reset call
                submitForgotPassword();
            }
        });
    }
    
    private void performTransitionToForgotPasswordAnimation()
    {
        // Get positions
        float loginContainerX = loginContainer.getX();
        int loginContainerWidth = loginContainer.getWidth();

        // The forgot-password container is moved to x equal to its own width before its x is read,
        // so that the animation starts from that off-screen spot. It is made visible only after
        // the move, so it is never drawn at its earlier position. For example, with width 1080 and
        // login at x 0, login slides from 0 to -1080 while forgot-password slides from 1080 to 0.
        forgotPasswordContainer.setX(forgotPasswordContainer.getWidth());
        float forgotPasswordContainerX = forgotPasswordContainer.getX();
        int forgotPasswordContainerWidth = forgotPasswordContainer.getWidth();
        forgotPasswordContainer.setVisibility(View.VISIBLE);

        ObjectAnimator loginContainerAnimator = ObjectAnimator.ofFloat(loginContainer, "x", loginContainerX, loginContainerX - loginContainerWidth);
        ObjectAnimator forgotPasswordAnimator = ObjectAnimator.ofFloat(forgotPasswordContainer, "x", forgotPasswordContainerX, forgotPasswordContainerX - forgotPasswordContainerWidth);

        animatorSet = new AnimatorSet();
        // Both containers move at the same time, over 500 ms.
        animatorSet.setDuration(500);
        animatorSet.playTogether(loginContainerAnimator, forgotPasswordAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // The button and both links stay disabled for the whole slide.
                submissionButton.setEnabled(false);
                forgotPasswordTextView.setEnabled(false);
                loginTextView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // The end listener re-enables the links but not the button. Clearing the two login
                // fields fires their watchers, which find an empty password and leave the button
                // disabled until the reset email matches the pattern.
                submissionButton.setText(getResources().getString(R.string.login_button_submit_content));
                loginPasswordField.setText("");
                loginEmailField.setText("");
                // isLogin flips only here, after the motion, which is why onBackButtonPressed and
                // the submit click still see the old mode during the slide.
                isLogin = false;
                forgotPasswordTextView.setEnabled(true);
                loginTextView.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        animatorSet.start();
    }

    private void performTransitionToLoginAnimation()
    {
        // Get positions
        float loginContainerX = loginContainer.getX();
        int loginContainerWidth = loginContainer.getWidth();

        float forgotPasswordContainerX = forgotPasswordContainer.getX();
        int forgotPasswordContainerWidth = forgotPasswordContainer.getWidth();

        ObjectAnimator loginContainerAnimator = ObjectAnimator.ofFloat(loginContainer, "x", loginContainerX, loginContainerX + loginContainerWidth);
        ObjectAnimator forgotPasswordAnimator = ObjectAnimator.ofFloat(forgotPasswordContainer, "x", forgotPasswordContainerX, forgotPasswordContainerX + forgotPasswordContainerWidth);

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(loginContainerAnimator, forgotPasswordAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {
                submissionButton.setEnabled(false);
                forgotPasswordTextView.setEnabled(false);
                loginTextView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                submissionButton.setText(getResources().getString(R.string.login_button_login_content));
                // Clearing the reset email fires its watcher, which disables the button. The login
                // fields were already emptied on the way in, so login starts disabled.
                forgotPasswordEmailField.setText("");
                isLogin = true;
                forgotPasswordTextView.setEnabled(true);
                loginTextView.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        animatorSet.start();
    }

    private boolean isLoginReady(String email, String password)
    {
        // The password must be non-empty and the email must match Patterns.EMAIL_ADDRESS. For
        // example, "abc" with any password fails, while a well-formed address with "x" passes.
        return password != null && password.length() > 0 && email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
