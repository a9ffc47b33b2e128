/*
 * Runs recording as a service and keeps a status-bar notification in step with it, passing each
 * command to the static RecordingThread methods. Every action, whether it comes from a
 * notification button, the noisy-audio broadcast or another start intent, ends in onStartCommand,
 * which sets notificationVisible and then starts, stops or toggles recording. Start and stop only
 * set the static serviceIcon and notificationText fields. The notification is redrawn when
 * AudioRecorder sends ACTION_UPDATE_NOTIFICATION back to this service, which calls
 * updateNotification. Bound clients get this instance through ServiceBinder.
 */
package com.callanix.earbooster.superear.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.callanix.earbooster.superear.MainActivity;
import com.callanix.earbooster.superear.R;
import com.callanix.earbooster.superear.extras.App;
import com.callanix.earbooster.superear.extras.NoisyAudioStreamReceiver;
import com.callanix.earbooster.superear.extras.StateListener;

public class AudioService extends Service {

    /**
     * One receiver instance is registered under five filters, so the single unregisterReceiver in
     * onDestroy removes all five registrations.
     */
    protected static BroadcastReceiver receiver; // BroadcastReceiver fires if the user unplugs headsets or presses a notification button
    private static boolean customNotification = true; // true if you want a custom notification, false for the default one
    private static String notificationText; // text shown inside the notification
    private static boolean notificationVisible = true; // true if you want notification, false if u don't want
    /**
     * Parsed from a string resource; startForeground and notify both use this id, so they replace
     * the same notification.
     */
    private static int notificationId;
    private static int serviceIcon = R.drawable.ic_action_diapason_off; // accordingly changes with status
    /**
     * Package-visible so RecordingThread.setAmplifyEnabled can switch it between the indoor and
     * outside icons.
     */
    static int amplifyIcon = R.drawable.ic_action_outside; // accordingly changes with status
    private final IBinder binder = new ServiceBinder(this);


    public AudioService() {
        // Integer.parseInt throws NumberFormatException if the notification_id resource is not an
        // integer, which fails construction.
        notificationId = Integer.parseInt(App.getAppContext().getString(R.string.notification_id));

        // Registered on the application context, and unregistered in onDestroy.
        registerReceivers();
    }

