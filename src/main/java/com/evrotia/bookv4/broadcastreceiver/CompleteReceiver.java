package com.evrotia.bookv4.broadcastreceiver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
/* SKELETON: compile-only, to be replaced with the real class. */
public class CompleteReceiver extends BroadcastReceiver {
	public void onReceive(Context c, Intent i) {}
}
