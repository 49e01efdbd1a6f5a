/*
 * Collects a name, email, feedback type and free text, then emails it over SMTP. The login and
 * recipient arrive as intent extras built by getStartIntent. Submit checks each field and builds a
 * plain-text body, then sends on a new thread. Every outcome returns to the UI thread, where it
 * dismisses the progress dialog and shows either the success dialog or the failure dialog. All
 * three dialogs are built once in onCreate and reused on each submit.
 */
package com.calvatro.feedbacklib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatro.feedbacklib.util.EmailSender;

import javax.mail.MessagingException;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;

public class FeedbackActivity extends Activity {

    static String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * Filled from the mu, mp and mt extras in onCreate, and read later by the sending thread in
     * submit.
     */
    String mUser;
    String mPassword;
    String mSendTo;
    Spinner mSpinner;
    EditText mNameEt;
    EditText mEmailEt;
    EditText mContentEt;
    TextView mSubmitBtn;
    Button mCloseBtn;

    /**
     * Created in onCreate and reused on every submit: shown before sending and dismissed on every
     * outcome.
     */
    ProgressDialog mProgressDialog;
    AlertDialog mSuccessDialog;
    AlertDialog mFailedDialog;

    /**
     * Indexed by spinner position in onItemSelected, so its order must match the spinner's
     * entries, and a position past index 4 would throw.
     */
    String[] mFeedbackTypes = {"Purchase", "Events/Rewards", "GamePlay/Process", "Technical", "Other"};
    /**
     * Stays empty until the spinner reports a selection; it goes to setMessage and into the
     * Feedback Type line of the body.
     */
    String mFeedbackType = "";

    /**
     * Keys "mu", "mp" and "mt" must match those read in onCreate. user is the SMTP login user,
     * password its password, and sendTo the recipient.
     */
    public static Intent getStartIntent(Activity activity, String user, String password, String sendTo) {
        Intent intent = new Intent();
        intent.putExtra("mu", user);
        intent.putExtra("mp", password);
        intent.putExtra("mt", sendTo);
        // setClass makes the intent explicit, so it always starts FeedbackActivity in this app.
        intent.setClass(activity, FeedbackActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Bundle bundle = getIntent().getExtras();
        // With no extras, mUser, mPassword and mSendTo stay null and are still used on submit.
        if (bundle == null) {
            log("bundle is null");
        } else {
            mUser = bundle.getString("mu");
            mPassword = bundle.getString("mp");
            mSendTo = bundle.getString("mt");
        }

        mNameEt = findViewById(R.id.et_name);
        mEmailEt = findViewById(R.id.et_email);
        mContentEt = findViewById(R.id.et_feedback_content);
        mSubmitBtn = findViewById(R.id.tv_submit);
        // Each tap calls submit, and each submit that passes validation starts its own sending
        // thread.
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Closing finishes the activity without sending anything.
        mCloseBtn = findViewById(R.id.tv_close_btn);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSpinner = findViewById(R.id.spinner);
        // Stores the label for the chosen position; onNothingSelected leaves the last stored value
        // in place.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mFeedbackType = mFeedbackTypes[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // show() builds the dialog and dismiss() hides it at once, leaving a ready instance that
        // submit later re-shows with mProgressDialog.show().
        mProgressDialog = ProgressDialog.show(this, "", "Wait please...");
        mProgressDialog.dismiss();

        AlertDialog.Builder successDialogBuilder = new AlertDialog.Builder(this);
        successDialogBuilder.setMessage("Thank you for your support and patience.");

        // OK on success closes the whole activity.
        successDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        mSuccessDialog = successDialogBuilder.create();

        AlertDialog.Builder failedDialogBuilder = new AlertDialog.Builder(this);
        failedDialogBuilder.setMessage("Please try again.");

        // OK on failure only dismisses the dialog, so the typed fields stay and the user can
        // submit again.
        failedDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        mFailedDialog = failedDialogBuilder.create();



    }

    /**
     * Trims the three fields, then checks them in order: name, then email, then content. It toasts
     * only for the first empty one and stops there. Example: a name of three spaces trims to an
     * empty string, so the name toast shows and email is never checked. Sending starts only when
     * all three are non-empty.
     */
    private void submit() {
        String name = mNameEt.getText().toString().trim();
        String email = mEmailEt.getText().toString().trim();
        String feedbackContent = mContentEt.getText().toString().trim();
        if (TextUtils.equals(name, "")) {
            showToast("name must not be null!");
        } else if (TextUtils.equals(email, "")) {
            showToast("Email must not be null!");
        } else if (TextUtils.equals(feedbackContent, "")) {
            showToast("feedback content must not be null!");
        } else {
            // Four labelled lines; with no spinner selection the Feedback Type line ends empty.
            final String body = "User name: " + name +
                    "\nUser Email: " + email +
                    "\nFeedback Type: " + mFeedbackType +
                    "\nFeedback Content: " + feedbackContent;
            // Shown on the UI thread before the worker starts; each success, failure and exception
            // path below dismisses it.
            mProgressDialog.show();
            // Network I/O cannot run on the Android main thread, so sending runs on a new thread
            // and every dialog change goes back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EmailSender sender = new EmailSender();
                        // The host and port given here must agree with those passed to sendEmail
                        // below; 587 is the SMTP submission port.
                        sender.setProperties("smtp-mail.outlook.com", "587");

                        // mUser is also the login user below, paired with mPassword.
                        sender.setMessage(mUser, mFeedbackType, body);

                        // A single recipient, taken from the mt extra.
                        sender.setReceiver(new String[]{mSendTo});
                        // Each listener callback posts its dialog changes through runOnUiThread,
                        // because dialogs must be touched on the UI thread.
                        sender.sendEmail("smtp-mail.outlook.com", 587, mUser, mPassword, new TransportListener() {
                            @Override
                            public void messageDelivered(TransportEvent e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("success");
                                        mProgressDialog.dismiss();
                                        mSuccessDialog.show();
                                    }
                                });
                            }

                            @Override
                            public void messageNotDelivered(TransportEvent e) {
                                Log.e("TransportEvent", "messageNotDelivered");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        mFailedDialog.show();
                                    }
                                });
                            }

                            @Override
                            public void messagePartiallyDelivered(TransportEvent e) {
                                Log.e("TransportEvent", "messagePartiallyDelivered");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        mFailedDialog.show();
                                    }
                                });
                            }
                        });

                    } catch (MessagingException e) {
                        // A MessagingException thrown while setting up or sending shows the same
                        // failure dialog as a not-delivered event.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                mFailedDialog.show();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
