package com.norrato.android.myfuelup.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.activities.MyFuelActivity;

/**
 * Shows a meal reminder notification for each alarm intent, then releases the wake lock taken by
 * AlarmReceiver.
 */
public class ScheduleService extends IntentService {
	public static final String FROM_NOTIFICATION = "from_notification";
	private static final int NOTIFY_ID_MEAL_REMINDER = 154735;

	public ScheduleService() {
		super("SchedulingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			showNotificationMessage(getApplicationContext(), intent.getStringExtra(UserSettingService.MEAL_NAME), intent.getIntExtra(UserSettingService.MEAL_ID, 0),
					intent.getIntExtra(UserSettingService.REQUEST_CODE, 0));
		}
		// Must run even when intent is null so the wake lock is always released.
		AlarmReceiver.completeWakefulIntent(intent);
	}

	private void showNotificationMessage(Context context, String mealName, int mealId, int requestCode) {
		Log.e("showNotificationMessage", "" + mealName);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle("MyFuelUp").setContentText(mealName);

		Resources res = context.getResources();
		Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
		mBuilder.setLargeIcon(bm);
		// Log.e rejects a null message, so a missing meal name is logged as "null".
		Log.e("meal name in message", "" + mealName);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(context, MyFuelActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.putExtra(UserSettingService.MEAL_NAME, mealName);
		resultIntent.putExtra(UserSettingService.MEAL_ID, mealId);
		resultIntent.putExtra(FROM_NOTIFICATION, true);
		// The request code is also shown as the notification badge number.
		mBuilder.setNumber(requestCode);
		
		// The stack builder object will contain an artificial back stack for
		// the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your application to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Gets a PendingIntent containing the entire back stack

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		// The request code separates pending intents, so alarms with different codes do not
		// overwrite each other's extras.
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = mBuilder.build();
		// Insistent makes the sound repeat until the user responds; auto cancel removes it when
		// tapped.
		mNotification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
		// The id is offset by the request code so each alarm keeps its own notification
		mNotificationManager.notify(NOTIFY_ID_MEAL_REMINDER + requestCode, mNotification);
	}
}
