package com.cydanex.wink;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;

import com.cydanex.wink.util.IabHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class identifies the utilities of application.
 * This class contains methods for errors and different dialogs to create.
 */
public class Utils extends Application {
	
	/** Object of class UsersList. */
	private static UsersList userList;
	
	/** Current fragment manager. */
	private static FragmentManager fManager;
	
	/** IabHelper for different payments through Android device. */
	public static IabHelper mHelper;
	
	/** Progress dialog. */
	public static ProgressDialog pDialog;
	
	/**
	 * Handler that shows the dialog builders it receives.
	 * @see Handler
	 */
	private static Handler handler = new Handler() {
	    // Created without a looper argument, so it is bound to the thread that initializes this
	    // class, and dialogs are shown there.
	    @Override
	    public void handleMessage(Message msg) {
	    	AlertDialog.Builder customDialog = (AlertDialog.Builder) msg.obj;
	    	customDialog.show();
	    }
	};

	/**
	 * Method creates a new UsersList.
	 */
	public static void setUsersList() {
		userList = new UsersList();
	}
	
	/**
	 * Method gets the UsersList of application.
	 * @see UsersList
	 * @return list of users
	 */
	public static UsersList getUsersList() {
		return userList;
	}
	
	/**
	 * Method get fragment manager.
	 * @see FragmentManager
	 * @return fragment manager of application
	 */
	public static FragmentManager getFragmentManager() {
		return fManager;
	}

	/**
	 * Method sets fragment manager for the application after creation.
	 * @see FragmentManager
	 * @param fm fragment manager that needs to set to application main manager
	 */
	public static void setFragmentManager(FragmentManager fm) {
		fManager = fm;
	}
	
	/**
	 * Method prepares and set the helper for Android payments.
	 * @param helper helper for billing through Android
	 */
	public static void setIabHelper(IabHelper helper) {
		mHelper = helper;
	}
	
	/**
	 * Method gets the helper.
	 * @return helper for payments through Android
	 */
	public static IabHelper getIabHelper() {
		return mHelper;
	}
	
	/**
	 * Method destroys helper.
	 * Should be used in the end of payment process.
	 */
	public static void destroyIabHelper() {
		// Safe to call repeatedly; after the first call the helper is null.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}
	
	/**
	 * Method returns time and date.
	 * @return time and date
	 */
	public static String getDateTime() {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; the result uses the
		// default time zone and 24-hour time.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	/**
	 * Method displays appropriate dialog with helper.
	 * @param dialog specific dialog to show in MainActivity
	 */
	public static void displayDialog(AlertDialog.Builder dialog) {
		// Posting through the handler lets callers on any thread show a dialog on the handler's
		// thread.
		Message msg = Message.obtain();
		msg.setTarget(handler);
		msg.obj = dialog;
		msg.sendToTarget();
	}
	
	/**
	 * Method creates a corresponding dialog in the case of a network error.
	 * @return special dialog that fits exactly this error
	 */
	public static AlertDialog.Builder networkErrorDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.getInstance());
		dialog.setTitle("Connection error");
		dialog.setMessage("Wink couldn't connect to the server. Please make sure that you are connected to the internet and try again.");
		dialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pressing Ok ends the whole process with status 1.
				System.exit(1);
		    }
		});
		return dialog;
	}
	
}
