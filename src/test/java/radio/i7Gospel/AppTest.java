/*
 * Robolectric tests that drive MainActivity and ContactActivity through their buttons, then check
 * the screen, the bound MediaPlayerService, dialogs, toasts and started intents. startApp binds
 * the activity to the service instance the tests hold and registers the stream with the shadow
 * player. Tests that go online start a ContactServer on a free loopback port and route HTTPS to it
 * through proxy properties. Each step that sends or prepares something calls finishTasks() before
 * asserting on the result.
 */
package radio.i7Gospel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.VersionCheckTask;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import contactservice.ContactServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import radio.i7Gospel.activitys.ContactActivity;
import radio.i7Gospel.activitys.MainActivity;
import radio.i7Gospel.services.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * CustomTabsIntent always puts this extra on its launch intent, so its presence tells a tab
     * apart from a plain ACTION_VIEW intent.
     */
    private static final String TAB = "android.support.customtabs.extra.SESSION";

    private final Application app = RuntimeEnvironment.getApplication();
    private MediaPlayerService service;
    private MainActivity activity;
    private ServerSocket server;
    private Path saved;

    @Before
    public void startApp() {
        service = Robolectric.setupService(MediaPlayerService.class);
        // Makes bindService for this component return this instance's binder, so the activity
        // controls the same object the tests inspect; this must come before setupActivity.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        // Gives the shadow player media info for the stream URL: 1000 ms long, prepared with a 0
        // ms delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getString(R.string.stream)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stopServer() throws Exception {
        // Closing the proxy socket ends ContactServer's accept loop, which then stops its HTTPS
        // server.
        if (server != null) { server.close(); }
    }

    private void startServer(int newestVersion) throws Exception {
        // The file is created only when a complete request is saved, which is how the tests detect
        // that nothing was sent.
        saved = Files.createTempDirectory("pedidos").resolve("pedidos.txt");
        server = ContactServer.start(0, newestVersion, saved);
        // The default ProxySelector reads these properties, so every HTTPS call from the app
        // reaches the server's port, whatever host its URL names.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + server.getLocalPort());
    }

    private static void finishTasks() throws Exception {
        // SERIAL_EXECUTOR runs one task at a time in order. So when this empty task finishes,
        // every AsyncTask queued before it with execute() has done its background work. Idling the
        // main looper then runs their onPostExecute and other posted callbacks.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void assertScreen(int image, int spinner) {
        // Compares the resource id the play button's drawable was loaded from, which tells bt_play
        // and bt_pause apart.
        assertEquals(image, shadowOf(((ImageView) activity.findViewById(R.id.btPlay)).getDrawable()).getCreatedFromResId());
        assertEquals(spinner, activity.findViewById(R.id.progressBar).getVisibility());
    }

    private void assertDialog(int message) {
        assertEquals(app.getString(message), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void startsLikeAndroidAndFreesGlideMemoryWhenLow() {
        assertTrue(app instanceof Applications);
        assertScreen(R.drawable.bt_play, View.GONE);

        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Glide.get(app).getBitmapPool().put(bitmap);
        // After onLowMemory the pool must no longer hold the bitmap put into it, so get hands back
        // a different one.
        app.onLowMemory();
        assertNotSame(bitmap, Glide.get(app).getBitmapPool().get(8, 8, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void btPlayPreparesPlaysAndPausesThenBackStopsAll() throws Exception {
        click(R.id.btPlay);
        assertScreen(R.drawable.bt_pause, View.VISIBLE);
        click(R.id.btPlay);
        assertEquals(app.getString(R.string.load), ShadowToast.getTextOfLatestToast());

        finishTasks();
        assertTrue(service.isPlaying());
        assertScreen(R.drawable.bt_pause, View.GONE);

        click(R.id.btPlay);
        assertFalse(service.isPlaying());
        assertScreen(R.drawable.bt_play, View.GONE);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        activity.onDestroy();
    }

    @Test
    public void backWhilePlayingKeepsTheStreamUntilTheNotificationCloses() throws Exception {
        click(R.id.btPlay);
        finishTasks();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(service.isPlaying());

        // Takes the saved intent from the notification's first action and delivers it to
        // onStartCommand directly, as tapping close would.
        Intent close = shadowOf(shadowOf(service).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(close, 0, 2);
        assertFalse(service.isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectionDropStopsPlaybackWithANotice() throws Exception {
        click(R.id.btPlay);
        finishTasks();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The shadow's default active network is still connected, so this broadcast changes
        // nothing.
        finishTasks();
        assertTrue(service.isPlaying());
        assertNull(ShadowDialog.getLatestDialog());

        // With no active network, NetworkReceiver stores 0. The test then expects playback to
        // stop, the service to stop itself and the suspenso_txt notice to appear.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        finishTasks();
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertDialog(R.string.suspenso_txt);
    }

    @Test
    public void versionCheckTellsOnlyOfANewerVersion() throws Exception {
        // A server answer of 1 is not above the app's versionCode, so no dialog shows; an answer
        // of 2 brings up the notice.
        startServer(1);
        new VersionCheckTask(activity).execute();
        finishTasks();
        assertNull(ShadowDialog.getLatestDialog());

        server.close();
        startServer(2);
        new VersionCheckTask(activity).execute();
        finishTasks();
        assertDialog(R.string.atualizar_msg);
    }

    private Intent open(int button) {
        click(button);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linkButtonsOpenTheirPages() {
        // Without the Facebook app installed, the button opens its page in a Custom Tab.
        Intent intent = open(R.id.btFacebook);
        assertEquals(app.getString(R.string.facebook), intent.getDataString());
        assertTrue(intent.hasExtra(TAB));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals("fb://page/" + app.getString(R.string.facebook_id), open(R.id.btFacebook).getDataString());

        intent = open(R.id.btWhatsapp);
        assertEquals(app.getString(R.string.whatsapp), intent.getDataString());
        assertFalse(intent.hasExtra(TAB));

        intent = open(R.id.btDoacao);
        assertEquals(app.getString(R.string.doacao), intent.getDataString());
        assertTrue(intent.hasExtra(TAB));
    }

    private void send(ContactActivity form) throws Exception {
        form.findViewById(R.id.bt_enviar).performClick();
        finishTasks();
    }

    @Test
    public void songRequestIsCheckedSentAsAsciiAndConfirmed() throws Exception {
        startServer(1);
        ContactActivity form = Robolectric.buildActivity(ContactActivity.class, open(R.id.btPedido)).setup().get();
        String[] values = {"", "jose@example.com", "Canção", "Boa noite\nObrigado"};
        int[] fields = {R.id.edtNome, R.id.edtEmail, R.id.edtMusica, R.id.edtTexto};
        for (int i = 0; i < 4; i++) { ((TextView) form.findViewById(fields[i])).setText(values[i]); }
        send(form);
        // An empty name is refused in the form with the campos error and no request is made, so
        // the file doesn't exist yet.
        assertEquals(app.getString(R.string.campos), ((TextView) form.findViewById(R.id.edtNome)).getError().toString());
        assertFalse(Files.exists(saved));

        ((TextView) form.findViewById(R.id.edtNome)).setText("José");
        send(form);
        String request = Files.readString(saved);
        // ContactServer writes the form map as {key=value, ...} in the order the fields arrived.
        // This check therefore expects these four fields first and in this order, with accents
        // dropped and the newline sent as <br/>.
        assertTrue(request, request.contains("nome=Jose, email=jose@example.com, musica=Cancao, mensagem=Boa noite<br/>Obrigado"));
        assertDialog(R.string.confirm_msg);

        server.close();
        send(form);
        assertEquals(app.getString(R.string.erro_msg4), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.progressBar).getVisibility());
        assertTrue(form.findViewById(R.id.bt_enviar).isEnabled());

        shadowOf(form).clickMenuItem(android.R.id.home);
        assertTrue(form.isFinishing());
    }
}
