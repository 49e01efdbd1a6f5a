/*
 * Checks that starting MultiDexApplication runs the install check, which logs exactly one line
 * under the BetterMultiDex tag, and checks the version rule on sample strings.
 */
package android.support.mutidex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BetterMultiDexTest {

    @Test
    @Config(application = MultiDexApplication.class)
    public void multiDexApplicationRunsTheInstallCheck() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MultiDexApplication);
        assertEquals(1, ShadowLog.getLogsForTag("BetterMultiDex").size());
    }

    @Test
    public void vmVersionRule() {
        // Only major.minor counts: 2.1.0 passes as major 2 with minor 1, 17.0.15+6-Debian passes
        // because 17 is above 2, 2.0.9 fails on minor 0, 1.6.0 fails on major 1, and null fails
        // without matching.
        assertTrue(BetterMultiDex.isVMMultidexCapable("2.1.0"));
        assertTrue(BetterMultiDex.isVMMultidexCapable("17.0.15+6-Debian"));
        assertFalse(BetterMultiDex.isVMMultidexCapable("2.0.9"));
        assertFalse(BetterMultiDex.isVMMultidexCapable("1.6.0"));
        assertFalse(BetterMultiDex.isVMMultidexCapable(null));
    }
}
