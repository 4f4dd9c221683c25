package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the old GCM client library's service base (not obtainable), with the hook names the client
 * overrides: a(Context,Intent) message, a() messages deleted, a(String) error, b() unregistered, b(String) registered.
 */
public abstract class GCMBaseIntentService extends IntentService {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void a(Context context, Intent intent);

	protected abstract void a();

	protected abstract void a(String errorId);

	protected abstract void b();

	protected abstract void b(String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		if (REGISTRATION.equals(intent.getAction())) {
			String id = intent.getStringExtra("registration_id");
			// Errors reach a(String) at once; the GCM library first retries SERVICE_NOT_AVAILABLE
			// with backoff.
			if (intent.getStringExtra("error") != null) {
				a(intent.getStringExtra("error"));
			} else if (intent.getStringExtra("unregistered") != null) {
				GCMRegistrar.setRegistrationId(this, "");
				b();
			} else if (id != null) {
				GCMRegistrar.setRegistrationId(this, id);
				b(id);
			}
		} else if (RECEIVE.equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				a();
			} else {
				a(this, intent);
			}
		}
	}
}
