/*
 * Watches sensor samples for one shake and answers a pending bridge call. onSensorChanged takes at
 * most one sample per 100 ms and compares it with the previous one. When the change is fast enough
 * it vibrates, sends the supplied JsResponse through the CLWebView and unregisters itself. After
 * 261 counted samples it unregisters without answering.
 */
package com.dratetia.support.clwebview;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.webkit.WebView;

class ShakeDetector implements SensorEventListener {

    private SensorManager sensorManager;
    private Vibrator vibrator;
    private CLWebView webView;
    private JsResponse response;

    private int shakeCount;
    private long lastTime;
    private float lastX, lastY, lastZ;

    public ShakeDetector(WebView webView, SensorManager sensorManager, Vibrator vibrator, JsResponse response) {
        this.sensorManager = sensorManager;
        this.response = response;
        this.vibrator = vibrator;
        // Any other WebView type leaves webView null, and the response is then never sent.
        if (webView != null && webView instanceof CLWebView) {
            this.webView = (CLWebView) webView;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long diffTime = (currentTime - lastTime);
        // The first event always passes, since lastTime starts at 0.
        if (diffTime < 100) {
            return;
        }
        shakeCount++;
        lastTime = currentTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;

        // Change magnitude per millisecond, scaled by 10000. At 100 ms spacing the 3000 threshold
        // needs a magnitude of at least 30, since 30 / 100 * 10000 = 3000.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000;
        if (speed >= 3000) {
            if (vibrator != null) {
                // No initial delay, then 200 ms of vibration; -1 means the pattern does not
                // repeat.
                long[] pattern = {0, 200};
                vibrator.vibrate(pattern, -1);
            }

            response.putData("code", 1);
            response.setResult(1);
            if (webView != null) {
                webView.sendResponse(response);
            }

            sensorManager.unregisterListener(this);
        }

        // Only samples that passed the 100 ms gate are counted, so this stops listening after at
        // least about 26 seconds.
        if (shakeCount > 260) {
            sensorManager.unregisterListener(this);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
