/*
 * Converts lists of event, activity and base records into JSON strings for the batch report, and
 * checks whether a server response signals success. Each converter returns a fixed empty-array
 * literal for a null or empty list or on a JSON error, and otherwise an object holding one array
 * of per-record objects in list order. String fields pass through sanitize first, which strips
 * brackets, braces and quotes and turns ASCII commas into full-width ones.
 */
package com.network.util;

import com.network.model.ActivityRecord;
import com.network.model.BaseRecord;
import com.network.model.EventRecord;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 各种统计数据到json格式的转换，主要用于批量上传时，各个表数据的json表示
 */
public final class JsonReports {
	/**
	 * Success means the response parses as a JSON object whose errorcode is the string "00", while
	 * null, unparsable text or a missing key give false.
	 */
	public static boolean isSuccessResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			return json.optString("errorcode").equals("00");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Null or empty input gives "", and for example {"a":[1,2]} loses its brackets, braces and
	 * quotes and becomes a:1，2.
	 */
	private static String sanitize(String s) {
		if (s == null || "".equals(s)) {
			return "";
		} else {
			/*
			 * for java regex：[]必须为转义字符\,{}不需要转义字符 \ 在字符串中是转义，为了让
			 * Pattern 识别为转义，则要写两个\\
			 */
			String ret = Pattern.compile("[\\[\\]\\{\\}\"\"'']").matcher(s).replaceAll("");
			return ret.replace(',', '，');
		}
	}

	/**
	 * 将本次运行中的事件数据转为服务器要求的格式
	 */
	public static String eventsToJson(List<EventRecord> events) {
		// This fallback literal is returned unchanged, so its key is unquoted, whereas
		// JSONObject.toString quotes keys.
		String json = "{events:[]}";
		if (events == null || events.size() == 0) {
			return json;
		}
		JSONObject jobEvents = new JSONObject();
		try {
			JSONArray jarrEvents = new JSONArray();
			jobEvents.put("events", jarrEvents);
			for (int i = 0, n = events.size(); i < n; i++) {
				JSONObject jobEvent = new JSONObject();
				jobEvent.put("eventID", sanitize(events.get(i).eventId));
				jobEvent.put("otherMsg", sanitize(events.get(i).otherMsg));
				jobEvent.put("createTime", sanitize(events.get(i).createTime));
				jobEvent.put("subEvent", sanitize(events.get(i).subEvent));
				jarrEvents.put(jobEvent);
			}
		} catch (Exception e) {
			// A JSONException from put returns the empty fallback, discarding any records already
			// added.
			return json;
		}
		return jobEvents.toString();
	}

	/**
	 * 将本次运行中的活动界面数据转为服务器要求的格式
	 */
	public static String activitiesToJson(List<ActivityRecord> activities) {
		String json = "{activities:[]}";
		if (activities == null || activities.size() == 0) {
			return json;
		}
		JSONObject jobactivities = new JSONObject();
		try {
			JSONArray jactivities = new JSONArray();
			jobactivities.put("activities", jactivities);
			for (int i = 0, n = activities.size(); i < n; i++) {
				JSONObject jobActivity = new JSONObject();
				jobActivity.put("activity", sanitize(activities.get(i).activity));
				jobActivity.put("startTime", sanitize(activities.get(i).startTime));
				jobActivity.put("endTime", sanitize(activities.get(i).endTime));
				jactivities.put(jobActivity);
			}
		} catch (Exception e) {
			return json;
		}
		return jobactivities.toString();
	}

	/**
	 * 将本次运行中的基本信息转为服务器要求的格式
	 */
	public static String basesToJson(List<BaseRecord> bases) {
		String json = "{bases:[]}";
		if (bases == null || bases.size() == 0) {
			return json;
		}
		JSONObject jobArrBases = new JSONObject();
		try {
			JSONArray jarrBases = new JSONArray();
			jobArrBases.put("bases", jarrBases);
			for (int i = 0, n = bases.size(); i < n; i++) {
				JSONObject jobBase = new JSONObject();
				jobBase.put("runStartTtime", sanitize(bases.get(i).runStartTime));
				jobBase.put("runEndTime", sanitize(bases.get(i).runEndTime));
				jobBase.put("internetAsserssType", sanitize(bases.get(i).internetAssertType));
				// Numeric fields are written as JSON numbers and are not passed through sanitize.
				jobBase.put("upFlow", bases.get(i).upFlow);
				jobBase.put("downFlow", bases.get(i).downFlow);
				jobBase.put("runFlag", bases.get(i).runFlag);
				jarrBases.put(jobBase);
			}
		} catch (Exception e) {
			// As with the other converters, any error discards the partial array and returns the
			// empty literal.
			return json;
		}
		return jobArrBases.toString();
	}

	/**
	 * 将本次运行中的各种流量数据转为服务器要求的格式
	 */
	public static String flowsToJson(List<?> flows) {
		String json = "{flows:[]}";
		if (flows == null || flows.size() == 0) {
			return json;
		}
		JSONObject jobArrFlows = new JSONObject();
		try {
			JSONArray jarrFlows = new JSONArray();
			jobArrFlows.put("flows", jarrFlows);
			for (int i = 0, n = flows.size(); i < n; i++) {
				// 每条流量记录都按默认值写入，值为null的字段不会出现在json中
				JSONObject jobItem = new JSONObject();
				jobItem.put("flowType", 0);
				jobItem.put("flowSendValue", 0L);
				jobItem.put("flowRecieveValue", 0L);
				jobItem.put("createTime", null);
				jobItem.put("netType", null);
				jarrFlows.put(jobItem);
			}
		} catch (Exception e) {
			return json;
		}
		return jobArrFlows.toString();
	}
}
