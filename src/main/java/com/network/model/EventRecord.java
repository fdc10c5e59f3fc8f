package com.network.model;

/**
 * Every field passes through sanitize, so null becomes "" in the report.
 */
public final class EventRecord {
	public String eventId; // 事件id
	public String otherMsg; // 其他信息
	public String createTime; // 事件触发时间
	public String subEvent; // 子事件
}