    /**
     * Reads the current state and writes its inverse through RecordingThread, which creates the
     * shared AudioRecorder on first use; the new state reaches the notification through the
     * recorder's update intent.
     */
    public static void toggleAmplify() {
        try {
            RecordingThread.setAmplifyEnabled(!RecordingThread.isAmplifyEnabled());
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private void registerReceivers() {
        Context ctx = App.getAppContext();
        // Each service construction replaces the static field, and onDestroy unregisters whichever
        // receiver the field holds at that time.
        receiver = new NoisyAudioStreamReceiver();

        IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        IntentFilter switchServiceFilter = new IntentFilter("com.callanix.earbooster.superear.ACTION_NOTIFICATION_SWITCH_SERVICE");
        IntentFilter switchAmplificationFilter = new IntentFilter("com.callanix.earbooster.superear.ACTION_NOTIFICATION_SWITCH_AMPLIFICATION");
        IntentFilter closeNotificationFilter = new IntentFilter("com.callanix.earbooster.superear.ACTION_NOTIFICATION_CLOSE_NOTIFICATION");
        IntentFilter updateNotificationFilter = new IntentFilter("com.callanix.earbooster.superear.ACTION_UPDATE_NOTIFICATION");

        ctx.registerReceiver(receiver, noisyFilter);
        ctx.registerReceiver(receiver, switchServiceFilter);
        ctx.registerReceiver(receiver, switchAmplificationFilter);
        ctx.registerReceiver(receiver, closeNotificationFilter);
        ctx.registerReceiver(receiver, updateNotificationFilter);
    }

    /**
     * creates a new status bar notification and returns it.
     *
     * @return the notification reflecting the current service state
     */
    private Notification buildNotification() {

        // The status-bar icon is always the "on" drawable; serviceIcon only changes the service
        // button inside the custom view.
        Notification notification = new Notification(R.drawable.ic_action_diapason_on, notificationText, System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (customNotification) {
            RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification);

            notificationView.setImageViewResource(R.id.imageButton_service, serviceIcon);
            notificationView.setImageViewResource(R.id.imageButton_amplify, amplifyIcon);
            notificationView.setTextViewText(R.id.textView_notification_status, notificationText);

            notification.contentView = notificationView;
            notification.contentIntent = contentIntent;

            // set notification onClick broadcasts
            Intent notificationButtonIntent;
            PendingIntent pending;

            // The three button PendingIntents share request code 0 but have different actions, so
            // they stay separate and FLAG_UPDATE_CURRENT never merges them.
            notificationButtonIntent = new Intent("com.callanix.earbooster.superear.ACTION_NOTIFICATION_SWITCH_SERVICE");
            pending = PendingIntent.getBroadcast(App.getAppContext(), 0, notificationButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationView.setOnClickPendingIntent(R.id.imageButton_service, pending);

            notificationButtonIntent = new Intent("com.callanix.earbooster.superear.ACTION_NOTIFICATION_SWITCH_AMPLIFICATION");
            pending = PendingIntent.getBroadcast(App.getAppContext(), 0, notificationButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationView.setOnClickPendingIntent(R.id.imageButton_amplify, pending);

            notificationButtonIntent = new Intent("com.callanix.earbooster.superear.ACTION_NOTIFICATION_CLOSE_NOTIFICATION");
            pending = PendingIntent.getBroadcast(App.getAppContext(), 0, notificationButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationView.setOnClickPendingIntent(R.id.imageButton_close, pending);

        } else {
            notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_action_diapason_on)
                    .setTicker(notificationText).setContentTitle(getString(R.string.app_name))
                    .setContentText(notificationText).setContentIntent(contentIntent).build();
        }
        return notification;
    }

    /**
     * Rebuilds and reposts the notification from the static fields, then reports the running and
     * amplify state to the status listener.
     */
    private void updateNotification() {
        // notify in notification bar
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationVisible) {
            // A failed start or a focus change stops recording without stopService.
            if (!RecordingThread.running) {
                serviceIcon = R.drawable.ic_action_diapason_off;
                notificationText = getString(R.string.notification_stopped);
            }
            Notification notification = buildNotification();

            if (!RecordingThread.running) {
                // When stopped, the service leaves the foreground, and the notify below reposts
                // the same notification as an ordinary one, so it stays visible.
                stopForeground(true);
            } else {
                startForeground(notificationId, notification);
            }
            manager.notify(notificationId, notification);
        } else {
            // A hidden notification is removed from the foreground, and cancelAll clears every
            // notification this app has posted.
            stopForeground(true);
            manager.cancelAll();
        }
        RecordingThread.notifyStatus();
    }

    public void setAmplifyLevel(int level) {
        RecordingThread.setAmplifyLevel(level);
    }

    public void setStatusListener(StateListener listener) {
        RecordingThread.setStatusListener(listener);
    }

    /*****
     * GUI methods
     ****/
    public boolean stopService(boolean closingApp) {
        // This stops recording only; the Android service keeps running. It returns false only if
        // an exception escapes. The notification refresh comes from the intent that
        // AudioRecorder.stopRecording always sends.
        Log.d("AudioService", "AudioService.stopService()");
        boolean result = false;
        try {
            RecordingThread.stopRunning();

            // update gui
            serviceIcon = R.drawable.ic_action_diapason_off;
            notificationText = App.getAppContext().getString(R.string.notification_stopped);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Chooses from RecordingThread's running flag; stopping passes closingApp as true.
     */
    public void toggleService() {
        if (RecordingThread.isRunning()) {
            stopService(true);
        } else {
            startService();
        }
    }

    public void setVolume(int newVolume) {
        RecordingThread.setVolume(newVolume);
    }

    public boolean isRunning() {
        return RecordingThread.isRunning();
    }

    /****
     * Service methods
     *****/
    public boolean startService() {
        // A true result means only that the thread was started. A missing headset or a refused
        // focus request fails later on that thread, where RecordingThread.run calls stopRunning.
        Log.d("AudioService", "AudioService.startService()");
        boolean result = false;
        try {
            RecordingThread.startRunning();

            // These values are used the next time updateNotification runs, which the recorder
            // requests once playback has begun.
            serviceIcon = R.drawable.ic_action_diapason_on;
            notificationText = App.getAppContext().getString(R.string.notification_running);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removes all five registrations made by registerReceivers, including the noisy-audio one.
        App.getAppContext().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart can deliver a null intent, and intents with no action are ignored as
        // well.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            // Reset on every action, so the custom RemoteViews layout is the one that gets built.
            customNotification = true;
            if (action.equals("com.callanix.earbooster.superear.ACTION_SHOW_NOTIFICATION")) {
                notificationVisible = true;
                updateNotification();
            } else if (action.equals("com.callanix.earbooster.superear.ACTION_START_SERVICE")) {
                notificationVisible = true;
                startService();
            } else if (action.equals("com.callanix.earbooster.superear.ACTION_STOP_SERVICE")
                    || action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                notificationVisible = true;
                stopService(false);
            } else if (action.equals("com.callanix.earbooster.superear.ACTION_NOTIFICATION_CLOSE_NOTIFICATION")) {
                // The notification is hidden before stopping, so the update that the stop triggers
                // takes the cancelAll branch.
                notificationVisible = false;
                stopService(true);
            } else if (action.equals("com.callanix.earbooster.superear.ACTION_NOTIFICATION_SWITCH_SERVICE")) {
                // Leaves notificationVisible unchanged, unlike the other actions.
                toggleService();
            } else if (action.equals("com.callanix.earbooster.superear.ACTION_NOTIFICATION_SWITCH_AMPLIFICATION")) {
                notificationVisible = true;
                toggleAmplify();
            } else if (action.equals("com.callanix.earbooster.superear.ACTION_SCREEN_OFF")
                    || action.equals("com.callanix.earbooster.superear.ACTION_SCREEN_ON")) {
                // screen state changes need no handling
            } else if (action.equals("com.callanix.earbooster.superear.ACTION_UPDATE_NOTIFICATION")) {
                updateNotification();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is possible above.
        return START_STICKY;
    }

}
