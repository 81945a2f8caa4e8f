/*
 * Keeps the latest accelerometer reading for the game to poll. The constructor registers this
 * listener with the device's default accelerometer at the game sampling rate. From then on,
 * onSensorChanged overwrites all three axis fields on each event, and the getters return whatever
 * was written last.
 */
package com.talvebex.voidengine.core_modules.android_inputmodule;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/* *****************************************************************************
 * Class: AccelerometerHandler
 * Description:
 * Listens to the accelerometer sensor and keeps its latest reading. Without
 * an accelerometer the values stay 0.
 *
 */
public class AccelerometerHandler implements SensorEventListener
{
	//=========================================
	//	Members
	//=========================================
	private float accelX;
	private float accelY;
	private float accelZ;
	
	
	//=========================================
	//	Constructor
	//=========================================
	public AccelerometerHandler(Context context)
	{
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		// getDefaultSensor returns null on a device without an accelerometer; registration is
		// skipped then, so onSensorChanged never runs and the three fields keep their default 0.
		if(accelerometer != null)
		{
			manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	
	//=========================================
	//	API -     Query Methods
	//=========================================
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Per the Android sensor contract, values[0], [1] and [2] are the acceleration along the
		// device's x, y and z axes in m/s², gravity included.
		accelX = event.values[0];
		accelY = event.values[1];
		accelZ = event.values[2];
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	public float GetAccelX()
	{
		return accelX;
	}
	public float GetAccelY()
	{
		return accelY;
	}
	public float GetAccelZ()
	{
		return accelZ;
	}
}
