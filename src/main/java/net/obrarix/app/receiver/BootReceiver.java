/*
 * On each broadcast it receives, hands the intent to the Parse broadcast receiver and then starts
 * MediaScanService_ with the local library update action.
 */
package net.obrarix.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.parse.ParseBroadcastReceiver;

import net.obrarix.app.service.MediaScanService_;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new ParseBroadcastReceiver().onReceive(context, intent);
        MediaScanService_.builder(context).action("net.audiko3.service.UPDATE_LOCAL_LIBRARY").start();
    }
}
