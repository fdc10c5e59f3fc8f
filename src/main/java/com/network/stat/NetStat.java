/*
 * Static entry point of the statistics library. init records identity, traffic baselines and the
 * start time, then queues InitTask; onResumePage and onPausePage pair up to time a page; onEvent
 * logs custom events; onError installs the crash handler; exit records traffic use. Every public
 * call except init first checks isDisabled, so nothing happens until init has set a nonzero appId,
 * a context, a mode from 0 to 2 and a non-empty subscriber ID. Tasks run on a two-thread pool and
 * share these static fields; sessionInfo stays null until InitTask sets it.
 */
package com.network.stat;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.network.model.ActivityRecord;
import com.network.model.BaseInfoRecord;
import com.network.model.EventRecord;
import com.network.util.DateFormatter;
import com.network.util.TrafficStatsReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetStat {


	static Context context;
	static int uid;
	public static String subscriberId;
	public static short appId;
	public static int productId;
	public static BaseInfoRecord sessionInfo;

	
	static long startRx;
	static long startTx;
	public static String startTime="";
	static String exitTime="";
	private static String resumeTime;
	
	/**
	 * With two threads, queued tasks can run at the same time and finish out of submission order.
	 */
	static ExecutorService executor = Executors.newFixedThreadPool(2);
	public static String networkKey;
	
	
	
	
	/**
	 * Accepted values are 0 to 2; only 2 makes tasks upload at once, and InitTask may set 1 from a
	 * stored report period.
	 */
	static int reportMode=0;
	static int defaultPolicy = 1 * 24 * 60 * 60;
	
	/**
	 * Null or empty input becomes "", and longer input keeps only its first 30 characters.
	 */
	private static String truncate(String str) {
		String result = (TextUtils.isEmpty(str)? "" : str);
		if(result.length()>30){
			result = result.substring(0, 30);
		}
		return result;
	}
	
	public static void exit(){
		if(isDisabled())
			return;
		exitTime = DateFormatter.formatDate(new Date());
		// Traffic is recorded only when init took the baselines. The sleep then blocks the caller
		// for one second, leaving the queued FlowTask time to run.
		if(!serviceRunning){
			executor.execute(new FlowTask());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}
	
	private static boolean serviceRunning = false;
	public static void init(Context context, short appId, int productId) {
		init(context, appId, productId, 0, 0);
	}

	public static void init(Context context, short appId, int productId, int reportMode) {
		init(context, appId, productId, reportMode, 0);
	}
	public static void init(Context context, short appId, int productId, int reportMode, int reportInterval) {
		if(context!=null){
			// The subscriber ID is read before the disabled check because isDisabled requires it
			// to be non-empty.
			subscriberId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		}
		
		NetStat.appId = appId;
		NetStat.productId = productId;
		NetStat.context = context;
		NetStat.reportMode = reportMode;
		if(isDisabled()){
			return;
		}
		serviceRunning = false;
		try{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Scans up to 30 running services for the class name below; if one matches, the
			// traffic baselines are skipped and exit records nothing.
			List<ActivityManager.RunningServiceInfo> servicesInfo = am.getRunningServices(30);
			if(servicesInfo!=null){
   				int length = servicesInfo.size();
				for(int i=0; i<length; i++){
					ActivityManager.RunningServiceInfo service = servicesInfo.get(i);
       				if ("com.eshore.appstat.QasService".equals(service.service.getClassName())) {
       					serviceRunning = true;
       					break;
       				}
				}
			}
		}catch(Exception e){}
		if(!serviceRunning){
			uid = android.os.Process.myUid();
			startTx = TrafficStatsReader.uidTxBytes(uid);
			startRx = TrafficStatsReader.uidRxBytes(uid);
		}
		
		startTime = DateFormatter.formatDate(new Date());
		executor.execute(new InitTask(context, appId, reportMode, reportInterval));
	}
	
	/**
	 * If any one condition holds, every public entry point returns at once.
	 */
	private static boolean isDisabled() {
		return NetStat.appId==0 || context==null 
				|| reportMode<0 || reportMode>2 || TextUtils.isEmpty(subscriberId);
	}

	public static void onError(Context context) {
		if(isDisabled())
			return;
		CrashHandler crash = new CrashHandler(context);
		Thread.setDefaultUncaughtExceptionHandler(crash);
	}
	
	public static void onEvent(String eventId, String subEvent, String otherMsg){
		if(isDisabled())
			return;
		List<EventRecord> actions = new ArrayList<EventRecord>();
		EventRecord action = new EventRecord();
		action.createTime = DateFormatter.formatDate(new Date());
		action.eventId = eventId;
		action.subEvent = truncate(subEvent);
		action.otherMsg = truncate(otherMsg);
		actions.add(action);
		executor.execute(new EventTask(actions,action));
	}
	public static void onPausePage(String activityName) {
		if(isDisabled())
			return;
		// A pause with no earlier resume is ignored; resumeTime is reset after each pause, so one
		// resume yields at most one page record.
		if(resumeTime==null)
			return;
		List<ActivityRecord> actions = new ArrayList<ActivityRecord>();
		ActivityRecord action = new ActivityRecord();
		action.activity = activityName;
		action.startTime = resumeTime;
		action.endTime = DateFormatter.formatDate(new Date());
		actions.add(action);	
		resumeTime = null;
		executor.execute(new PageTask(actions, action));
	}
	
	public static void onResumePage() {
		if(isDisabled())
			return;
		resumeTime = DateFormatter.formatDate(new Date());
	}
}
