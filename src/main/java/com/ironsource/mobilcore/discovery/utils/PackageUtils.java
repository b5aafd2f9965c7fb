package com.ironsource.mobilcore.discovery.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
	public static boolean isPackageInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		try {
			// The lookup throws NameNotFoundException for unknown packages, which is the
			// not-installed signal.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		
		return true;
	}
	
	public static int getInstalledVersionCode(Context context) {
		// Stays -1 when this app's own package cannot be found.
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// can't find
		}
		
		return versionCode;
	}
	
	public static ArrayList<String> getUserPackageNames(Context context){
		PackageManager manager = context.getPackageManager();
        List<PackageInfo> apps = manager.getInstalledPackages(0); 
        
        ArrayList<String> nonSystemPackages = new ArrayList<String>();
        for(int i=0; i<apps.size(); i++) { 
            PackageInfo pInfo = apps.get(i); 
            if (!isSystemPackage(pInfo)) {
                nonSystemPackages.add(pInfo.packageName);
            }
        }
        
        return nonSystemPackages;
	}
	
	private static boolean isSystemPackage(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

	public static String toMarketUrl(String value) {

		try {

			java.net.URI uri = new java.net.URI(value);
			String host = uri.getHost();

			if (!TextUtils.isEmpty(host) && host.contains("play.google.com")) {
				int idIndex = value.indexOf("id=");
				if (idIndex >= 0) {
					value = "market://details?" + value.substring(idIndex);
				}
			}
		} catch (URISyntaxException e) {
		}

		return value;
	}

	public static boolean isMarketUrl(String value) {
		// A null value throws NullPointerException.
		return value.startsWith("market://");
	}
}
