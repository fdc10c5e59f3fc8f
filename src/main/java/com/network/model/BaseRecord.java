package com.network.model;

/**
 * Counts are sent as numbers, while String fields are sanitized and null becomes "".
 */
public final class BaseRecord {
	public String runStartTime; // 本次运行开始时间
	public String runEndTime; // 本次运行结束时间
	public String internetAssertType; // 链接类型
	public long upFlow; // 流量上传总值
	public long downFlow; // 流量下载总值
	public int runFlag; // 运行标志
}
