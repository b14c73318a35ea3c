package com.callatia.b2b_demo;

import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.app.AppController;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Method;

/**
 * The host's part under Robolectric. A device gives Fresco a native library folder, Robolectric
 * does not, so SoLoader runs in test mode; and a device creates the app once per process, while
 * Robolectric creates one per test in the same process, so Parse's plug-ins and its current
 * installation from the last test are dropped before the app's own onCreate runs it again, the
 * app's requests are cancelled when its test ends, so that none of their answers reaches a screen
 * of a test that is over, and the cart starts empty, as in a new process, so that a wait for the
 * login's cart is not met by the last test's.
 */
public class TestApp extends AppController {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        AppUtils.cartItems.clear();
        try {
            Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
            Class<?> core = Class.forName("com.parse.ParseCorePlugins");
            Method instance = core.getMethod("getInstance");
            Method coreReset = core.getDeclaredMethod("reset");
            instance.setAccessible(true);
            coreReset.setAccessible(true);
            coreReset.invoke(instance.invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        getRequestQueue().cancelAll(request -> true);
        getRequestQueue().stop();
        super.onTerminate();
    }
}
