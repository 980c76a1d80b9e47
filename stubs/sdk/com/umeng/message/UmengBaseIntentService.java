/*
 * Stand-in for the Umeng push SDK: the service that receives delivered messages.
 * Each intent started for it (see PushAgent.deliver) is handed to onMessage on the
 * service's worker thread.
 */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push message service (stand-in).
 */
public class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	/** Called for each delivered message; the intent holds the message JSON in "body". */
	protected void onMessage(Context context, Intent intent) {
	}
}
