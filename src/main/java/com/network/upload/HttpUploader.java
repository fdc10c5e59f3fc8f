/*
 * Posts a gzip-compressed report body to a URL and returns the response text, or null when the
 * monthly upload cap would be exceeded or any step fails. The whole upload runs while holding the
 * StatDatabase instance's lock, so the quota read, the send and the quota write are not
 * interleaved with other code that synchronizes on that instance. Over a mobile data link it also
 * reads the preferred APN's proxy settings. Quota use is charged as the gzip size of the body,
 * computed separately before sending.
 */
package com.network.upload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.network.db.StatDatabase;
import com.network.model.UploadQuota;
import com.network.stat.NetStat;
import com.network.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

/**
 * http请求的入口类，主要负责http请求相关的操作。该类所有方法全部为静态方法，直接通过类名进行调用。
 */
public final class HttpUploader {

	// 上传数据时，需要知道使用的接入点
	private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * Returns the gzip-compressed size of data, which is the quota cost, and any failure yields 0,
	 * so that upload is charged nothing.
	 */
	private static int gzipLength(byte[] data) {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			GZIPOutputStream gzipos = new GZIPOutputStream(os);
			gzipos.write(data);
			gzipos.flush();
			gzipos.close();
			data= os.toByteArray();
			return data.length;
		} catch (Exception e) {
			return 0;
		}
	}
	
	public static String upload(Context context, String url, String data) {
		String ret = null;
		try {
			StatDatabase database = StatDatabase.getInstance(context);
			synchronized (database) {
				byte[] bytes = data.getBytes("UTF-8");
				int gzipLength = gzipLength(bytes);

				Calendar cal = Calendar.getInstance();
				int month = cal.get(Calendar.MONTH) + 1;
				UploadQuota current = database.getFlowLimit();
				// On the first upload ever, a record for this month starting at 0 bytes is stored
				// before sending, and no cap check is made.
				if (current == null) {
					current = new UploadQuota();
					current.month = month;
					database.insertFlowLimit(current);
				} else {
					// A new month resets usage to 0 and skips the cap check, and the reset is
					// persisted only by the update after a successful send.
					if (current.month != month) {
						current.month = month;
						current.bytesUsed = 0;
					} else {
						/** 当月已经超过流量限制，本次放弃上报 */
						if (current.bytesUsed + gzipLength > NetStat.sessionInfo.maxSendFlow) {
							// With 900 bytes used, a 200-byte gzip body and a cap of 1000, the
							// total of 1100 exceeds 1000, so null is returned without connecting.
							return null;
						}
					}
				}

				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				conn.setConnectTimeout(15 * 1000);
				conn.setReadTimeout(15 * 1000);
				String networkType = NetworkUtil.activeNetworkType(context);
				// Only on a mobile link are the preferred APN row's proxy host and port set as
				// process-wide system properties, with its user and password put in a
				// Proxy-Authorization header. Any failure in this lookup is swallowed, and the
				// upload goes on without it.
				if ("2G/3G".equals(networkType)) {
					Cursor c = null;
					try {
						c = context.getContentResolver().query(preferApnUri, null, null, null, null);
						if (c != null) {
							c.moveToFirst();
							String proxyip = c.getString(c.getColumnIndex("proxy"));
							if (!TextUtils.isEmpty(proxyip)) {
								Properties props = System.getProperties();
								System.getProperties().put("proxySet", "true");
								props.setProperty("http.proxyHost", proxyip);
								String proxyPort = c.getString(c.getColumnIndex("port"));
								props.setProperty("http.proxyPort", proxyPort);
								String user = c.getString(c.getColumnIndex("user"));
								String password = c.getString(c.getColumnIndex("password"));
								String credentials = user + ":" + password;
								conn.setRequestProperty("Proxy-Authorization", " Basic " + Base64Encoder.encode(credentials));
							}
						}
					} catch (Exception e) {
					} finally {
						// The cursor is closed whether or not the lookup failed.
						if (c != null) {
							c.close();
						}
					}
				}
				conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// Closing the gzip stream writes its trailer, which must happen before the
				// response is read.
				GZIPOutputStream os = new GZIPOutputStream(conn.getOutputStream());
				os.write(bytes);
				os.flush();
				os.close();
				// An HTTP error status makes getInputStream throw, which lands in the outer catch
				// and leaves ret null.
				ret = readText(conn.getInputStream(), "UTF-8");

				/** 加上本次上传的流量 */
				current.bytesUsed = current.bytesUsed + gzipLength;
				// Usage is added and persisted only after the response was read, so a failed send
				// does not count against the quota.
				database.updateFlowLimit(current);
			}
		} catch (Exception e) {
		}
		// Any exception is swallowed, so the result is null unless a response was already read
		// before the failure.
		return ret;
	}

	/**
	 * Reads the whole stream into memory in 1 KB chunks and decodes it with charset, while a null
	 * stream gives null.
	 */
	private static String readText(InputStream is, String charset) throws IOException {
		String text = null;
		if (is != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int read = -1;
			while ((read = is.read(buf)) != -1) {
				bos.write(buf, 0, read);
			}
			text = new String(bos.toByteArray(), charset);
			is.close();
			bos.close();
		}
		return text;
	}
}
