/*
 * Passes each parameter string on to Robolectric's AudioManager, adding a ';' when it lacks one.
 * So "a=b" becomes "a=b;" and "a=b;" stays as it is.
 */
package com.callanix.earbooster.superear;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Robolectric's AudioManager refuses parameters without a trailing ';', which a device accepts.
 */
@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
