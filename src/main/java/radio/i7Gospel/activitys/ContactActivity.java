/*
 * Contact form that sends a listener's name, email, requested song and message to a remote form
 * endpoint. A tap on the send button validates the four fields in order and, only if all pass,
 * starts SendContactTask with their texts. The task posts them with app and device details over
 * OkHttp on a background thread. onPreExecute shows the spinner and disables the button while the
 * request runs, and onPostExecute restores both and shows a confirmation dialog or an error toast.
 */
package radio.i7Gospel.activitys;

import android.MessageDialog;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.text.Normalizer;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import radio.i7Gospel.R;

public class ContactActivity extends AppCompatActivity {
    /**
     * Form key under which the song text is posted; it is set only in initViews, so the task
     * relies on initViews having run.
     */
    private String songFieldName;

    private AutoCompleteTextView songField;

    private AutoCompleteTextView emailField;

    private AutoCompleteTextView nameField;

    private Button sendButton;

    private EditText messageField;

    private ProgressBar progressBar;

    /**
     * Takes exactly four parameters in the order name, email, song, message, matching the execute
     * call in the send button's click handler.
     */
    private class SendContactTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            // Only the email is sent as typed. In the message, line breaks become <br/> before
            // accent removal, so "Olá\nSé" is posted as "Ola<br/>Se".
            RequestBody body = new FormBody.Builder()
                    .add("nome", normalizeText(ContactActivity.this, strings[0]))
                    .add("email", strings[1])
                    .add(songFieldName, normalizeText(ContactActivity.this, strings[2]))
                    .add("mensagem", normalizeText(ContactActivity.this, strings[3].replace("\n", "<br/>")))
                    .add("cliente", getResources().getString(R.string.idApp))
                    .add("radio", getString(R.string.radApp))
                    .add("sistema", "Android " + Build.VERSION.RELEASE)
                    .add("dispositivo", Build.MANUFACTURER + " - " + Build.MODEL)
                    .build();

            Request request = new Request.Builder()
                    .url("https://www.contact-service.example/contato_radio_salvar.php")
                    .post(body)
                    .build();

            OkHttpClient client = new OkHttpClient();

            // Try-with-resources closes the response. A non-2xx status returns false, and any
            // exception, such as a network failure, is swallowed and also reported as false, which
            // leads to the error toast.
            try (Response response = client.newCall(request).execute()) {
                return response.isSuccessful();
            } catch (final Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Runs on the UI thread; the spinner and button are reset before either outcome is
            // shown.
            getProgressBar(ContactActivity.this).setVisibility(View.GONE);
            getSendButton(ContactActivity.this).setEnabled(true);

            if (success) {
                MessageDialog dialog = new MessageDialog(ContactActivity.this);

                dialog.setKind(1);
                dialog.setMessage(R.string.confirm_msg);
                dialog.show();
            } else {
                Toast.makeText(ContactActivity.this, getString(R.string.erro_msg4), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getProgressBar(ContactActivity.this).setVisibility(View.VISIBLE);
            getSendButton(ContactActivity.this).setEnabled(false);
        }
    }

    protected static ProgressBar getProgressBar(ContactActivity activity) {
        return activity.progressBar;
    }

    protected static Button getSendButton(ContactActivity activity) {
        return activity.sendButton;
    }

    /**
     * These static accessors let the inner task reach the activity's private state; this one
     * delegates to removeAccents.
     */
    protected static String normalizeText(ContactActivity activity, String str) {
        return activity.removeAccents(str);
    }

    protected static String getSongFieldName(ContactActivity activity) {
        return activity.songFieldName;
    }

    private void initViews() {
        nameField = findViewById(R.id.edtNome);
        emailField = findViewById(R.id.edtEmail);
        messageField = findViewById(R.id.edtTexto);
        songField = findViewById(R.id.edtMusica);
        sendButton = findViewById(R.id.bt_enviar);
        progressBar = findViewById(R.id.progressBar);
        songFieldName = "musica";

        // The && chain stops at the first invalid field, so only that field gets the error message
        // and focus; with an empty name, for example, the email is not checked yet.
        sendButton.setOnClickListener(view -> {
            if (
                validateNotEmpty(nameField, getString(R.string.campos)) &&
                validateEmail(emailField, getString(R.string.campos)) &&
                validateNotEmpty(songField, getString(R.string.campos)) &&
                validateNotEmpty(messageField, getString(R.string.campos))
            ) {
                new SendContactTask().execute(
                    nameField.getText().toString(),
                    emailField.getText().toString(),
                    songField.getText().toString(),
                    messageField.getText().toString()
                );
            }
        });

        // Pressing Done on the message keyboard runs the same validate-and-send path; returning
        // false leaves the action unconsumed for default handling.
        messageField.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                sendButton.performClick();
            }

            return false;
        });
    }

    @SuppressLint("NewApi")
    private String removeAccents(String str) {
        // NFD splits each accented letter into its base letter plus a combining mark. The regex
        // then deletes every non-ASCII character, so "Canção" becomes "Cancao", while characters
        // with no ASCII base, such as emoji, vanish entirely.
        String input = Normalizer.normalize(str, Normalizer.Form.NFD);
        return Pattern.compile("[^\\p{ASCII}]").matcher(input).replaceAll("");
    }

    private boolean validateEmail(EditText editText, String errorMsg) {
        // matches() requires the whole text to be an address, and empty text fails too, so the
        // email field needs no separate emptiness check.
        if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText()).matches()) {
            editText.setError(errorMsg);
            editText.setFocusable(true);
            editText.requestFocus();
            return false;
        }
        return true;
    }


    private boolean validateNotEmpty(EditText editText, String errorMessage) {
        // True only for null or zero-length text; a field holding just spaces passes.
        if (TextUtils.isEmpty(editText.getText())) {
            editText.setError(errorMessage);
            editText.setFocusable(true);
            editText.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up acts as Back; true is returned for every item, so each one is reported as handled.
        if (item.getItemId() == android.R.id.home) { this.onBackPressed(); }

        return true;
    }
}
