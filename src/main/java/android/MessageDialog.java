/*
 * Wraps an AlertDialog.Builder: set the kind and the message first, then show() builds and
 * displays the dialog.
 */
package android;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class MessageDialog {
    private final AlertDialog.Builder builder;

    public MessageDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** The kind of dialog: 1 is a notice with one OK button. */
    public void setKind(int kind) {
        if (kind == 1) {
            // A null listener still closes the dialog when OK is tapped; any other kind adds no
            // button at all.
            builder.setPositiveButton(android.R.string.ok, null);
        }
    }

    public void setMessage(int message) {
        builder.setMessage(message);
    }

    public void show() {
        builder.show();
    }
}
