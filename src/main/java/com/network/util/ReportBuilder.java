/*
 * Builds the form-style body for the reportAllBatch request from the session identity fields in
 * NetStat plus the JSON sections from JsonReports.
 */
package com.network.util;

import com.network.model.ActivityRecord;
import com.network.model.BaseRecord;
import com.network.model.EventRecord;
import com.network.stat.NetStat;

import java.util.List;

/**
 * 拼接批量上报的请求参数
 */
public final class ReportBuilder {

	public static String buildBatchReport(List<BaseRecord> bases, List<?> flows, List<ActivityRecord> actives, List<EventRecord> events) {
		StringBuilder param = new StringBuilder();
		// Values are appended as they are, without URL encoding.
		param.append("method=reportAllBatch");
		param.append("&applicationID=").append(NetStat.appId);
		// NetStat.sessionInfo must be set before this is called, or reading its fields throws.
		param.append("&clientImei=").append(NetStat.sessionInfo.imei);
		param.append("&clientImsi=").append(NetStat.sessionInfo.imsi);
		param.append("&clientType=").append(NetStat.sessionInfo.model);
		param.append("&clientOsVersion=").append(NetStat.sessionInfo.osVersion);
		param.append("&userNumber=").append("");
		param.append("&version=").append(NetStat.sessionInfo.appVersion);
		param.append("&pixel=").append(NetStat.sessionInfo.pixel);
		param.append("&sdkVersion=").append("A1.0.0.9");
		param.append("&channel=").append(NetStat.productId);
		// Each JSON section falls back to an empty-array literal when its list is null or empty,
		// so every key is always present in the body.
		param.append("&bases=").append(JsonReports.basesToJson(bases));
		param.append("&events=").append(JsonReports.eventsToJson(events));
		param.append("&flows=").append(JsonReports.flowsToJson(null));
		param.append("&activities=").append(JsonReports.activitiesToJson(actives));
		return param.toString();
	}
}
