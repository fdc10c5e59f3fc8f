/*
 * Records one app-use row at exit: start and end times from NetStat, the active network type, and
 * the bytes this uid sent and received since init. The row is saved to the database, not uploaded.
 */
package com.network.stat;

import com.network.db.StatDatabase;
import com.network.model.BaseRecord;
import com.network.util.NetworkUtil;
import com.network.util.TrafficStatsReader;

final class FlowTask implements Runnable {

	FlowTask() {
	}

	@Override
	public final void run() {
		try{
			BaseRecord baseRecord = new BaseRecord();
			baseRecord.runStartTime = NetStat.startTime;
			baseRecord.runEndTime = NetStat.exitTime;
			baseRecord.internetAssertType = NetworkUtil.activeNetworkType(NetStat.context);
			baseRecord.upFlow = TrafficStatsReader.uidTxBytes(NetStat.uid)- NetStat.startTx;
			baseRecord.downFlow = TrafficStatsReader.uidRxBytes(NetStat.uid) - NetStat.startRx;
			// A reading below the init baseline gives a negative difference, which is clamped to
			// 0; for example, baseline 5000 and reading 3000 store 0.
			baseRecord.upFlow = baseRecord.upFlow > 0 ? baseRecord.upFlow : 0;
			baseRecord.downFlow = baseRecord.downFlow > 0 ? baseRecord.downFlow : 0;
			StatDatabase.getInstance(NetStat.context).insertAppUse(baseRecord);
		}catch(Exception e){
		}
	}
}
