/* Stand-in for the crash reporter's starter, whose library isn't served here: does nothing. */
package android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class id0 {
    public static void x(Context context, Crashlytics kit) { }
}
