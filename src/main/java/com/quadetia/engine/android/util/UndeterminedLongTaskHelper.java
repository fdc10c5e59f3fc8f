package com.quadetia.engine.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.phprpc.PHPRPC_Client;

/**
 * We use this helper class to execute action may spend long time. Use
 * the submitTask method to execute a long task.
 */
public class UndeterminedLongTaskHelper {

	/////////////////////////////fields//////////////////   
	protected Context context = null;
	protected PHPRPC_Client rpcClient = null;
	protected ProgressDialog progressDialog = null;
	protected int progressDialogID = 0;
	protected ProgressThread progressThread = null;
	private AlertDialog.Builder alertDialogBuilder = null;
	private AlertDialog alert = null;
	private String alertString = "";
	private TextView tv = null;
	

	/**
	 * The no-argument Handler binds to the constructing thread's looper, so the helper must be
	 * created on the UI thread for progress updates to reach the dialog.
	 */
	protected final Handler handler = new Handler() {
		    @Override
				public void handleMessage(Message msg) {
		      int total = msg.getData().getInt("total");
		      if (progressDialog != null ) {
		    	  progressDialog.setProgress(total);
		    	  // 100 means the task is over.
		    	  if (total == 100) {
		    		  progressDialog.dismiss();
		    	  }
		      }
		    }
	    };		     	    
	////////////////////////Construction/////////////////////////////
	//////////////////////////////////////////////////////////////
	public UndeterminedLongTaskHelper(Context context){
		this.context = context;
		rpcClient = new PHPRPC_Client();
		rpcClient.setEncryptMode(2);
		
	}

	///////////////////////////Business Methods///////////////////
	////////////////////////////////////////////////////////////	
	/**
	 * this may spend a long time
	 * @param callable the task to run
	 * @param dialogMsg the message shown in the progress dialog
	 * @param callback called with the result when the task is done
	 */
	public final void submitTask(Callable callable, String dialogMsg, ICallback callback){  		
		// Must be called on the UI thread. Each call replaces the dialog and thread of any earlier
		// task.
		progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(dialogMsg);
		progressDialog.show();
		progressThread = new ProgressThread(handler, callable, callback);
		progressThread.start();					
	}	
	
	/**
	 * After task is submitted, to get the result
	 * @return
	 * @throws Exception 
	 */
	public final Object result() throws Exception {
		// Blocks until the task ends, so avoid calling it on the UI thread. Throws
		// NullPointerException before submitTask has been called.
		return progressThread.getResult();  		
	}
	
	///////////////////////////inner class/////////////////////  
	private class ProgressThread extends Thread {

		    // Class constants defining state of the thread
		    final static int STATE_DONE = 0;
		    final static int STATE_RUNNING = 1;

		    // Handler of the main (UI) thread
		    private Handler mHandler;
		    private int total = 0;
		    private int mState = STATE_RUNNING;
		    private FutureTask futureTask = null;
		    private ICallback callback = null;
		    /**
		     * Constructor with an argument indicating where to send messages 
		     * @param h Handler to the main thread 
		     */
		    ProgressThread(Handler h, Callable c, ICallback callback) {
		      mHandler = h;
		      futureTask  = new FutureTask(c);
		      this.callback = callback;
		    }
		    
		    public void callCallBack() throws Exception {
		    }

		    @Override
		    public void run() {
		        // Runs once, because mState is set to done inside the body.
		        while (mState == STATE_RUNNING) {
		        	try {
		        		// FutureTask stores the callable's exception itself and rethrows it only
		        		// from get().
		        		futureTask.run();
		        	} catch (Exception e) {
		        	}		  
		        	mState = STATE_DONE;
		        	try {
		        	    if(callback != null) {
		        	    	// The callback runs on this worker thread, not the UI thread. It
		        	    	// receives null when the task failed.
		        	    	callback.callback(getResult());
		        	    }
		        	} catch (Exception e) {
		        		e.printStackTrace();
		        	}
		        	// The total=100 progress message closes the dialog.
		        	Message msg = mHandler.obtainMessage();
			          total = 100;
			          Bundle b = new Bundle();
			          b.putInt("total", total);
			          msg.setData(b);
			          mHandler.sendMessage(msg);
		        }
		    }

		    /**
		     * Sets the current total of the time task
		     * @param newTotal The new total
		     */
		    public void setTotal(int newTotal) {
		        total = newTotal;
		    } 
		    
		    /**
		     * A failure is shown as a dialog through the outer UI handler and then returns null,
		     * so callers cannot tell failure from a null result.
		     */
		    private Object getResult() throws Exception {
		    	if(futureTask == null) {
		    		return null;
		    	} else {
		    		Object rltObject = null;
		    		try {
		    			rltObject = futureTask.get();
		    		} catch (Exception e) {
		    			UIUtil.displayExcepionDialog(handler, context, e.getMessage(), e);
		    			e.printStackTrace();
		    		}
		    		return rltObject;
		    	}
		    }
		}	 
}
