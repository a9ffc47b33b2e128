/*
 * Tests AudioService through Host. start sends the start command, then delivers started intents
 * until the service's own ACTION_UPDATE_NOTIFICATION has been handled, so the service's state has
 * settled. Results come from isRunning, from the notification under id 1 in the shadow
 * NotificationManager, from listeners the tests register, and from lastOutput, the first sample
 * written to the AudioTrack.
 */
package com.callanix.earbooster.superear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.callanix.earbooster.superear.Service.AudioService;
import com.callanix.earbooster.superear.Service.RecordingThread;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

public class AudioServiceTest extends Host {

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    private void start() throws InterruptedException {
        command("ACTION_START_SERVICE");
        deliver("ACTION_UPDATE_NOTIFICATION");
    }

    @Test
    public void startWithHeadsetPlaysTheMicrophoneInTheForeground() throws InterruptedException {
        start();
        assertTrue(service.isRunning());
        // With amplification off, the microphone's samples reach the track unchanged.
        awaitOutput(ShadowMicrophone.SAMPLE);
        assertEquals(app.getString(R.string.notification_running), notification().tickerText);
        assertSame(notification(), shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void startWithoutHeadsetAudioFocusOrMicrophoneStaysStopped() throws InterruptedException {
        audioManager.setWiredHeadsetOn(false);
        start();
        assertFalse(service.isRunning());
        assertEquals(app.getString(R.string.notification_stopped), notification().tickerText);

        audioManager.setWiredHeadsetOn(true);
        // Only the next focus request is refused.
        shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        start();
        assertFalse(service.isRunning());

        shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        ShadowMicrophone.unavailable = true;
        start();
        assertFalse(service.isRunning());
        // Focus was granted before the microphone failed to start, and the test expects it to be
        // given back.
        assertNotNull(shadowOf(audioManager).getLastAbandonedAudioFocusListener());
        // lastOutput still holds the starting value, so none of the three failed starts wrote a
        // sample.
        assertEquals(Integer.MIN_VALUE, lastOutput.get());
    }

    @Test
    public void stopsByIntentHeadsetUnplugAndFocusChange() throws InterruptedException {
        start();
        command("ACTION_STOP_SERVICE");
        deliver("ACTION_UPDATE_NOTIFICATION");
        assertFalse(service.isRunning());
        assertEquals(app.getString(R.string.notification_stopped), notification().tickerText);
        assertTrue(shadowOf(service).isForegroundStopped());

        start();
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The test expects the noisy broadcast to come back as a start of AudioService with that
        // same action.
        deliver(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        deliver("ACTION_UPDATE_NOTIFICATION");
        assertFalse(service.isRunning());

        start();
        // The thread is kept before the focus loss so it can be joined afterwards.
        Thread recording = ReflectionHelpers.getStaticField(RecordingThread.class, "instance");
        // Calls the listener passed with the last focus request, as the system would on a
        // permanent loss.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        recording.join(2000);
        assertFalse(recording.isAlive());
        assertFalse(service.isRunning());
    }

    @Test
    public void notificationShowsUpdatesTheListenerAndCloses() throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        command("ACTION_SHOW_NOTIFICATION");
        assertEquals(1, shadowOf(manager).size());

        AtomicReference<Boolean> recording = new AtomicReference<>();
        service.setStatusListener((isRecording, amplify) -> recording.set(isRecording));
        command("ACTION_UPDATE_NOTIFICATION");
        assertFalse(recording.get());

        app.sendBroadcast(new Intent(PREFIX + "ACTION_NOTIFICATION_CLOSE_NOTIFICATION"));
        deliver("ACTION_NOTIFICATION_CLOSE_NOTIFICATION");
        deliver("ACTION_UPDATE_NOTIFICATION");
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void notificationAmplifyButtonFlipsAmplificationOnceAlsoAfterTheServiceIsMadeAgain() throws InterruptedException {
        // Destroys Host's service and makes a fresh one. Amplification starts off, so one handled
        // switch gives true. If a receiver left over from the old instance also handled it, the
        // value would flip back to false.
        service.onDestroy();
        service = Robolectric.buildService(AudioService.class).create().get();
        AtomicReference<Boolean> amplified = new AtomicReference<>();
        service.setStatusListener((isRecording, amplify) -> amplified.set(amplify));
        app.sendBroadcast(new Intent(PREFIX + "ACTION_NOTIFICATION_SWITCH_AMPLIFICATION"));
        deliver("ACTION_NOTIFICATION_SWITCH_AMPLIFICATION");
        deliver("ACTION_UPDATE_NOTIFICATION");
        assertTrue(amplified.get());
    }

    @Test
    public void levelNineteenDoublesTheSamplesWhileAmplificationIsOn() throws InterruptedException {
        service.setAmplifyLevel(19);
        start();
        // The level alone changes nothing while amplification is off, so the first output is still
        // SAMPLE.
        awaitOutput(ShadowMicrophone.SAMPLE);
        AudioService.toggleAmplify();
        // At level 19 with amplification on, 200 becomes 400.
        awaitOutput(2 * ShadowMicrophone.SAMPLE);
        service.setAmplifyLevel(9);
        // Level 9 lets 200 through unchanged even with amplification on.
        awaitOutput(ShadowMicrophone.SAMPLE);
    }
}
