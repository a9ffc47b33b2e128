/*
 * Hands bound clients the AudioService instance that created it, so they call its methods
 * directly.
 */
package com.callanix.earbooster.superear.Service;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final AudioService service;

    public ServiceBinder(AudioService service) {
        this.service = service;
    }

    public AudioService getService() {
        return service;
    }
}
