package com.callanix.earbooster.superear.Service;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final AudioRecorder recorder;

    AudioFocusListener(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Any focus change, including a regain, stops recording and the recording thread's state.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        RecordingThread.stopRunning();
    }
}
