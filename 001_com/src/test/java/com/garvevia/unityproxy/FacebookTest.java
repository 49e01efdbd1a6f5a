/*
 * Drives the Facebook info flow end to end against a local SdkServer that is started once for the
 * class. System properties give the server's domain and the account whose id and email the tests
 * expect back. Each test starts the app through Host, sets game id 7 and a signing key, and logs
 * out. It then lets the login activity that the SDK starts run, and waits for the server's answer
 * on the main looper.
 */
package com.garvevia.unityproxy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.util.Base64;
import android.view.View;

import com.calvatro.fbsdk.CalvatroFacebookSDK;
import com.calvatro.fbsdk.CalvatroFbLoginActivity;
import com.calvatro.fbsdk.R;
import com.calvatro.fbsdk.Util;
import com.calvatro.fbsdk.network.RequestSuccessOrNotListener;
import com.facebook.AccessToken;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * Shared by every test in the class; it is built with server-key, and the tests expect an
     * upload signed with another key to leave needCollectInfo true.
     */
    private static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SdkServer("server-key");
        System.setProperty("calvatro.fbsdk.domain", server.domain());
        System.setProperty("facebook.account.id", "1001");
        System.setProperty("facebook.account.name", "Player One");
        System.setProperty("facebook.account.email", "player@example.org");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Android's part: the login screen that the SDK asked for starts. */
    private static void startLoginScreen() {
        // Takes the activity start that the SDK requested, checks that it targets
        // CalvatroFbLoginActivity, and runs that activity through setup so the login can finish.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CalvatroFbLoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(CalvatroFbLoginActivity.class, login).setup();
    }

    private static CookieActivity startWithKey(String key) {
        CookieActivity activity = Host.start(true);
        activity.initCalvatroFacebookSDK(7);
        activity.setCalvatroFacebookSDKKey(key);
        // Logging out first keeps one test's login from carrying into the next.
        CalvatroFacebookSDK.getInstance().logout();
        return activity;
    }

    @Test
    public void collectInfoUploadsSignedInfoOnce() throws Exception {
        final CookieActivity activity = startWithKey("server-key");
        // Stays true until a successful upload clears it, and the cleared value survives a fresh
        // start, as the last assert checks.
        assertTrue(activity.needCollectInfo());
        activity.collectInfo("Fb", "OnOk", "OnFail");
        startLoginScreen();
        // The upload runs off the main thread, so the looper keeps running until the answer clears
        // the flag.
        Host.idleUntil(() -> !activity.needCollectInfo());
        assertTrue(Host.unity().contains("UnitySendMessage Fb.OnOk("));

        Map<String, String> upload = server.lastUpload();
        assertEquals("7", upload.get("gid"));
        // uid is this install's id from Util.getUserId, while fid and mail are the account values
        // set in startServer.
        assertEquals(Util.getUserId(RuntimeEnvironment.getApplication()), upload.get("uid"));
        assertEquals("1001", upload.get("fid"));
        assertEquals("player@example.org", upload.get("mail"));

        assertFalse(Host.start(true).needCollectInfo());
    }

    @Test
    public void uploadWithAnotherKeyKeepsNeedCollectInfo() throws Exception {
        final CookieActivity activity = startWithKey("another-key");
        final Map<String, String> before = server.lastUpload();
        activity.collectInfo("Fb", "OnOk", "OnFail");
        startLoginScreen();
        // The wait compares by identity, so it ends once lastUpload returns a different map
        // object; the short sleep and idle then let the answer reach the main thread before the
        // flag is checked.
        Host.idleUntil(() -> server.lastUpload() != before);
        Thread.sleep(300);
        Host.idle();
        assertTrue(activity.needCollectInfo());
    }

    @Test
    public void collectInfoReportsCancelledLoginAndMissingEmail() throws Exception {
        CookieActivity activity = startWithKey("server-key");
        // With the account id cleared the test expects the failure callback; the finally block
        // puts the id back for the tests that follow.
        System.clearProperty("facebook.account.id");
        try {
            activity.collectInfo("Fb", "OnOk", "OnFail");
            Host.idle();
            startLoginScreen();
        } finally {
            System.setProperty("facebook.account.id", "1001");
        }
        Host.idle();
        assertTrue(Host.unity().contains("UnitySendMessage Fb.OnFail("));

        activity = startWithKey("server-key");
        // The token grants only public_profile; the test expects the failure callback and no login
        // left behind.
        AccessToken.setCurrentAccessToken(new AccessToken("1001", "Player One", null, Collections.singleton("public_profile")));
        activity.collectInfo("Fb", "OnOk", "OnFail");
        Host.idle();
        assertTrue(Host.unity().contains("UnitySendMessage Fb.OnFail("));
        assertFalse(CalvatroFacebookSDK.getInstance().hasLogin());
    }

    @Test
    public void overlayCollectsAndCloses() throws Exception {
        CookieActivity activity = startWithKey("server-key");
        // A one-element array, so the anonymous listener can hand its result back to the test.
        final String[] heard = new String[1];
        RequestSuccessOrNotListener listener = new RequestSuccessOrNotListener() {
            @Override
            public void onSuccess(String jsonstr) {
                heard[0] = jsonstr;
            }

            @Override
            public void onFail(String jsonstr) {
                heard[0] = "fail";
            }
        };
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        CalvatroFacebookSDK.getInstance().showFacebookLoginUI(activity, listener);
        List<View> views = windows.getViews();
        // The overlay is the view added last to the activity's window manager.
        View overlay = views.get(views.size() - 1);
        overlay.findViewById(R.id.fb_login_btn).performClick();
        startLoginScreen();
        Host.idleUntil(() -> heard[0] != null);
        assertTrue(heard[0].contains("\"email\":\"player@example.org\""));
        assertFalse(windows.getViews().contains(overlay));

        CalvatroFacebookSDK.getInstance().showFacebookLoginUI(activity, listener);
        overlay = windows.getViews().get(windows.getViews().size() - 1);
        // The close button removes the overlay without any login.
        overlay.findViewById(R.id.close).performClick();
        assertFalse(windows.getViews().contains(overlay));
    }

    @Test
    public void sdkCallsLogInOutAndPrintKeyHash() throws Exception {
        startWithKey("server-key");
        CalvatroFacebookSDK sdk = CalvatroFacebookSDK.getInstance();
        sdk.login();
        startLoginScreen();
        assertTrue(sdk.hasLogin());
        sdk.testGetInfomation();
        Host.idle();
        assertTrue(Host.logged("CalvatroFacebookSDK", "\"name\":\"Player One\""));
        sdk.logout();
        assertFalse(sdk.hasLogin());

        Context app = RuntimeEnvironment.getApplication();
        // Any certificate bytes will do: the expected hash is built the same way as the logged
        // one, as Base64 of the SHA digest of the certificate bytes.
        Signature certificate = new Signature(new byte[]{1, 2, 3});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{certificate};
        sdk.printKeyHash(app);
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(certificate.toByteArray()), Base64.DEFAULT);
        assertTrue(Host.logged("Facebook KeyHash:", hash));
    }
}
