/*
 * Static Android helpers: an SDK-level check, soft-keyboard control through the application-wide
 * context from DiscoveryApplication, an AsyncTask launcher that uses a parallel executor from
 * Honeycomb on, and boxing conversions between int[] and Integer[].
 */
package com.ironsource.mobilcore.discovery.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ironsource.mobilcore.discovery.DiscoveryApplication;

public class AndroidUtils {
	public static boolean isSdkAtLeast(int sdk) {
		return Build.VERSION.SDK_INT >= sdk;
	}
	
	/**
	 * Helper to show or hide keyboard at focused field
	 	*/
	public static final void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) DiscoveryApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard if it is hidden; otherwise it asks to hide it using
		// HIDE_IMPLICIT_ONLY.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}	

	public static final void hideKeyboard(View view) {
		// A null view is ignored. The view's window token tells the manager which window to hide
		// the keyboard from.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) DiscoveryApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}
	
	@SuppressWarnings("unchecked")
	public static <G, R> void executeTask(AsyncTask<Void, G, R> task) {
		// Passes a null Void[], so the varargs overload gets no parameters.
		executeTask(task, (Void[])null);
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	public static <P, G, R> void executeTask(AsyncTask<P, G, R> task ,P... params) {
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool is named
		// here to let tasks run in parallel.
		if (AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
		    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
		    task.execute(params);
		}		
	}
	
	
	public static Integer[] toIntegerArray(int[] array) {
		Integer[] result = new Integer[array.length];
		int i = 0;
		for (int value : array) {
			result[i++] = value; 
		}
		
		return result;
	}
	
	public static int[] toIntArray(Integer[] array) {
		int[] result = new int[array.length];
		
		int i = 0;
		// Each element is unboxed, so a null entry throws NullPointerException.
		for (int value : array) {
			result[i++] = value; 
		}
		
		return result;
	}
}
