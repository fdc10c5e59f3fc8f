/*
 * Reads telephony identifiers and network state into public static fields that other code reads
 * directly. checkUserInfo copies five TelephonyManager values into those fields and also persists
 * each one under its PreferenceStore key. checkNetwork resets the status fields and scans every
 * NetworkInfo. For each available, connected one, it sets IS_NETWORK_OK, marks Wi-Fi or works out
 * the proxy host and port from the access-point name or the system default proxy, and builds a
 * status text that it finally shows in a Toast.
 */
package com.quadetia.engine.android.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

/**
 * 检测系统信息，目前可以手机用户信息
 */
public class CheckSystem {
	
	/**
	 * 设备默认表示： IMEI
	 */
	public static String IMEI = null;
	/**
	 * 设备号码
	 */
	public static String PHONE_NUMBER = null;
	/**
	 * 软件版本号
	 */
	public static String SOFTWARE_VER = null;
	/**
	 * IMSI
	 */
	public static String IMSI = null;
	/**
	 * subscriber id
	 */
	public static String SUBSCRIBER_ID = null;
	/**
	 * 网络是否打开
	 */
	public static boolean IS_NETWORK_OK = true;
	/**
	 * 是否使用Wifi连接
	 */
	public static boolean IS_WIFI_OK = false;
	/**
	 * 链接状态说明
	 */
	public static String NETWORK_STATUS = null;
	/**
	 * 是否使用proxy
	 */
	public static boolean IS_USING_PROXY = false;
	/**
	 * 若使用proxy，则执行域名或者IP
	 */
	public static String PROXY_HOST = null;
	/**
	 * proxy的端口
	 */
	public static int PROXY_PORT = 0;
	
	/**
	 * 检测主要的用户信息
	 * @param activity
	 */
	public static void checkUserInfo(Activity activity) {
		// The getters below need the phone-state permission, and values the device cannot supply
		// come back null.
		TelephonyManager mTelephonyMgr = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		
		IMEI = mTelephonyMgr.getDeviceId();
		PreferenceStore.saveString(activity, 
				PreferenceStore.IMEI, IMEI);
		
		PHONE_NUMBER = mTelephonyMgr.getLine1Number();
		PreferenceStore.saveString(activity, 
				PreferenceStore.PHONE_NUMBER, PHONE_NUMBER);
		
		SOFTWARE_VER = mTelephonyMgr.getDeviceSoftwareVersion();
		PreferenceStore.saveString(activity, 
				PreferenceStore.SOFTWARE_VER, SOFTWARE_VER);
		
		// IMSI holds the SIM serial number, while the subscriber id is read separately below.
		IMSI = mTelephonyMgr.getSimSerialNumber();
		PreferenceStore.saveString(activity, 
				PreferenceStore.IMSI, IMSI);
		
		SUBSCRIBER_ID = mTelephonyMgr.getSubscriberId();
		PreferenceStore.saveString(activity, 
				PreferenceStore.SUBSCRIBER_ID, SUBSCRIBER_ID);
	}
	
	public static void checkNetwork(Context context) {
		// Only the status fields are reset here; IS_USING_PROXY, PROXY_HOST and PROXY_PORT keep
		// earlier values unless a connected network below sets them.
		IS_NETWORK_OK = false;
		IS_WIFI_OK = false;
		NETWORK_STATUS = null;
		ConnectivityManager conMan =
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		//get the network info
		NetworkInfo[] networkInfos = conMan.getAllNetworkInfo();
		// A later connected network overwrites fields set by an earlier one, so with Wi-Fi and
		// mobile both connected the result follows the order getAllNetworkInfo returns.
		for (int i = 0; i < networkInfos.length; i++) {
			if ( networkInfos[i].isAvailable() ) {
				String extraInfo = networkInfos[i].getExtraInfo();
				NetworkInfo.DetailedState state = networkInfos[i].getDetailedState();
				// Compares the DetailedState name, so only the fully connected state counts;
				// states such as CONNECTING are logged but leave the flags unchanged.
				if ( "CONNECTED".equals(state.name()) ) {
					IS_NETWORK_OK = true;
					String typeName = networkInfos[i].getTypeName();
					if ( "WIFI".equals(typeName) ) {
						NETWORK_STATUS = "您正在使用WIFI联网";
						IS_USING_PROXY = false;
						IS_WIFI_OK = true;
					} else {
						String subType = networkInfos[i].getSubtypeName();
						// For mobile networks extraInfo carries the access-point name. The first
						// match fixes a known proxy host and port, and the second only sets a
						// status text.
						if ( extraInfo != null && 
								extraInfo.contains("cmwap") ) {
							IS_USING_PROXY = true;
							PROXY_HOST = "10.0.0.172";
							PROXY_PORT = 80;
							NETWORK_STATUS = "您正在使用中国移动的CMWAP接入点，代理服务器需要配置为：" 
								+ PROXY_HOST + ":" + PROXY_PORT;
						} else if ( extraInfo != null && 
								extraInfo.contains("cmnet") ) {
							NETWORK_STATUS = "您正在使用中国移动的CMNET接入点";
						} else {
							IS_USING_PROXY = false;
							// Otherwise the platform default proxy decides: a non-empty host turns
							// the proxy on and takes its port, while a null or empty host leaves
							// it off.
							PROXY_HOST = Proxy.getDefaultHost();
							if ( PROXY_HOST != null && PROXY_HOST.length() > 0 ) {
								IS_USING_PROXY = true;
								PROXY_PORT = Proxy.getDefaultPort();
							}
						}
						// The subtype name is appended to the status text, with an added speed
						// note when it is GPRS.
						if ( "GPRS".equals(subType) ) {
							NETWORK_STATUS += "，连接类型为" + subType
								+ "，速度可能较慢，推荐使用EDGE或HSDPA网络";
						} else {
							NETWORK_STATUS += "，连接类型为" + subType;
						}
					}
				}
				Log.d("EntryPoint", state.name());
			}
		}
		// Toast must be called from a thread with a Looper, such as the main thread.
		Toast.makeText(context, NETWORK_STATUS, Toast.LENGTH_SHORT).show();
	}
}
