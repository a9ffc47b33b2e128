/*
 * Binds AudioService while the screen exists and keeps the two in step. Once the connection
 * arrives, it keeps the service, registers itself as the state listener and sets the service
 * toggle from isRunning. After that, button clicks and slider moves go to the service, and
 * onChange sends recording and amplification state back to the two toggles. The service field is
 * set only between onServiceConnected and onServiceDisconnected, so the forwarding handlers rely
 * on the connection having been made.
 */
package com.callanix.earbooster.superear;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.callanix.earbooster.superear.Service.AudioService;
import com.callanix.earbooster.superear.Service.ServiceBinder;
import com.callanix.earbooster.superear.extras.StateListener;

/**
 * Main screen: binds AudioService, drives it from its buttons and sliders and shows its state.
 */
public class MainActivity extends Activity implements StateListener, SeekBar.OnSeekBarChangeListener {
    private AudioService service;
    private ToggleButton serviceButton;
    private ToggleButton amplifyButton;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ServiceBinder) binder).getService();
            service.setStatusListener(MainActivity.this);
            // A service started earlier by a command is already running when the screen binds, so
            // the toggle is set here rather than left for the next onChange.
            serviceButton.setChecked(service.isRunning());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        serviceButton = findViewById(R.id.toggleButton_service);
        amplifyButton = findViewById(R.id.toggleButton_amplify);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        SeekBar volumeBar = findViewById(R.id.seekBar_volume);
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The progress is set before the listener is attached, so this first value does not reach
        // onProgressChanged, which would call the service before it is connected.
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.seekBar_amplify)).setOnSeekBarChangeListener(this);

        bindService(new Intent(this, AudioService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    public void toggleService(View view) {
        service.toggleService();
    }

    public void toggleAmplify(View view) {
        // This is a static call, so it works without the bound service.
        AudioService.toggleAmplify();
    }

    @Override
    public void onChange(boolean isRecording, boolean amplifyEnabled) {
        serviceButton.setChecked(isRecording);
        amplifyButton.setChecked(amplifyEnabled);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both sliders share this listener. fromUser is ignored, so progress set in code is
        // forwarded too.
        if (seekBar.getId() == R.id.seekBar_amplify) {
            service.setAmplifyLevel(progress);
        } else {
            service.setVolume(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
