/*
 * Posts a workout reminder notification when an alarm broadcast arrives, provided today is one of
 * the alarm's repeat days or the alarm has none. The intent supplies the alarm id and the repeat
 * string. The id picks the sound stored for that alarm and keys the PendingIntent that opens
 * MainActivity when the notification is tapped. Any exception along the way is caught, so the
 * broadcast then ends without a notification.
 */
package com.lannera.center.seven.minute.workout.receiver;

import android.support.v4.app.NotificationCompat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lannera.center.seven.minute.workout.MainActivity;
import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.data.DatabaseHelper;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Incremented after each post so every reminder gets its own id and does not replace an
	 * earlier one; as a static field it starts again at 0 when the process restarts.
	 */
	private static int notificationId = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			final int alarmId = intent.getIntExtra("alarm_id", 0);
			String repeat = intent.getStringExtra("repeat");
			// Java precedence groups the test below as (alarmId > 0 and today's day number appears
			// in repeat) or repeat is null or blank, so a null or blank repeat fires even when
			// alarmId is 0; e.g. repeat "2,4" on a Monday (DAY_OF_WEEK 2) matches.
			Calendar c = Calendar.getInstance();
			// Notify when today is one of the repeat days, or when no repeat days are set
			if (alarmId > 0 && repeat != null
					&& repeat.contains("" + c.get(Calendar.DAY_OF_WEEK))
					|| repeat == null || (repeat != null && repeat.trim().length() < 1)) {
				long when = System.currentTimeMillis();
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent notificationIntent = new Intent(context, MainActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Using alarmId as the request code gives each alarm its own PendingIntent, and
				// FLAG_UPDATE_CURRENT refreshes an existing one for the same alarm.
				PendingIntent contentIntent = PendingIntent.getActivity(context, alarmId,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder b = new NotificationCompat.Builder(context);
				b.setSmallIcon(R.mipmap.ic_launcher);
				b.setContentTitle(context.getResources().getString(R.string.app_name));
				b.setContentText(context.getResources().getString(R.string.content_reminder));
				b.setAutoCancel(true);
				b.setWhen(when);
				b.setContentIntent(contentIntent);
				final String uri = new DatabaseHelper(context).getSoundUri(alarmId);
				// With a null or empty URI the builder gets no sound of its own.
				if(uri!=null && !uri.equals("")) {
					b.setSound(Uri.parse(uri));
				}
				notificationManager.notify(notificationId, b.build());
				notificationId++;
			}
		} catch (Exception e) {

		}
	}

}
