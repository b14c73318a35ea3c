package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's kit loader (not served by any registry here): it starts none of the kits
 * it is handed, since crash reports have nowhere to go on this machine.
 */
public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
