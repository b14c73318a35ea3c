/*
 * Walks the app's screens from the manifest's launcher activity, with the stub server running for
 * the whole walk and stopped even when a step fails. Each activity is built and set up, then the
 * main looper is advanced until that activity starts another one or the wait runs out. Next its
 * visible texts and those of a showing dialog are printed. The started intent then becomes the
 * next activity to build. The walk ends when nothing is started or the started intent names no
 * component.
 */
package com.callatia.b2b_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.ShopServer;

/**
 * The app's start (README): the replacement server, then the manifest's launcher activity under
 * Robolectric, following each activity it starts and printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShopServer server = new ShopServer(ShopServer.loadData());
        server.start();
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = null;
            while (intent != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // Up to 100 rounds of 100 ms of looper time plus 20 ms of real sleep, which gives
                // at most about 10 s of looper time. The real sleep lets answers from other
                // threads arrive.
                for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
                print(activity);
                // Unlike peekNextStartedActivity, this call removes the intent, so the next round
                // sees only newly started activities.
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    // A system screen, such as the location permission request, waits for the user.
                    System.out.println("== " + intent.getAction());
                    intent = null;
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        // The latest dialog may belong to an earlier activity, so it is printed only while it is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            printTexts(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void printTexts(View view, String indent) {
        // Hidden or empty TextViews are skipped; buttons and edit fields are TextViews too, so
        // their texts are printed.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
