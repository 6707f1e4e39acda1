package de.nornelin.nativ.android;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * A {@code WakefulBroadcastReceiver} holds a partial wake lock for this
 * service while the service does its work. When the service is finished, it
 * calls {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public static final String TAG = "GCM Demo";

	public static Vector<Bundle> storedBundles = new Vector<Bundle>();

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; any message types that
			 * are not recognized are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString(), extras,
						1);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(
						"Deleted messages on server: " + extras.toString(),
						extras, 1);
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				String gameId = extras.getString("de.nornelin.msg.gameId");

				if (BaseActivity.menuMaster != null
						&& BaseActivity.menuMaster.running) {
					Hashtable<String, String> content = new Hashtable<String, String>();
					for (String key : extras.keySet()) {
						if (key.startsWith("de.nornelin.msg.")) {
							content.put(key.substring("de.nornelin.msg.".length()),
									extras.getString(key));
						}
					}
					BaseActivity.menuMaster.receiveNotification(content, 0);
				} else {
					int notificationId = 0;
					if (gameId != null) {
						// build the notification id from the hex part before
						// the first dash and the last 4 hex characters of the
						// gameId
						int dashPos = gameId.indexOf('-');
						if (dashPos > 0 && dashPos < gameId.length() - 5) {
							int k1 = Integer.parseUnsignedInt(
									gameId.substring(0, dashPos), 16);
							int k2 = Integer.parseInt(
									gameId.substring(gameId.length() - 4), 16);
							System.err.println(gameId.substring(gameId.length()
									- 4));
							notificationId = (k1 << 16) | k2;
						}
						try {
							int id = -1;
							SQLiteDatabase db = this.getApplicationContext()
									.openOrCreateDatabase(
											"notifications.db",
											Context.MODE_PRIVATE, null);
							Cursor c = db
									.query("sqlite_master",
											new String[] { "name" },
											"name = ?",
											new String[] {"notifications" }, null,
											null, null);
							if (c.getCount() == 0) {
								db.execSQL("CREATE TABLE IF NOT EXISTS notificationids (id INTEGER PRIMARY KEY AUTOINCREMENT, gameId TEXT, locked INTEGER DEFAULT 1)");
								db.execSQL("CREATE TABLE IF NOT EXISTS notifications (id INTEGER, msgkey TEXT, msgvalue TEXT)");
							}
							c.close();
							c = db.query("notificationids",
									new String[] { "id" }, "gameId = ?",
									new String[] { gameId }, null, null, null);

							if (c.moveToFirst()) {
								id = c.getInt(0);
							} else {
								ContentValues cv = new ContentValues();
								cv.put("gameId", gameId);
								id = (int) db
										.insert("notificationids", null, cv);
								cv.clear();
								cv.put("locked", true);
								db.update("notificationids", cv, "id = ?",
										new String[] { String.valueOf(id) });

								db.delete("notifications", "id = ?",
										new String[] { String.valueOf(id) });

							}
							if (id > -1) {
								for (String key : extras.keySet()) {
									if (key.startsWith("de.nornelin.msg.")) {
										ContentValues cv = new ContentValues();
										cv.put("id", id);
										cv.put("msgkey", key.substring("de.nornelin.msg.".length()));
										cv.put("msgvalue",
												extras.getString(key));
										db.insert("notifications", null, cv);
									}
								}
								ContentValues cv = new ContentValues();
								cv.put("locked", false);
								db.update("notificationids", cv, "id = ?",
										new String[] { String.valueOf(id) });

							}
							c.close();
							db.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
					// Post notification of received message.
					sendNotification(null, extras, notificationId);
				}

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String msg, Bundle extras, int notId) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// jede Nachricht öffnet zuerst die Standard-MainActivity
		
		Context context = getApplicationContext();
		Intent intent = new Intent(this, BaseActivity.getMainActivityClass(context));
		
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Resources res = getResources();

		String header = res.getString(res.getIdentifier("app_name", "string",
				context.getPackageName()));

		if (extras != null) {
			if (msg == null) {
				msg = extras.getString("de.nornelin.msg.message", "Empty Message");
			}
			header = extras.getString("de.nornelin.msg.header", header);

			for (String key : extras.keySet()) {
				if (key.startsWith("de.nornelin.msg.")) {
					intent.putExtra(key, extras.getString(key));
				}
			}

		}
		// Android-spezifisch, der Intent wird zum PendingIntent, was der
		// bastelt, baut der Nutzer dann
		PendingIntent contentIntent = PendingIntent.getActivity(this, notId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		int ressourceId = res.getIdentifier("ic_launcher", "drawable",
				context.getPackageName());

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(ressourceId).setContentTitle(header)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);

		Notification n = mBuilder.build();
		// dismiss the notification when it is tapped
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_SOUND;

		mNotificationManager.notify(notId, n);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		SQLiteDatabase db = this.getApplicationContext().openOrCreateDatabase(
				"notifications.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS notificationids (id INTEGER PRIMARY KEY AUTOINCREMENT, gameId TEXT, locked INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE IF NOT EXISTS notifications (id INTEGER, msgkey TEXT, msgvalue TEXT)");
		db.close();
	}
}
