/*
 * Tracks bytes uploaded in one calendar month, with month numbered 1 to 12.
 */
package com.network.model;

public final class UploadQuota {
	public int month;// 保存上传流量的月份
	public long bytesUsed; // 当月已上传的流量
}
