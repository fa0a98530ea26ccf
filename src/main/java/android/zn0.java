package android;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** The app's message dialog. */
public class zn0 {
    private final AlertDialog.Builder builder;

    public zn0(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** The kind of dialog: 1 is a notice with one OK button. */
    public void i(int kind) {
        if (kind == 1) {
            builder.setPositiveButton(android.R.string.ok, null);
        }
    }

    public void e(int message) {
        builder.setMessage(message);
    }

    public void g() {
        builder.show();
    }
}
