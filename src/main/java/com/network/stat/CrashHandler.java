/*
 * Installed as the process-wide uncaught exception handler, it turns a crash's stack trace into
 * text and runs a CrashReportTask on the shared NetStat executor. It then passes the exception to
 * the handler that was the default when this one was built.
 */
package com.network.stat;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

	String reportUrl = "http://upload.stats.example/statisGether/androidGzipGether.html";
	
	Context context;
	private java.lang.Thread.UncaughtExceptionHandler defaultHandler;
	
	public CrashHandler(Context context){
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		StringWriter stringwriter = new StringWriter();
		PrintWriter printwriter = new PrintWriter(stringwriter);
		e.printStackTrace(printwriter);
		String result = stringwriter.toString();
		printwriter.close();
		if(reportUrl!=null){
			// The report is sent or stored before the default handler ends the process.
			try {
				// get() blocks the crashing thread until the task ends; any failure of the task or
				// the wait is swallowed, so the earlier handler is still reached.
				NetStat.executor.submit(new CrashReportTask(this,result)).get();
			} catch (Exception ex) {
			}
		}
		defaultHandler.uncaughtException(t, e);
	}

}
