/*
 * Keeps the start and stop state for recording in static fields shared by all callers, and runs
 * the blocking AudioRecorder.startRecording loop on a worker thread. startRunning creates or
 * reuses the single thread and starts it. stopRunning clears the flag, drops the instance and
 * stops the shared recorder, which ends that loop. All the other static methods pass through to
 * one lazily created AudioRecorder.
 */
package com.callanix.earbooster.superear.Service;

import android.app.Activity;
import android.util.Log;

import com.callanix.earbooster.superear.R;
import com.callanix.earbooster.superear.extras.ActivityUtils;
import com.callanix.earbooster.superear.extras.StateListener;

public class RecordingThread extends Thread {

    /**
     * Read directly by AudioService.updateNotification as the state shown in the notification.
     */
    static volatile boolean running = false;

    private static volatile RecordingThread instance;
    private static AudioRecorder recorder;

    private static StateListener statusListener;


    private RecordingThread() {
    }

    public static synchronized void startRunning() {
        Log.d("AudioService", "startRunning()");
        if (!running) {
            instance = instance == null ? new RecordingThread() : instance;
            // Set before the thread runs, so a second start before run begins starts nothing.
            running = true;
            instance.start();
        }
    }

    protected static void setStatusListener(StateListener listener) {
        statusListener = listener;
    }

    public static void stopRunning() {
        running = false;
        // Dropping the instance makes the next startRunning create a new thread.
        instance = null;

        try {
            getRecorder().stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void setAmplifyEnabled(boolean enabled) {
        AudioService.amplifyIcon = enabled ? R.drawable.ic_action_indoor : R.drawable.ic_action_outside;
        getRecorder().setAmplifyEnabled(enabled);
    }


    protected static void notifyStatus() {
        if (statusListener != null) {
            statusListener.onChange(running, isAmplifyEnabled());
        }
    }

    static void setAmplifyLevel(int newLevel) {
        getRecorder().setAmplifyLevel(newLevel);
    }

    static void setVolume(int newVolume) {
        getRecorder().setVolume(newVolume);
    }

    protected static boolean isAmplifyEnabled() {
        return getRecorder().isAmplifyEnabled();
    }

    protected static boolean isRunning() {
        return running;
    }

    /**
     * The first call also builds the AudioRecord and AudioTrack, so a getter such as
     * isAmplifyEnabled can trigger audio setup.
     */
    private static AudioRecorder getRecorder() {
        if (recorder == null) {
            recorder = new AudioRecorder();
        }
        return recorder;
    }

    @Override
    public void run() {
        // A thread stopped or replaced before its run began records nothing.
        if (instance != this) {
            return;
        }
        try {
            getRecorder().startRecording();
        } catch (Exception e) {
            // Passes the status listener to ActivityUtils as the current Activity before the
            // failure is logged.
            ActivityUtils.setCurrentActivity((Activity) statusListener);
            e.printStackTrace();

            // Resets the flag and, through the recorder's stop, asks the service to redraw the
            // notification as stopped.
            stopRunning();
        }
    }
}
