/*
 * Relays broadcasts to AudioService. Whatever action arrives, whether audio becoming noisy, a
 * notification button action or any other, the same intent is retargeted to AudioService and
 * started, so each action is handled by the service.
 */
package com.callanix.earbooster.superear.extras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.callanix.earbooster.superear.Service.AudioService;

public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("AUDIOMETER", "NoisyAudioStreamReceiver() intent " + intent.getAction());

        String action = intent.getAction();

        // The intents built here are not used; the received intent is forwarded to the service as is.
        if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            new Intent("com.callanix.earbooster.superear.ACTION_STOP_SERVICE");
        } else if ("com.callanix.earbooster.superear.ACTION_NOTIFICATION_SWITCH_SERVICE".equals(action)) {
            new Intent("com.callanix.earbooster.superear.ACTION_NOTIFICATION_SWITCH_SERVICE");
        } else if ("com.callanix.earbooster.superear.ACTION_NOTIFICATION_SWITCH_AMPLIFICATION".equals(action)) {
            new Intent("com.callanix.earbooster.superear.ACTION_NOTIFICATION_SWITCH_AMPLIFICATION");
        } else if ("com.callanix.earbooster.superear.ACTION_NOTIFICATION_CLOSE_NOTIFICATION".equals(action)) {
            new Intent("com.callanix.earbooster.superear.ACTION_NOTIFICATION_CLOSE_NOTIFICATION");
        }
        else if ("com.callanix.earbooster.superear.ACTION_UPDATE_NOTIFICATION".equals(action)) {
            new Intent("com.callanix.earbooster.superear.ACTION_UPDATE_NOTIFICATION");
        }

        // setClass makes the intent explicit while keeping its action and extras, so startService
        // reaches AudioService whatever the action string is.
        intent.setClass(context, AudioService.class);
        context.startService(intent);
    }
}
