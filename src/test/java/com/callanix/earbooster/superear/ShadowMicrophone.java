package com.callanix.earbooster.superear;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Test-side shadow of AudioRecord in place of Robolectric's own, whose minimum buffer size ignores
 * the channel count (22050 bytes for 44100 Hz stereo 16-bit, not a whole number of frames, so new
 * AudioRecord throws). Like a microphone, each read blocks a few milliseconds and gives SAMPLE.
 */
@Implements(AudioRecord.class)
public class ShadowMicrophone {
    public static final byte SAMPLE = 5;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return sampleRate / 50 * channelCount * 2; // 20 ms of 16-bit frames
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            return 0;
        }
        Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, SAMPLE);
        return sizeInBytes;
    }
}
