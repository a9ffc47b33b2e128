package com.callanix.earbooster.superear.Service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.callanix.earbooster.superear.extras.App;

/**
 * Captures microphone audio and plays it straight back on STREAM_MUSIC, on whichever thread calls
 * startRecording.
 */
public class AudioRecorder {

    /**
     * Static, so the amplify settings survive replacing the recorder instance.
     */
    private static double amplifyFactor = 1.0; // the loudness of the signal
    private static boolean amplifyEnabled = false; // whether amplification is on (loudness > 1)
    private int audioSource = MediaRecorder.AudioSource.CAMCORDER; // where the signal is coming from
    private int sampleRate = 44100; // how many samples are taken in a second
    private int channelConfig = AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_IN_STEREO; // number of channels: stereo
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // 16-bit PCM encoding
    /**
     * Computed during field initialisation, so sampleRate, channelConfig and audioFormat must stay
     * declared above this line.
     */
    private int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat); // size of audio chunks that are processed
    private int bitDepth = 16; // dimension of a single sample in bits
    private int channelCount = 1; // 1 for mono, 2 for stereo
    private AudioRecord recorder;
    private AudioTrack track;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private volatile boolean running = false;

    public AudioRecorder() {
        initAudio();
    }

    private void initAudio() {
        recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
        audioManager = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setParameters("noise suppression=auto");

        focusListener = new AudioFocusListener(this);
    }

    // ask the service to refresh the notification
    private void sendNotificationUpdate() {
        Intent intent = new Intent("com.callanix.earbooster.superear.ACTION_UPDATE_NOTIFICATION");
        // An explicit class delivers this to AudioService.onStartCommand rather than to the
        // broadcast receiver.
        intent.setClass(App.getAppContext(), AudioService.class);
        App.getAppContext().startService(intent);
    }

    /**
     * Blocks until running becomes false, so it must run on a worker thread. It raises the
     * priority of the calling thread. It throws IllegalThreadStateException before setting running
     * if there is no wired or Bluetooth A2DP output, or if audio focus is refused. If the recorder or
     * the track then fails, it gives up the focus and throws the failure.
     */
    public void startRecording() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        if (!audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothA2dpOn()) {
            Log.d("AudioRecorder", "start() please connect the headsets!!!!");
            throw new IllegalThreadStateException("Please connect the headsets");
        }

        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(focusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("AudioRecorder", "start() Sorry, don't gain audio focus");
            throw new IllegalThreadStateException("don't gain audio focus!!!!");
        }

        Log.d("AudioRecorder", "start() gain audio focus!!");

        byte[] data = new byte[bufferSize];

        running = true;

        int read = 0;
        try {
            if (recorder == null || track == null) {
                initAudio();
            }

            recorder.startRecording();

            if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                track.play();
            }

            // send update to the notification
            sendNotificationUpdate();

            while (running) {
                read = recorder.read(data, 0, bufferSize);
                if (AudioRecord.ERROR_INVALID_OPERATION != read) {
                    if (amplifyEnabled && amplifyFactor > 1) {
                        // Each 16-bit little-endian sample is scaled whole and kept within its range.
                        for (int i = 0, l = data.length - 1; i < l; i += 2) {
                            int sample = (int) ((data[i] & 0xff | data[i + 1] << 8) * amplifyFactor);
                            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
                            data[i] = (byte) sample;
                            data[i + 1] = (byte) (sample >> 8);
                        }
                    }
                    // Only the bytes actually read are played.
                    track.write(data, 0, read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            running = false;
            audioManager.abandonAudioFocus(focusListener);
            throw e;
        }
    }

    public void setAmplifyLevel(int newLevel) {
        // Level 0 gives 0.1, level 9 gives 1.0 and level 19 gives 2.0. Samples are only scaled
        // above 1.0, so levels 10 and up.
        amplifyFactor = (newLevel + 1) / 10.0;
    }

    public void setAmplifyEnabled(boolean enabled) {
        Log.d("AudioRecorder", "setVolumeAmplify(): " + enabled);
        amplifyEnabled = enabled;

        // update the UI
        sendNotificationUpdate();
    }

    public void stopRecording() {
        Log.d("AudioRecorder", "stop()");

        // The guard keeps a second stop (from the focus listener and stopRunning) from stopping
        // the track and recorder twice. The UI update is sent either way.
        if (running) {
            running = false;
            track.stop();
            recorder.stop();

            audioManager.abandonAudioFocus(focusListener);
        }

        // update the UI
        sendNotificationUpdate();
    }

    public void setVolume(int newVolume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    }

    public boolean isAmplifyEnabled() {
        return amplifyEnabled;
    }
}
