/*
 * Callback that receives the recording and amplification flags together in one call.
 */
package com.callanix.earbooster.superear.extras;

public interface StateListener {
    void onChange(boolean isRecording, boolean amplifyEnabled);
}
