/*
 * Runs once per init on the executor and loads or creates the stored device and session record. A
 * new record is filled from telephony, build and display data and inserted. A stored record whose
 * IMSI or app version differs is updated and the queued data cleared. Otherwise a positive stored
 * report period switches NetStat to mode 1. When online, every queued page, event and app-use row
 * is flushed in one upload; on success the tables are trimmed and the server's flow limit and
 * report policy are written back to the record.
 */
package com.network.stat;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.network.db.StatDatabase;
import com.network.model.BaseInfoRecord;
import com.network.upload.HttpUploader;
import com.network.util.JsonReports;
import com.network.util.NetworkUtil;
import com.network.util.ReportBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class InitTask implements Runnable {
	private final Context context;
	private final short appId;
	private final int mode;
	private final int reportInterval;

	InitTask(Context context, short appId, int mode, int reportInterval) {
		this.context = context;
		this.appId = appId;
		this.mode = mode;
		this.reportInterval = reportInterval;
	}

	@Override
	public final void run() {
		try{
			// networkKey holds the app version name and is compared with the stored appVersion
			// below.
			NetStat.networkKey = NetworkUtil.appVersionName(context);
			NetStat.sessionInfo = StatDatabase.getInstance(context).getBaseInfo();
			if (NetStat.sessionInfo == null) {
				NetStat.sessionInfo = new BaseInfoRecord();
				NetStat.sessionInfo.appId = appId;
				NetStat.sessionInfo.imsi = NetStat.subscriberId;
				// getDeviceId can return null, which is replaced by "" so the record keeps a
				// non-null value.
				NetStat.sessionInfo.imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				if (NetStat.sessionInfo.imei == null) {
					NetStat.sessionInfo.imei = "";
				}
				NetStat.sessionInfo.model = Build.MODEL;
				if ("sdk".equals(Build.MODEL)) {
					NetStat.sessionInfo.model = "XT800";
				}
				if (NetStat.sessionInfo.model == null) {
					NetStat.sessionInfo.model = "";
				}
				NetStat.sessionInfo.osVersion = "android" + Build.VERSION.RELEASE;
				NetStat.sessionInfo.appVersion = NetStat.networkKey;
				WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				NetStat.sessionInfo.pixel = wm.getDefaultDisplay().getHeight()+"*"+wm.getDefaultDisplay().getWidth();
				// The default send cap is 2097152 bytes (2 MiB) until a server flowLimit replaces
				// it.
				NetStat.sessionInfo.maxSendFlow = 2097152L;
				// Only mode 1 seeds a report period: a positive reportInterval, else defaultPolicy
				// (86400).
				if(mode == 1){
					if(reportInterval > 0){
						NetStat.sessionInfo.reportPeriod = reportInterval;
					}else{
						NetStat.sessionInfo.reportPeriod = NetStat.defaultPolicy;
					}
					NetStat.sessionInfo.reportTime = System.currentTimeMillis();
				}
				StatDatabase.getInstance(context).insertBaseInfo(NetStat.sessionInfo);
			} else if (!NetStat.subscriberId.equals(NetStat.sessionInfo.imsi) || !NetStat.networkKey.equals(NetStat.sessionInfo.appVersion)){
				try{
					NetStat.sessionInfo.imsi = NetStat.subscriberId;
					NetStat.sessionInfo.appVersion = NetStat.networkKey;
					StatDatabase.getInstance(NetStat.context).updateBaseInfo(NetStat.sessionInfo);
				}catch(Exception e){}
				// Queued rows are removed whenever the IMSI or app version has changed, even if
				// the update above failed.
				StatDatabase.getInstance(context).clearAll();
			}else if(NetStat.sessionInfo.reportPeriod > 0){
					NetStat.reportMode = 1;
			}
			if(NetworkUtil.isNetworkConnected(NetStat.context)){
				StatDatabase db = StatDatabase.getInstance(NetStat.context);
				List activityActions = db.getActivityActions();
				List eventActions = db.getEventActions();
				List appUses = db.getAppUseRecords();
				// The upload runs only when at least one queue has rows; a null list counts as
				// empty.
				if((activityActions!=null&&activityActions.size()>0)
						||(eventActions!=null&&eventActions.size()>0)
						||(appUses!=null&&appUses.size()>0)){
					String json = ReportBuilder.buildBatchReport(appUses, null, activityActions, eventActions);
					String ret = HttpUploader.upload(NetStat.context,"http://upload.stats.example/statisGether/androidGzipGether.html",json);
					if(JsonReports.isSuccessResponse(ret)){
						db.trimTables();
						long reportPolicy = 0;
						int flowLimit = 0;
						try{
							JSONObject jo = new JSONObject(ret);
							reportPolicy = jo.optLong("reportPolicy");
							flowLimit = jo.optInt("flowLimit");
						}catch(JSONException e){
						}
						if(flowLimit>0)
							NetStat.sessionInfo.maxSendFlow = ((long) flowLimit<<10)<<10;
						// In mode 1 a missing or zero reportPolicy becomes defaultPolicy; in other
						// modes 0 is stored.
						if(reportPolicy==0 && NetStat.reportMode == 1){
							reportPolicy = NetStat.defaultPolicy;
						}
						NetStat.sessionInfo.reportPeriod = reportPolicy;
						NetStat.sessionInfo.reportTime = System.currentTimeMillis();
						db.updateBaseInfo(NetStat.sessionInfo);
					}
				}
				// The lists are cleared whether or not an upload took place.
				activityActions.clear();
				eventActions.clear();
				appUses.clear();
			}
		}catch(Exception e){}
	}
}
