/*
 * Registered as a sensor listener for the chat activity, but it reacts to nothing. Both callbacks
 * are empty, and brightness keeps its starting value of 1.0f.
 */
package com.icbc.im.ui.activity.chat;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class ChatSensorListener implements SensorEventListener {
    final BaseChatActivity activity;
    float brightness;
    
    ChatSensorListener(final BaseChatActivity activity) {
        this.activity = activity;
        this.brightness = 1.0f;
    }
    
    @Override
    public void onSensorChanged(final SensorEvent sensorEvent) {
    }
    
    @Override
    public void onAccuracyChanged(final Sensor sensor, final int n) {
    }
}
