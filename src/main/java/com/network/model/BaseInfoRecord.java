package com.network.model;

/**
 * The device and app row of base_info_table: one per install, named after its columns.
 */
public final class BaseInfoRecord {
	public short appId; // 应用id
	public String imsi; // SIM卡的IMSI
	public String imei; // 手机的IMEI
	public String model; // 手机型号, reported as clientType
	public String osVersion; // 操作系统版本
	public String pixel; // 屏幕分辨率, height*width
	public String appVersion; // 应用版本名
	public long reportTime; // 上次上报的时间, in ms
	public long reportPeriod; // 上报周期
	public long maxSendFlow; // 每月上传流量上限, in bytes
}
