/* Stand-in for the crash reporter's starter, whose library no registry here serves: it does nothing. */
package android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class id0 {
    public static void x(Context context, Crashlytics kit) { }
}
