/*
 * Supplies one UUID per install. The first construction reads it from private preferences, or
 * creates and stores a random one. The singleton then hands that same value to every caller
 * through three alias getters.
 */
package com.dratetia.support.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's open UDID: a random UUID made on first use and kept in the app's preferences.
 */
public class DeviceIdProvider {

    private static final String PREFS_NAME = "device_id_provider";
    private static final String KEY_UUID = "open_udid";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile DeviceIdProvider instance;

    private final UUID uuid;

    private DeviceIdProvider(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String value = sp.getString(KEY_UUID, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            // apply() writes in the background; the field is set from the local value below, so
            // this call does not wait for the write.
            sp.edit().putString(KEY_UUID, value).apply();
        }
        uuid = UUID.fromString(value);
    }

    public static DeviceIdProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceIdProvider.class) {
                if (instance == null) {
                    // Only the first caller's context is ever used. The application context is
                    // preferred so the singleton does not keep an activity alive.
                    instance = new DeviceIdProvider(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public UUID getDeviceId() {
        return uuid;
    }

    public UUID getDeviceUuid() {
        return uuid;
    }

    public UUID getOpenUDID() {
        return uuid;
    }
}
