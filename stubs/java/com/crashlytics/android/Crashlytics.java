package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics crash-report kit (not served here): a kit with no reporting.
 */
public class Crashlytics extends Kit {
}
