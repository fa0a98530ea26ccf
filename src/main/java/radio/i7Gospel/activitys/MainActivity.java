/*
 * Main player screen. onCreate binds the link helper and views, starts an in-app update check,
 * then starts and binds MediaPlayerService. When the binding connects, the service is stored in
 * Applications.playerService, this activity becomes its listener, and the network receiver is
 * registered. The service reports through loading, start and pause, which swap the play button
 * icon and spinner, and close finishes the screen. stopPlayback is the shared teardown used by
 * back, destroy and lost connectivity.
 */
package radio.i7Gospel.activitys;

import android.LinkOpener;
import android.MessageDialog;
import android.NetworkListener;
import android.NetworkReceiver;
import android.PlayerListener;
import android.VersionCheckTask;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import radio.i7Gospel.Applications;
import radio.i7Gospel.R;
import radio.i7Gospel.services.MediaPlayerService;

/**
 * <p>A atividade principal da aplicação.</p>
 *
 */
public class MainActivity extends AppCompatActivity implements PlayerListener, NetworkListener, View.OnClickListener {

    private ImageButton playButton;
    private ProgressBar progressBar;
    private LinkOpener linkHelper;
    /**
     * Request code handed to the flexible update flow.
     */
    private int updateRequestCode = 101;
    private AppUpdateManager updateManager;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;

            // Until this runs, Applications.playerService may be null; a play tap before then
            // throws inside onClick's try and only shows the loading toast.
            Applications.playerService = binder.getService();

            Applications.playerService.setListener(MainActivity.this);

            // Registered only after the service is set, since networkChanged calls
            // playerService.pause without a null check.
            NetworkReceiver.register(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) { }
    };

    /**
     * When a flexible update finishes downloading, completeUpdate is called at once to install it;
     * after INSTALLED the listener unregisters itself. Every state is logged at error level.
     */
    private class UpdateStateListener implements InstallStateUpdatedListener {
        @Override
        public void onStateUpdate(InstallState installState) {
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                getUpdateManager(MainActivity.this).completeUpdate();
            } else if (installState.installStatus() == InstallStatus.INSTALLED) {
                if (getUpdateManager(MainActivity.this) != null) {
                    getUpdateManager(MainActivity.this).unregisterListener(this);
                }
            }

            Log.e(MainActivity.UpdateStateListener.class.getName(), "InstallStateUpdatedListener: state: " + installState.installStatus());
        }
    }

    protected static AppUpdateManager getUpdateManager(MainActivity activity) {
        return activity.updateManager;
    }

    /**
     * Shows the pause icon plus the spinner during loading; while the spinner is visible, onClick
     * only shows the loading toast.
     */
    @Override
    public void loading() {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.bt_pause);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void networkChanged() {
        // Only a connected() value of 1 returns early; any other value pauses the player, tears
        // playback down and shows the suspension dialog.
        if (NetworkReceiver.connected() == 1) { return; }

        Applications.playerService.pause();

        stopPlayback();

        MessageDialog dialog = new MessageDialog(this);

        dialog.setKind(1);
        dialog.setMessage(R.string.suspenso_txt);
        dialog.show();
    }

    private void bindViews() {
        progressBar = findViewById(R.id.progressBar);

        playButton = findViewById(R.id.btPlay);
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * The state listener is registered before update info is requested, so no download state is
     * missed.
     */
    private void checkForUpdates() {
        updateManager = AppUpdateManagerFactory.create(this);

        updateManager.registerListener(new UpdateStateListener());

        updateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    // VersionCheckTask runs only when this check finds no update to start; a
                    // SendIntentException from startUpdateFlowForResult is only logged, with no fallback.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        try {
                            updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, MainActivity.this, updateRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            Log.e(MainActivity.class.getName(), e.getMessage() + ".");
                        }
                    } else {
                        new VersionCheckTask(MainActivity.this).execute();
                    }
                });
    }

    /**
     * The listener is detached after stopSelf so no further callbacks reach this closing activity,
     * then the binding is dropped and the started service stopped. All steps share one try, so a
     * failure skips the remaining steps and is only printed; for example, unbindService throws
     * IllegalArgumentException on a second call after the binding is gone.
     */
    private void stopPlayback() {
        try {
            linkHelper.unbind();

            if (Applications.playerService != null) {
                Applications.playerService.stopSelf();
                Applications.playerService.setListener(null);
            }

            unbindService(serviceConnection);

            stopService(new Intent(getApplicationContext(), MediaPlayerService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing playing, or no service yet, playback is torn down and the activity
        // finishes; during playback the task only moves to the background, so the service keeps
        // playing.
        if (Applications.playerService == null || !Applications.playerService.isPlaying()) {
            stopPlayback();
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btPlay:
                try {
                    // A visible spinner means a stream is loading, so a tap only shows the loading
                    // toast instead of toggling playback.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        Toast.makeText(v.getContext(), getString(R.string.load), Toast.LENGTH_LONG).show();
                    } else if (!Applications.playerService.isPlaying()) {
                        Applications.playerService.play();
                    } else {
                        Applications.playerService.pause();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(v.getContext(), getString(R.string.load), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btFacebook:
                linkHelper.openInApp("com.facebook.katana", getString(R.string.facebook_id), getString(R.string.facebook));
                break;
            case R.id.btWhatsapp:
                linkHelper.open(getString(R.string.whatsapp), false);
                break;
            case R.id.btDoacao:
                linkHelper.openInTab(getString(R.string.doacao));
                break;
            case R.id.btPedido:
                Intent i = new Intent(v.getContext(), ContactActivity.class);

                startActivity(i);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        linkHelper = LinkOpener.create(MainActivity.this);
        linkHelper.bind();

        bindViews();

        checkForUpdates();

        try {
            Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);

            // The service is started as well as bound, so it outlives this binding: unbinding
            // alone does not destroy a started service, which is why stopPlayback also calls
            // stopService.
            startService(intent);

            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the teardown again even if back or lost connectivity already did; exceptions from
        // the repeat are caught inside stopPlayback.
        stopPlayback();
    }

    /**
     * Paused: play icon and hidden spinner, so the next tap calls play again.
     */
    @Override
    public void pause() {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.bt_play);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Playback began: pause icon stays and the spinner hides.
     */
    @Override
    public void start() {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.bt_pause);
            progressBar.setVisibility(View.GONE);
        }
    }
}
