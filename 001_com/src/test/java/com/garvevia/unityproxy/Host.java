package com.garvevia.unityproxy;

import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.InAppBillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests and the start: starts the app as Android would and lets its main
 * looper run; keeps what the game's script receives.
 */
final class Host {

    private static final PrintStream STDOUT = System.out;
    private static final ByteArrayOutputStream sOut = new ByteArrayOutputStream();

    static {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                STDOUT.write(b, off, len);
                sOut.write(b, off, len);
            }
        }, true));
    }

    /** Starts CookieActivity in the app (CookieApplication), the billing stand-in bound or not. */
    static CookieActivity start(boolean billing) {
        if (billing) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingServiceStandIn());
        }
        sOut.reset();
        CookieActivity activity = Robolectric.buildActivity(CookieActivity.class).setup().get();
        idle();
        return activity;
    }

    /** What UnitySendMessage printed since the start. */
    static String unity() {
        return sOut.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for work that other threads hand back to it. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
