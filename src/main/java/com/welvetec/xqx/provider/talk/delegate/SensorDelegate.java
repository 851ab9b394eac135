/*
 * Keeps one shared SensorManager listener for the app and forwards raw sensor readings to
 * callbacks registered by SensorType. registerSensor lazily fetches the system SensorManager and
 * creates the listener map, checks that the sensor exists, subscribes this object and stores the
 * callback. onSensorChanged then passes each event to every stored callback. unregisterSensor
 * undoes both the subscription and the map entry.
 */
package com.welvetec.xqx.provider.talk.delegate;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.welvetec.xqx.sdk.common.util.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * @Package com.welvetec.xqx.provider.talk.delegate
 * @Description: SensorDelegate
 */

public class SensorDelegate implements SensorEventListener {
    /**
     * Null until the first registerSensor call. unregisterSensor checks it for null, so it can be
     * called before any registration.
     */
    private SensorManager sensorManager;
    /**
     * One callback per type; registering the same type again replaces the earlier callback.
     */
    private Map<SensorType, ValueListener> listeners;

    /**
     * Holder-class idiom: the singleton is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final SensorDelegate instance = new SensorDelegate();
    }
    private SensorDelegate() {}
    public static final SensorDelegate getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Synchronized so that concurrent first registrations create only one manager and one map. The
     * application context is used so that the long-lived singleton does not keep a caller's
     * Activity alive.
     */
    private synchronized void initSensors(Context context) {
        if(sensorManager == null) {
            sensorManager = (SensorManager)context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        }
        if(listeners == null) {
            listeners = new HashMap<SensorType, ValueListener>();
        }
    }

    /**
     * Each constant carries the android.hardware.Sensor type id that is passed to getSensorList
     * and getDefaultSensor.
     */
    public enum SensorType {

        PROXIMITY(Sensor.TYPE_PROXIMITY),
        ;

        int sensorType;

        SensorType(int type) {
            this.sensorType = type;
        }

    }

    public interface ValueListener {
        void onSensorValues(int accuracy, float[] values);
    }

    /**
     * Needs sensorManager to be set, so it must only be reached after initSensors, as
     * registerSensor does.
     */
    private boolean hasSensor(SensorType type) {
        List<Sensor> list = sensorManager.getSensorList(type.sensorType);
        if(list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false only when the device lists no sensor of that type. If it lists one but
     * getDefaultSensor returns null, no subscription is made, yet the callback is still stored and
     * true is returned. PROXIMITY is sampled at SENSOR_DELAY_UI rather than the default
     * SENSOR_DELAY_NORMAL.
     */
    public boolean registerSensor(Context context, SensorType type, ValueListener l) {
        initSensors(context);
        if(hasSensor(type)) {
            Sensor sensor = null;
            int delay = SensorManager.SENSOR_DELAY_NORMAL;
            switch(type) {
                case PROXIMITY:
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                    delay = SensorManager.SENSOR_DELAY_UI;
                    break;
            }
            if(sensor != null) {
                sensorManager.registerListener(this, sensor, delay);
            }
            if(listeners != null) {
                listeners.put(type, l);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Detaches this listener only from the default sensor of the given type. Other sensors stay
     * subscribed, and the callback entry is removed even when no SensorManager exists yet.
     */
    public void unregisterSensor(SensorType type) {
        if(sensorManager != null) {
            Sensor sensor = null;
            switch(type) {
                case PROXIMITY:
                    sensor = sensorManager.getDefaultSensor(type.sensorType);
                    break;
            }
            if(sensor != null) {
                sensorManager.unregisterListener(this, sensor);
            }
        }
        if(listeners != null) {
            listeners.remove(type);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        LogUtils.debugWithTag("SensorDelegate", "onAccuracyChanged...accuracy:%d",accuracy);
    }

    /**
     * Events are not filtered by sensor: every stored callback receives every event, whichever
     * type it registered for.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        LogUtils.debugWithTag("SensorDelegate", "onSensorChanged...SensorEvent:%s,values:%s", event.sensor.toString(), Arrays.toString(event.values));
        if(listeners != null) {
            Iterator<Entry<SensorType, ValueListener>> iterator = listeners.entrySet().iterator();
            while(iterator.hasNext()) {
                ValueListener l = iterator.next().getValue();
                if(l != null) {
                    l.onSensorValues(event.accuracy, event.values);
                }
            }
        }
    }

}
