/*
 * Sends one page visit from onPausePage with its start and end times, uploading it at once under
 * the same conditions as events. Otherwise the record is saved to the database for InitTask's next
 * batch.
 */
package com.network.stat;

import java.util.List;

import com.network.db.StatDatabase;
import com.network.model.ActivityRecord;
import com.network.upload.HttpUploader;
import com.network.util.JsonReports;
import com.network.util.NetworkUtil;
import com.network.util.ReportBuilder;

final class PageTask implements Runnable {
	private final List records;
	private final ActivityRecord pageRecord;
	
	PageTask(List records, ActivityRecord record) {
		this.records=records;
		pageRecord = record;
	}

	@Override
	public final void run() {
		try{
			boolean sent = true;
			// Any failed condition or rejected upload response leaves sent false, so the page
			// record is stored instead.
			if((NetStat.reportMode != 2)
					||(NetStat.sessionInfo==null)
					||(!NetworkUtil.isNetworkConnected(NetStat.context))){
				sent = false;
			}else{
				String json = ReportBuilder.buildBatchReport(null,null,records,null);
				String ret = HttpUploader.upload(NetStat.context,"http://upload.stats.example/statisGether/androidGzipGether.html",json);
				if(JsonReports.isSuccessResponse(ret)){
					sent = true;
				}else{
					sent = false;
				}
			}
			if(!sent){
				StatDatabase.getInstance(NetStat.context).insertActivityAction(pageRecord);
			}
		}catch(Exception e){
		}
	}
}
