/*
 * Tests MainActivity against Host's service. openScreen goes through the launcher activity, which
 * binds the service Host registered, so clicks and slider moves reach that service. Each click is
 * followed by deliver, so the service's update intent and the listener's report to the toggles are
 * handled before the asserts run.
 */
package com.callanix.earbooster.superear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends Host {

    private ToggleButton toggle(Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void opensBoundAndShowsTheRunningService() throws Exception {
        command("ACTION_START_SERVICE");
        deliver("ACTION_UPDATE_NOTIFICATION");
        // The service was running before the screen opened, so the checked state comes from the
        // sync made when the connection arrived.
        assertTrue(toggle(openScreen(), R.id.toggleButton_service).isChecked());
    }

    @Test
    public void serviceToggleStartsTheBooster() throws Exception {
        ToggleButton button = toggle(openScreen(), R.id.toggleButton_service);
        button.performClick();
        deliver("ACTION_UPDATE_NOTIFICATION");
        assertTrue(service.isRunning());
        assertTrue(button.isChecked());
    }

    @Test
    public void serviceToggleWithoutHeadsetAsksForThemAndStaysStopped() throws Exception {
        audioManager.setWiredHeadsetOn(false);
        ToggleButton button = toggle(openScreen(), R.id.toggleButton_service);
        button.performClick();
        deliver("ACTION_UPDATE_NOTIFICATION");
        // The toast comes from UiThreadTask after recording could not start.
        assertEquals(app.getString(R.string.connect_headsets), ShadowToast.getTextOfLatestToast());
        assertFalse(service.isRunning());
        assertFalse(button.isChecked());
    }

    @Test
    public void amplifyToggleFlipsAmplification() throws Exception {
        ToggleButton button = toggle(openScreen(), R.id.toggleButton_amplify);
        button.performClick();
        deliver("ACTION_UPDATE_NOTIFICATION");
        assertTrue(button.isChecked());
        button.performClick();
        deliver("ACTION_UPDATE_NOTIFICATION");
        assertFalse(button.isChecked());
    }

    @Test
    public void slidersReachTheRecorderAndTheMusicVolume() throws Exception {
        Activity screen = openScreen();
        ((SeekBar) screen.findViewById(R.id.seekBar_amplify)).setProgress(19);
        ((SeekBar) screen.findViewById(R.id.seekBar_volume)).setProgress(3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        toggle(screen, R.id.toggleButton_amplify).performClick();
        toggle(screen, R.id.toggleButton_service).performClick();
        // Level 19 with amplification on doubles 200 to 400.
        awaitOutput(2 * ShadowMicrophone.SAMPLE);
    }
}
