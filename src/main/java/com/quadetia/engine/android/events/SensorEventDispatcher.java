/*
 * Passes sensor callbacks first to an optional default listener and then to each registered
 * listener, and drops change events that arrive too soon after the last recorded time. It also
 * detects back-and-forth and left-right shakes from accelerometer readings. The two shake methods
 * record the time, sensor and values of each event they inspect. onSensorChanged compares against
 * that recorded time but never updates it, so throttling depends on the shake methods or the
 * setter being called. A single instance is created lazily and shared.
 */
package com.quadetia.engine.android.events;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class SensorEventDispatcher implements SensorEventListener {
	
	private static final String TAG = "SensorEventDispatcher";

	private static SensorEventDispatcher sharedSensorDispatcher = null;
	
	/**
	 * A copy-on-write list lets listeners be added or removed while a dispatch loop runs, since
	 * each loop walks a snapshot of the list.
	 */
	private CopyOnWriteArrayList<SensorEventListener> sensorHandlers = new CopyOnWriteArrayList<SensorEventListener>();
	
	private SensorEventListener defaultSensorHandler; 
	
	/**
	 * Starting at -1 makes the interval check pass for the first change event.
	 */
	private long lastSensorChangeTime = -1;		//保存上次的传感器改变的事件
	private Sensor lastSensorEvent = null;		//保存上次的传感器事件
	private float[] lastSensorData;				//保存上次传感器数值
	private int quickIntervalThreshold = 20;	//传感器监听最小间隔20毫秒，小于20毫秒的认为是相同事件
	
	/**
	 * A crossing is counted only when its sign is opposite to the last counted crossing, so
	 * repeated readings on the same side add nothing.
	 */
	private boolean lastBackAndForceShakePositive = false;	//保存此次摇动是正向还是负向
	private boolean lastLeftAndRightShakePositive = false;	//保存此次摇动是正向还是负向
	
	private int yShakeForce = 8;		//前后每次向前或向后间隔的摇动距离需大于8
	private int xShakeForce = 5;		//左右每次向左或向右间隔的摇动距离需大于5
	private int backAndForceShakeCount = 0;		//前后摇动次数
	private int leftAndRighthakeCount = 0;		//左右摇动次数
	/**
	 * The count must exceed this value, so three alternating crossings are needed before a shake
	 * is reported.
	 */
	private int shakeThresholdCount = 2;		//摇动次数超过此值即认为发生一次摇动
	
	private SensorEventDispatcher() {
		
	}
	
	public static final SensorEventDispatcher getInstance() {
		// The instance is created on the first call, and every later call returns that same
		// object.
		if(sharedSensorDispatcher == null) {
			sharedSensorDispatcher = new SensorEventDispatcher();
		}
		return sharedSensorDispatcher;
	}

	public void addSensorHandler(SensorEventListener sensorHandler) {
		sensorHandlers.add(sensorHandler);
	}

	public boolean removeSensorHandler(SensorEventListener sensorHandler) {
		return sensorHandlers.remove(sensorHandler);
	}

	public void removeAllSensorHandler() {
		sensorHandlers.clear();
	}

	public long getLastSensorChangeTime() {
		return lastSensorChangeTime;
	}

	public void setLastSensorChangeTime(long lastSensorChangeTime) {
		this.lastSensorChangeTime = lastSensorChangeTime;
	}

	public Sensor getLastSensorEvent() {
		return lastSensorEvent;
	}

	public void setLastSensorEvent(Sensor lastSensorEvent) {
		this.lastSensorEvent = lastSensorEvent;
	}

	public float[] getLastSensorData() {
		return lastSensorData;
	}

	public void setLastSensorData(float[] lastSensorData) {
		this.lastSensorData = lastSensorData;
	}

	public int getQuickIntervalThreshold() {
		return quickIntervalThreshold;
	}

	public void setQuickIntervalThreshold(int quickIntervalThreshold) {
		this.quickIntervalThreshold = quickIntervalThreshold;
	}

	public SensorEventListener getDefaultSensorHandler() {
		return defaultSensorHandler;
	}

	public void setDefaultSensorHandler(SensorEventListener defaultSensorHandler) {
		this.defaultSensorHandler = defaultSensorHandler;
	}
	
    /**
     * Accuracy changes are never throttled; they go to the default listener, then to each
     * registered one.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    	if (defaultSensorHandler != null) {
    		defaultSensorHandler.onAccuracyChanged(sensor, accuracy);
    	}
		for (SensorEventListener handler : sensorHandlers) {
			handler.onAccuracyChanged(sensor, accuracy);
		}
	}

    public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		// For example, with a recorded time of 1000, a current time of 1015 and a threshold of 20,
		// the difference is 15, so the event is dropped; at 1020 it is dispatched.
		boolean needDispatch = currentTime - lastSensorChangeTime >= quickIntervalThreshold;
		if(!needDispatch) {//太快就不通知了
			return;
		}
    	
    	if (defaultSensorHandler != null) {
    		defaultSensorHandler.onSensorChanged(event);
    	}
		for (SensorEventListener handler : sensorHandlers) {
			handler.onSensorChanged(event);
		}
	}
    
    /**
	 * 通过传感器检测出前后摇动状态 
	 * @param event
	 * @return 前后摇动状态 true 前后摇动
	 */
	public boolean onShakeBackwardAndForwardDetection(SensorEvent event){
		// Recording the time here suppresses onSensorChanged dispatch for the next
		// quickIntervalThreshold milliseconds.
		lastSensorChangeTime = System.currentTimeMillis();
		lastSensorEvent = event.sensor;
		lastSensorData = event.values;

		//前后摇动
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			// Index 2 is the z axis. For example, z readings of 9, -9, 9 with the flag false raise
			// the count to 1, 2, 3. The third exceeds 2, so the count resets and true is returned.
			// The flag stays true, so the next counted crossing must go below -8.
			if(lastSensorData[2] > yShakeForce && !lastBackAndForceShakePositive){
				backAndForceShakeCount ++;
				lastBackAndForceShakePositive = true;
			}else if(lastSensorData[2] < -yShakeForce && lastBackAndForceShakePositive){
				backAndForceShakeCount ++;
				lastBackAndForceShakePositive = false;
			}
			
			//摇动次数超过阈值,重置计数并返回true
			if(backAndForceShakeCount > shakeThresholdCount){
				backAndForceShakeCount = 0;
				Log.i(TAG,"onShakeBackwardAndForwardDetection! shakeCount = " + backAndForceShakeCount);
				return true;
			}
		}
       
		return false;
	}
	
	/**
	 * 通过传感器检测出左右摇动状态 
	 * @param event
	 * @return 左右摇动状态 true 左右摇动
	 */
	public boolean onShakeLeftAndRightDetection(SensorEvent event){
		lastSensorChangeTime = System.currentTimeMillis();
		lastSensorEvent = event.sensor;
		lastSensorData = event.values;

		//左右摇动
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			// This uses the same alternation on the x axis (index 0) with threshold 5, so x
			// readings of 6, -6, 6 report a shake on the third.
			if(lastSensorData[0] > xShakeForce && !lastLeftAndRightShakePositive){
				leftAndRighthakeCount ++;
				lastLeftAndRightShakePositive = true;
			}else if(lastSensorData[0] < -xShakeForce && lastLeftAndRightShakePositive){
				leftAndRighthakeCount ++;
				lastLeftAndRightShakePositive = false;
			}
			
			//摇动次数超过阈值,重置计数并返回true
			if(leftAndRighthakeCount > shakeThresholdCount){
				leftAndRighthakeCount = 0;
				Log.i(TAG,"onShakeLeftAndRightDetection! shakeCount = " + leftAndRighthakeCount);
				return true;
			}
		}
       
		return false;
	}

}
