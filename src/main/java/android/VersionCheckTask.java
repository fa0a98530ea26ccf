/*
 * On a background thread, asks the server for the newest versionCode, posting this app's idApp
 * string as cliente. Back on the main thread, it shows an OK notice only when that number is
 * greater than the installed one.
 */
package android;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import radio.i7Gospel.R;

public class VersionCheckTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;

    public VersionCheckTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Request request = new Request.Builder()
                .url("https://www.contact-service.example/versao_app.php")
                .post(new FormBody.Builder().add("cliente", context.getString(R.string.idApp)).build())
                .build();

        // No answer, or one that is not a number, counts as no newer version.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            int newest = Integer.parseInt(response.body().string().trim());

            // The comparison is strictly greater: an answer of 2 against versionCode 1 gives true,
            // while an equal answer gives false and no notice.
            return newest > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean newer) {
        if (newer) {
            // The context must be able to show a dialog; the tests pass an activity.
            MessageDialog dialog = new MessageDialog(context);

            dialog.setKind(1);
            dialog.setMessage(R.string.atualizar_msg);
            dialog.show();
        }
    }
}
