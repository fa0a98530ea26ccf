/*
 * Stand-in for the crash reporter's starter, whose library no registry here serves. It takes the
 * kits that Applications hands it and reports nothing.
 */
package android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class id0 {
    public static void x(Context context, Crashlytics kit) { }
}
