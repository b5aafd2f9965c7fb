/*
 * Installs the layout's toolbar as the support action bar of a fragment's AppCompatActivity. It
 * can turn on up navigation and set a toolbar background and status bar color, and it sets a white
 * back arrow as the navigation icon.
 */
package com.ironsource.mobilcore.discovery.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ironsource.mobilcore.R;

public class ToolbarHelper {	
	
	public static Toolbar setupToolbar(Fragment fragment, View layout, boolean hasOptionsMenu, boolean displayHomeAsUp) {
		// With both optional resources null, the background and status bar are left untouched.
		return setupToolbar(fragment, layout, hasOptionsMenu, displayHomeAsUp, null, null);
	}
	
	public static Toolbar setupToolbar(Fragment fragment, View layout, boolean hasOptionsMenu, boolean displayHomeAsUp, Integer toolbarBackgroundResId, Integer statusBarResId) {
		// The fragment must be attached to an AppCompatActivity, otherwise this cast fails or
		// throws on null.
		AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();

        fragment.setHasOptionsMenu(hasOptionsMenu);
        
        // The layout must contain a view with id toolbar. setSupportActionBar must run before
        // getSupportActionBar is read, so that it returns this toolbar's bar.
        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUp);
        
        if (toolbarBackgroundResId != null) {
        	toolbar.setBackgroundResource(toolbarBackgroundResId);
        }
        
        if (statusBarResId != null) {
        	setStatusBarColor(activity, statusBarResId);
        }

        // The arrow is set even when displayHomeAsUp is false.
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        return toolbar;
	}
	
	@SuppressLint("NewApi")
	public static void setStatusBarColor(Activity activity, int statusBarResId) {
		// The color is resolved on every API level, but only API 21 and later apply it; older
		// devices keep their status bar unchanged.
		int statusbarColor = activity.getResources().getColor(statusBarResId);
		if (AndroidUtils.isSdkAtLeast(21)) {			
			activity.getWindow().setStatusBarColor(statusbarColor);
		}
	}
}
