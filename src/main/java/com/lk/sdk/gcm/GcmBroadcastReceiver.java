/*
 * Turns an incoming cloud-messaging push into a status-bar notification. onReceive skips deletion
 * notices, reads the "message" extra as JSON after turning each '#' into a double quote, reads a
 * "title" extra, and passes the text, title and optional image URL to sendNotification. That
 * method builds a notification that opens the app's launch activity. With no image URL it posts
 * the notification at once. Otherwise ImageGet downloads the picture off the main thread and posts
 * a big-picture version from onPostExecute. Both paths post under NOTIFICATION_ID, so each push
 * replaces the one still shown.
 */
package com.lk.sdk.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Every notification is posted under this one id, so a new push replaces the previous
	 * notification instead of stacking beside it.
	 */
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			// Only the deleted-messages type is set apart. Every other type, a null one included,
			// goes on to be shown.
			String messageType = GoogleCloudMessaging.getInstance(context)
					.getMessageType(intent);

			if (!GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

				// Any failure below (missing extras, null "message", bad JSON) lands in the catch,
				// which logs it, and the message is dropped.
				String messageContent = intent.getExtras().toString();
				Log.i(GoogleUtil.TAG, "messageContent:" + messageContent);

				if (!TextUtils.isEmpty(messageContent)) {
					String msgContent = intent.getExtras().getString("message");
					// The payload uses '#' where JSON needs double quotes. For example #Txt#:#hi#
					// becomes "Txt":"hi", which JSONObject can then parse.
					msgContent = msgContent.replace('#', '"');
					String title = intent.getExtras().getString("title");

					JSONObject jsonObject = new JSONObject(msgContent);
					// optString gives "" for an absent key, so a payload without ImgURL takes the
					// plain notification path.
					String txt = jsonObject.optString("Txt");
					String imageUrl = jsonObject.optString("ImgURL");

					sendNotification(txt, title, imageUrl, context);
				}

			} else {
				// For a deletion notice the broadcast result is set and nothing is shown.
				setResultCode(Activity.RESULT_OK);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendNotification(final String txt, String title,
			final String imageUrl, Context context) {
		try {
			NotificationManager notifitionManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			String packageName = context.getPackageName();
			// Tapping the notification opens the app's launch activity. FLAG_ACTIVITY_NEW_TASK
			// lets it start from this non-activity context, and NO_HISTORY keeps it off the back
			// stack once the user leaves it.
			Intent contentIntent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			contentIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					contentIntent,
					4194304);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			builder.setContentTitle(title);
			builder.setContentText(txt);
			builder.setContentIntent(pendingIntent);
			builder.setAutoCancel(true);

			ApplicationInfo app = context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			// The app's own launcher icon serves as both the small icon and the large icon.
			int icon = app.icon;
			builder.setSmallIcon(icon);
			builder.setLargeIcon(BitmapFactory.decodeResource(
					context.getResources(), icon));

			builder.setPriority(Notification.PRIORITY_MAX);
			builder.setDefaults(Notification.DEFAULT_ALL);

			// A non-empty URL hands the builder to ImageGet, so the notification appears only
			// after the download ends. The else branch is the only place that posts without an
			// image.
			if (!TextUtils.isEmpty(imageUrl)) {
				new ImageGet(builder, imageUrl, notifitionManager, txt, title)
						.execute("");
			} else {
				Notification notify = builder.build();
				// The flags are assigned rather than or-ed, so FLAG_AUTO_CANCEL is left as the
				// only flag set.
				notify.flags = Notification.FLAG_AUTO_CANCEL;
				notifitionManager.notify(NOTIFICATION_ID, notify);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A raw AsyncTask that fetches the image in doInBackground and posts the finished notification
	 * from onPostExecute on the main thread. It uses the builder, manager, text and title that
	 * sendNotification gave it.
	 */
	class ImageGet extends AsyncTask {

		private NotificationCompat.Builder mLocBuilder;
		private String mImageUrl;
		private NotificationManager mNotificationManager;
		private String txtContent;
		private String titleContent;

		public ImageGet(NotificationCompat.Builder locBuilder, String imageUrl,
				NotificationManager notificationManager, String txt, String title) {
			this.mLocBuilder = locBuilder;
			this.mImageUrl = imageUrl;
			this.mNotificationManager = notificationManager;
			this.txtContent = txt;
			this.titleContent = title;
		}

		@Override
		protected Object doInBackground(Object... args) {
			Bitmap bitmap = null;
			try {
				URL url = new URL(mImageUrl);
				InputStream in = url.openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				Bitmap image = (Bitmap) result;
				mLocBuilder.setStyle(new NotificationCompat.BigPictureStyle()
						.bigPicture(image).setSummaryText(txtContent)
						.setBigContentTitle(titleContent));

				Notification notify = mLocBuilder.build();
				notify.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(NOTIFICATION_ID, notify);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
