/*
 * Wraps one crash stack trace in an event record. It uploads the record at once when immediate
 * reporting is on, session info is loaded and the network is up; otherwise, or when the upload
 * fails, it stores the record in the local database for a later batch upload.
 */
package com.network.stat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.network.db.StatDatabase;
import com.network.model.EventRecord;
import com.network.upload.HttpUploader;
import com.network.util.DateFormatter;
import com.network.util.JsonReports;
import com.network.util.NetworkUtil;
import com.network.util.ReportBuilder;

final class CrashReportTask implements Runnable {
	private CrashHandler handler;
	private final String stackTrace;
	
	CrashReportTask(CrashHandler handler, String stackTrace) {
		this.handler=handler;
		this.stackTrace = stackTrace;
	}

	@Override
	public final void run() {
		try{
			List<EventRecord> actions = new ArrayList<EventRecord>();
			EventRecord action = new EventRecord();
			action.createTime = DateFormatter.formatDate(new Date());
			action.eventId = "crashReport";
			action.subEvent = "error log";
			action.otherMsg = stackTrace;
			actions.add(action);
			boolean sent = true;
			// Only reportMode 2 uploads at once; modes 0 and 1, or a null sessionInfo before
			// InitTask has loaded it, always fall through to storage.
			if((NetStat.reportMode != 2)
					||(NetStat.sessionInfo==null)
					||(!NetworkUtil.isNetworkConnected(handler.context))){
				sent = false;
			}else{
				String json = ReportBuilder.buildBatchReport(null,null,null,actions);
				String ret = HttpUploader.upload(handler.context, handler.reportUrl, json);
				if(JsonReports.isSuccessResponse(ret)){
					sent = true;
				}else{
					sent = false;
				}
			}
			if(!sent){
				StatDatabase.getInstance(handler.context).insertEventAction(action);
			}
		}catch(Exception e){
		}
	}
}
