/*
 * Drives ShakeDetector with simulated accelerometer samples on a real activity under Robolectric.
 * It checks that a sustained shake starts DevelopModeSettingActivity exactly once and that stop
 * unregisters the detector as a sensor listener.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import io.toio.android.update.presentation.presenter.dev.DevelopModeSettingActivity;
import io.toio.android.update.presentation.presenter.notifications.CheckSumErrorActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import shake.ShakeDetector;

@RunWith(RobolectricTestRunner.class)
public class ShakeToDeveloperSettingsTest {
    @Test
    public void aLongShakeOnAScreenOpensTheDeveloperSettingsOnceAndStopReleasesTheSensor() {
        CheckSumErrorActivity activity = Robolectric.setupActivity(CheckSumErrorActivity.class);
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added to the shadow sensor manager before start, so start has a
        // sensor to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        ShakeDetector detector = new ShakeDetector(activity);
        detector.start(sensorManager);

        // one second of strong movement, a sample every 20 ms
        for (int i = 0; i < 50; i++) {
            // Timestamps are in nanoseconds, so sample i is at i × 20 ms. For example, sample 49
            // is at 980,000,000 ns, just under one second, and each sample has 20 on the first
            // axis only.
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {20f, 0f, 0f}).setTimestamp(i * 20_000_000L).build());
            // Idling the main looper runs anything the detector posted and keeps looper time in
            // step with the sample timestamps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevelopModeSettingActivity.class.getName(), started.getComponent().getClassName());
        // A second started activity would mean the shake fired more than once.
        assertNull(shadowOf(activity).getNextStartedActivity());
        detector.stop();
        assertFalse(shadowOf(sensorManager).hasListener(detector));
    }
}
