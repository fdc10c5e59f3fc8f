/*
 * Downloads a url on a Worker thread into a .tmp file on external storage and renames it to the
 * final name when complete. downloadFile optionally shows a horizontal ProgressDialog, derives the
 * target path and starts the Worker. The Worker posts progress through mainLoopHandler, which
 * updates and finally dismisses the dialog on the thread that built the Downloader. Each Worker
 * path ends with a 100/100 progress message and a listener call with the final path or null.
 * fileName and progressDialog are shared fields, so a second download replaces them for one still
 * running.
 */
package com.quadetia.engine.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quadetia.engine.android.stat.SimpleHttpGet;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.WeakHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * The file download manager. The file name is derived from the
 * download url and the downloader saves the data into a temp file.
 * 
 * Once the download is complete, the downloader will rename the file
 * from temp to the final name.
 */
public class Downloader {

	private Worker downloadWorker = null;
	private ProgressDialog progressDialog = null;
	private Context context = null;
	private DownloadListener listener = null;
	private WeakHashMap<String, byte[]> cache = 
		new WeakHashMap<String, byte[]>();
	private String fileName = null;
	
	public Downloader(Context context, DownloadListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Example: for a url ending in /app.apk, the substring keeps the last slash, so the result is
	 * the storage root followed by //app.apk; a url with no slash gives the root plus a trailing
	 * slash.
	 */
	public static String getFileName(String url) {
		//The ending part after / as filename
		String fileName = "";
		int index = url.lastIndexOf('/');
		if ( url != null && index >= 0 ) {
			fileName = url.substring(index);
		}
		return Environment.getExternalStorageDirectory() + "/" + fileName;
	}
	
	/**
	 * Created while the Downloader is constructed, so it binds to that thread's Looper;
	 * constructing on a thread without a Looper throws, and the dialog calls need the UI thread.
	 */
	private Handler mainLoopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( progressDialog != null ) {
				Bundle data = msg.getData();
				int mainProgress = data.getInt("mainProgress");
				int secondProgress = data.getInt("secondProgress");
				progressDialog.setProgress(mainProgress);
				progressDialog.setSecondaryProgress(secondProgress);
				
				// The dialog closes only when both values reach 100, which every finishing path of
				// the Worker sends.
				if ( secondProgress == 100 && mainProgress == 100 ) {
					progressDialog.dismiss();
				}
			}
		}
	};
	
	public interface DownloadListener {
		/**
		 * After downloading file, this function will be called.
		 * If the downloading was failed, the fileName will be null.
		 * @param url
		 * @param fileName
		 */
		public void downloadComplete(String url, String fileName);
	}
	
	/**
	 * message is used only when doesDisplayProgress is true, and the dialog cannot be cancelled,
	 * so it stays up until the Worker's final message.
	 */
	public void downloadFile(String fileUrl, String message, boolean doesDisplayProgress) {
		if ( doesDisplayProgress ) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
		// Set before the Worker starts so that run reads this download's path.
		fileName = getFileName(fileUrl);
		downloadWorker = new Worker(fileUrl, mainLoopHandler);
		downloadWorker.start();
	}
	
	class Worker extends Thread {
		private String url = null;
		private Handler handler = null;
		
		Worker(String url, Handler handler) {
			this.url = url;
			this.handler = handler;
		}
		
		/**
		 * Fractions are scaled to percent and truncated, so 0.456 becomes 45 and 1 becomes 100.
		 */
		private void sendMessage(float mainProgress, float secondProgress) {
			int mp = (int)(mainProgress * 100);
			int sp = (int)(secondProgress * 100);
			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("mainProgress", mp);
			bundle.putInt("secondProgress", sp);
			message.setData(bundle);
			handler.sendMessage(message);
		}
		
		public void run() {
			// A cache hit for the url skips the download and reports fileName as complete at once.
			byte[] cachedContent = cache.get(url);
			if ( cachedContent != null ) {
				sendMessage( 1f, 1f );
				try {
					listener.downloadComplete( url, fileName );
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Without mounted external storage nothing is written and the listener gets
					// null.
					if ( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
						Log.i("veecheck", "SD card is unavailable. Do not download new version. ");
						sendMessage( 1f, 1f );
						listener.downloadComplete( url, null );
					} else {
						HashMap<String, String> headers = new HashMap<String, String>();
						//Check if the file is already downloaded
						if ( new File(fileName).exists() ) {
							sendMessage( 1f, 1f );
							listener.downloadComplete( url, fileName );
						} else {
							File tmpFile = new File( getFileName(url) + ".tmp" );
							// length is 0 for a missing file, and rw mode creates it; earlier
							// partial content is truncated, so the download restarts from byte 0.
							long startPos = tmpFile.length();
							RandomAccessFile tmpRAF = new RandomAccessFile(tmpFile, "rw");
							if ( tmpFile.exists() && startPos > 0 ) {
								//Reset the file length
								tmpRAF.setLength(0);
							}
							Log.i("veecheck", "Downlaoder begin download. ");
							// The empty headers map adds no request headers.
							HttpResponse httpResponse = new SimpleHttpGet(url, headers).send();
							// A null response means the request could not be made; the temp file
							// is closed and the listener gets null.
							if ( httpResponse == null ) {
								//Unable to download the file
								tmpRAF.close();
								sendMessage( 1f, 1f );
								listener.downloadComplete( url, null );
							} else {
								HttpEntity entity = httpResponse.getEntity();
								byte[] buffer = new byte[20000];
								// Chunked responses have no known length, so progress stays at 0
								// with secondary at 100 until the stream ends, then the file is
								// renamed with no size check.
								if ( entity.isChunked() ) {
									//Can't calculate the chunked data length
									InputStream is = entity.getContent();
									int readLength = is.read(buffer);
									while ( readLength >= 0 ) {
										tmpRAF.write(buffer, 0, readLength);
										sendMessage(0f, 1f);
										readLength = is.read(buffer);
									}
									is.close();
									sendMessage( 1f, 1f );
									tmpRAF.close();
									tmpFile.renameTo(new File(fileName));
								} else {
									// Example: 5,000 of 10,000 bytes gives 0.5 - 0.1 = 0.4, sent
									// as 40, so the bar runs 10 points behind until the final 100.
									long remoteFileSize = entity.getContentLength();
									InputStream is = entity.getContent();
									int downloadSize = 0;
									int readLength = is.read(buffer);
									while ( readLength >= 0 ) {
										downloadSize += readLength;
										tmpRAF.write(buffer, 0, readLength);
										sendMessage( ((float)downloadSize/remoteFileSize)-0.1f, 1f );
										readLength = is.read(buffer);
									}
									is.close();
									sendMessage( 1f, 1f );
									//Verify the file size
									tmpRAF.close();
									// Accepts a file at most one byte short of the reported
									// length, and an unknown length of -1 always passes;
									// getFileName(url) is the same path as fileName for this
									// download.
									if ( tmpFile.length() + 1 >= remoteFileSize ) {
										tmpFile.renameTo(new File(getFileName(url)));
									}
								}
								// A short download leaves only the temp file, and the listener gets null.
								listener.downloadComplete( url, new File(fileName).exists() ? fileName : null );
								Log.i("veecheck", "Downlaoder end download. ");
							}
						}
					}
				} catch (Exception e) {
					// Any exception in the download reports 100/100 and null to the listener.
					e.printStackTrace();
					Log.e("veecheck", "Downlaoder begin download. ", e);
					sendMessage( 1f, 1f );
					listener.downloadComplete( url, null );
				}
				
			}
		}
	}
}
