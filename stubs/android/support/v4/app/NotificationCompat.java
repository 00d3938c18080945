/*
 * Stand-in for the Android support library's NotificationCompat (support-v4 is not among this build's
 * repositories): a small working replacement that hands on to
 * android.app.Notification.Builder. On API 26+ notifications need a channel, so the Builder makes a
 * default channel when the app has none by that id.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationCompat {

	/** Id of the channel the Builder posts to on API 26+. */
	static final String DEFAULT_CHANNEL_ID = "default";
	private static final String DEFAULT_CHANNEL_NAME = "Notifications";

	public static class Builder {

		private final Notification.Builder builder;

		@SuppressWarnings("deprecation")
		public Builder(Context context) {
			// Unlike the support library, whose Builder(Context) sets no channel, this stub
			// creates a "default" channel of high importance on API 26+ and posts to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (manager != null && manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
					manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID,
							DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
				}
				builder = new Notification.Builder(context, DEFAULT_CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		/** Ignored by API 26+, where the channel's importance counts. */
		@SuppressWarnings("deprecation")
		public Builder setPriority(int priority) {
			builder.setPriority(priority);
			return this;
		}

		/** Ignored by API 26+, where the channel's settings count. */
		@SuppressWarnings("deprecation")
		public Builder setDefaults(int defaults) {
			builder.setDefaults(defaults);
			return this;
		}

		public Builder setStyle(Style style) {
			builder.setStyle(style == null ? null : style.toPlatformStyle());
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}

	/** An expanded layout for a notification. */
	public abstract static class Style {

		Style() {
		}

		abstract Notification.Style toPlatformStyle();
	}

	/** The expanded layout with a big picture. */
	public static class BigPictureStyle extends Style {

		private Bitmap picture;
		private CharSequence summaryText;
		private CharSequence bigContentTitle;

		public BigPictureStyle() {
		}

		public BigPictureStyle bigPicture(Bitmap picture) {
			this.picture = picture;
			return this;
		}

		public BigPictureStyle setSummaryText(CharSequence summaryText) {
			this.summaryText = summaryText;
			return this;
		}

		public BigPictureStyle setBigContentTitle(CharSequence bigContentTitle) {
			this.bigContentTitle = bigContentTitle;
			return this;
		}

		@Override
		Notification.Style toPlatformStyle() {
			Notification.BigPictureStyle style = new Notification.BigPictureStyle();
			if (picture != null) {
				style.bigPicture(picture);
			}
			if (summaryText != null) {
				style.setSummaryText(summaryText);
			}
			if (bigContentTitle != null) {
				style.setBigContentTitle(bigContentTitle);
			}
			return style;
		}
	}
}
