/*
 * An Android service that, once created, publishes itself through the static instance and opens
 * its XmppManager's connection. Destroying it disconnects and clears the instance; onBind returns
 * null, so it cannot be bound.
 */
package org.elderen.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The running notice service; its XmppManager connects when the service is created.
 */
public class NotificationService extends Service {
	public static NotificationService instance;
	public XmppManager xmppManager;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		xmppManager = new XmppManager(this);
		connect();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		disconnect();
		instance = null;
		super.onDestroy();
	}

	public void connect() {
		xmppManager.connect();
	}

	public void disconnect() {
		xmppManager.disconnect();
	}
}
