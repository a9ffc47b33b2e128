/*
 * Gives each test a plugged-in headset, a created AudioService whose binder answers bindService,
 * and a listener on every AudioTrack write that keeps the first 16-bit sample. Tests drive the
 * service with command, which calls onStartCommand directly, and with deliver, which feeds it the
 * intents the app itself started, in order. awaitOutput polls the kept sample. After each test the
 * recording thread is stopped and the static fields of RecordingThread and AudioRecorder are
 * reset.
 */
package com.callanix.earbooster.superear;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.callanix.earbooster.superear.Service.AudioRecorder;
import com.callanix.earbooster.superear.Service.AudioService;
import com.callanix.earbooster.superear.Service.RecordingThread;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part that Robolectric leaves to the test: a wired headset, AudioService's binder for
 * bindService, and every intent the app starts handed to AudioService as Android would. The
 * recorder's static state outlives a test, so it is stopped and cleared after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    static final String PREFIX = "com.callanix.earbooster.superear.";
    Application app;
    AudioManager audioManager;
    AudioService service;
    /**
     * Integer.MIN_VALUE means nothing has been written yet, since no 16-bit sample can hold it.
     */
    final AtomicInteger lastOutput = new AtomicInteger(Integer.MIN_VALUE);
    /**
     * The bytes are little-endian. The low byte is masked to be unsigned and the high byte keeps
     * its sign, so bytes 0x90 and 0x01 give 144 + 256 = 400.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener output = (track, data, format) -> lastOutput.set(data[0] & 0xff | data[1] << 8);

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setWiredHeadsetOn(true);
        service = Robolectric.buildService(AudioService.class).create().get();
        // Without this, a bindService to AudioService from an activity would have no binder to
        // connect to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        ShadowAudioTrack.addAudioDataListener(output);
    }

    @After
    public void stopHost() throws InterruptedException {
        Thread thread = ReflectionHelpers.getStaticField(RecordingThread.class, "instance");
        // A stop that comes while the thread is still asking for audio focus is missed: stop again.
        for (int i = 0; i < 20 && (i == 0 || thread != null && thread.isAlive()); i++) {
            // The loop runs at least once, even when no thread was ever made. It then repeats up
            // to 20 times with 100 ms joins, about 2 s in all.
            RecordingThread.stopRunning();
            if (thread != null) {
                thread.join(100);
            }
        }
        ShadowAudioTrack.removeAudioDataListener(output);
        ShadowMicrophone.unavailable = false;
        // These static fields outlive the test in the same JVM. They go back to their starting
        // values: no recorder or listener, amplification off and factor 1.0.
        ReflectionHelpers.setStaticField(RecordingThread.class, "recorder", null);
        ReflectionHelpers.setStaticField(RecordingThread.class, "statusListener", null);
        ReflectionHelpers.setStaticField(AudioRecorder.class, "amplifyEnabled", false);
        ReflectionHelpers.setStaticField(AudioRecorder.class, "amplifyFactor", 1.0);
    }

    /** Opens the manifest's launcher activity, as the launcher does. */
    Activity openScreen() throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** An intent to AudioService, as another app or the launcher sends it. */
    void command(String action) {
        service.onStartCommand(new Intent(PREFIX + action).setClass(app, AudioService.class), 0, 0);
    }

    /** Hands the started intents to AudioService, in order, until one has the action (given whole or after PREFIX). */
    void deliver(String action) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            // Runs posted main-thread work, which may start further intents.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                // Recording runs on its own thread, so an intent may still arrive. Wait briefly
                // before looking again.
                Thread.sleep(5);
                continue;
            }
            // Intents before the wanted one are handled too, never skipped, so the service sees
            // them in the order they were started.
            service.onStartCommand(intent, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            if (action.equals(intent.getAction()) || (PREFIX + action).equals(intent.getAction())) {
                return;
            }
        }
        fail("no " + action + " reached AudioService");
    }

    /** Waits until the AudioTrack is written 16-bit samples of the value. */
    void awaitOutput(int value) throws InterruptedException {
        // Polls every 5 ms and gives up after 5 s.
        for (long end = System.currentTimeMillis() + 5000; lastOutput.get() != value; Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                fail("the AudioTrack got " + lastOutput.get() + ", not " + value);
            }
        }
    }
}
