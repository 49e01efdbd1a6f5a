/*
 * Application that calls BetterMultiDex.install right after its base context is attached, before
 * onCreate.
 */
package android.support.mutidex;

import android.app.Application;
import android.content.Context;

public class MultiDexApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BetterMultiDex.install(this);
    }
}
