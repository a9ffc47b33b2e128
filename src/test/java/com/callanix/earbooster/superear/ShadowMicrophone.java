/*
 * Replaces three AudioRecord natives: buffer sizing, start, which throws while unavailable is set,
 * and byte reads filled with SAMPLE.
 */
package com.callanix.earbooster.superear;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side shadow of AudioRecord in place of Robolectric's own, whose minimum buffer size ignores
 * the channel count (22050 bytes for 44100 Hz stereo 16-bit, not a whole number of frames, so new
 * AudioRecord throws). Like a microphone, each read blocks a few milliseconds and gives 16-bit
 * samples of SAMPLE; while unavailable, as a microphone in use elsewhere, it refuses to start.
 */
@Implements(AudioRecord.class)
public class ShadowMicrophone {
    public static final short SAMPLE = 200;
    static volatile boolean unavailable;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        // For 44100 Hz stereo, 44100 / 50 = 882 frames, times 2 channels and 2 bytes, gives 3528
        // bytes, a whole number of frames.
        return sampleRate / 50 * channelCount * 2; // 20 ms of 16-bit frames
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        if (unavailable) {
            throw new IllegalStateException("microphone unavailable");
        }
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // An interrupted read returns 0 bytes and fills nothing.
            return 0;
        }
        // Low byte first, as 16-bit PCM is little-endian, so 200 gives 0xC8 then 0x00. An odd last
        // byte is left as it was.
        for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
            audioData[i] = (byte) SAMPLE;
            audioData[i + 1] = (byte) (SAMPLE >> 8);
        }
        return sizeInBytes;
    }
}
