/*
 * Holds one screen's name with the times it was started and exited.
 */
package com.network.model;

public final class ActivityRecord {
	public String activity; // 启动的activity名称
	public String startTime; // activity启动时间
	public String endTime; // activity退出时间
}
