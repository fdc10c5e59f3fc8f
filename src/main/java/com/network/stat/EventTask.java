/*
 * Sends one custom event built by NetStat.onEvent, uploading the list at once under the same
 * conditions as crash reports. Otherwise it saves the single record to the database; the list and
 * the record hold the same event.
 */
package com.network.stat;

import java.util.List;

import com.network.db.StatDatabase;
import com.network.model.EventRecord;
import com.network.upload.HttpUploader;
import com.network.util.JsonReports;
import com.network.util.NetworkUtil;
import com.network.util.ReportBuilder;

final class EventTask implements Runnable {
	private final List events;
	private final EventRecord eventRecord;
	
	EventTask(List events, EventRecord event) {
		this.events=events;
		eventRecord = event;
	}

	@Override
	public final void run() {
		try{
			boolean sent = true;
			// An upload needs reportMode 2, session info already set by InitTask and a live
			// connection; if any test fails, sent stays false and the event is stored.
			if((NetStat.reportMode != 2)
					||(NetStat.sessionInfo==null)
					||(!NetworkUtil.isNetworkConnected(NetStat.context))){
				sent = false;
			}else{
				String json = ReportBuilder.buildBatchReport(null,null,null,events);
				String ret = HttpUploader.upload(NetStat.context,"http://upload.stats.example/statisGether/androidGzipGether.html",json);
				if(JsonReports.isSuccessResponse(ret)){
					sent = true;
				}else{
					sent = false;
				}
			}
			if(!sent){
				StatDatabase.getInstance(NetStat.context).insertEventAction(eventRecord);
			}
		}catch(Exception e){
		}
	}
}
