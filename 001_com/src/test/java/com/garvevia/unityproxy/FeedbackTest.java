/*
 * Tests the feedback form from the game's openFeedback call through to a mail received by a local
 * GreenMail SMTP server. It also tests the two ways a submit can fail: a blank name stops before
 * sending, and a missing server gives the retry dialog. The sender address and password passed to
 * openFeedback are the SMTP login, so the server user set in the first test has to match them.
 */
package com.garvevia.unityproxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvatro.feedbacklib.FeedbackActivity;
import com.calvatro.feedbacklib.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** GreenMail answers on 127.0.0.1:587, which the hosts file names as FeedbackActivity's SMTP host. */
    private final GreenMail mSmtp = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    /**
     * Runs after each test so that the next test can bind the same port.
     */
    @After
    public void stopSmtp() {
        mSmtp.stop();
    }

    /**
     * Opens the form as the game does: it takes the started intent, builds FeedbackActivity from
     * it and fills every field. Spinner position 3 is the type that the first test expects to read
     * as Technical.
     */
    private static FeedbackActivity openForm(String name) {
        CookieActivity game = Host.start(true);
        game.openFeedback("player@example.org", "secret", "support@example.org");
        Intent form = shadowOf(game).getNextStartedActivity();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, form).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_email)).setText("reply@example.org");
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("The level does not load.");
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(3);
        Host.idle();
        return activity;
    }

    /**
     * Sending happens off the main thread, so the result is taken as the first dialog that differs
     * from the one shown before the click.
     */
    private static AlertDialog submit(FeedbackActivity activity) throws Exception {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.tv_submit).performClick();
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void submitSendsMailAndSuccessClosesForm() throws Exception {
        mSmtp.setUser("player@example.org", "secret");
        mSmtp.start();
        FeedbackActivity activity = openForm("Player One");
        AlertDialog dialog = submit(activity);
        assertEquals("Thank you for your support and patience.", shadowOf(dialog).getMessage().toString());

        MimeMessage[] mails = mSmtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("player@example.org", mails[0].getFrom()[0].toString());
        assertEquals("support@example.org", mails[0].getAllRecipients()[0].toString());
        assertEquals("Technical", mails[0].getSubject());
        // The body joins the four fields with CRLF, and trim ignores any whitespace around the
        // content.
        assertEquals("User name: Player One\r\nUser Email: reply@example.org\r\nFeedback Type: Technical\r\n"
                + "Feedback Content: The level does not load.", mails[0].getContent().toString().trim());

        // Confirming the success dialog finishes the form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyNameShowsToastAndSendsNothing() {
        mSmtp.start();
        // A name of one space counts as empty, so only a toast appears and the server receives
        // nothing.
        FeedbackActivity activity = openForm(" ");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("name must not be null!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, mSmtp.getReceivedMessages().length);
    }

    @Test
    public void noSmtpServerShowsFailureAndKeepsForm() throws Exception {
        // The server is never started here, so sending fails: the failure dialog appears and the
        // typed name stays in the form.
        FeedbackActivity activity = openForm("Player One");
        AlertDialog dialog = submit(activity);
        assertEquals("Please try again.", shadowOf(dialog).getMessage().toString());
        assertEquals("Player One", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
    }
}
