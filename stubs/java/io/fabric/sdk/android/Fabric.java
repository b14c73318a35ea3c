package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's kit loader (not served by any registry here): it keeps the kits it is
 * handed and starts nothing, since crash reports have nowhere to go on this machine.
 */
public class Fabric {
    private static Kit[] kits = new Kit[0];

    public static void with(Context context, Kit... given) {
        kits = given;
    }
}
