/*
 * Shows and removes a persistent status notification while the SDK runs outside normal mode and is
 * active. createNotification uses the app name as the title. Its text depends on whether the
 * editor is enabled: a fixed edit message, or else a list of the experiment and variation pairs
 * being previewed. Tapping the notification starts an activity of the current context's class
 * through a one-shot pending intent. clearNotification cancels the notification by the same id, so
 * the two methods stay paired only while that id is shared.
 */
package com.optimizely.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.optimizely.Core.OptimizelyUtils;
import com.optimizely.Optimizely;

import java.util.Map;

public class EditModeNotificationManager {
    /**
     * Both posting and cancelling use this id, and posting again with it replaces the existing
     * notification instead of adding a second one.
     */
    static int NOTIFICATION_ID = 666;
    private static final String COMPONENT = "NotificationManager";
    private Optimizely optimizely;

    public EditModeNotificationManager(@NonNull final Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    // The notification building code requires API 16
    @TargetApi(16)
    public void createNotification() {
        // In normal running mode, or when the SDK is inactive, nothing is posted.
        if (Optimizely.getRunningMode() != Optimizely.OptimizelyRunningMode.NORMAL && optimizely.isActive()) {

            Context applicationContext = optimizely.getCurrentContext();

            // The PendingIntent to launch our activity if the user selects this notification
            Intent notificationIntent = new Intent(applicationContext, applicationContext.getClass());
            // FLAG_ONE_SHOT lets this pending intent be sent only once.
            PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 1,
                    notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            Notification.Builder notificationBuilder = new Notification.Builder(applicationContext);

            String contentTitle = OptimizelyUtils.applicationName(applicationContext);
            notificationBuilder.setContentTitle(contentTitle);
            notificationBuilder.setContentText(getContentText());
            // The sub text and priority are set only on API 17 and above.
            if (Build.VERSION.SDK_INT >= 17) {
                notificationBuilder.setSubText("Restart app to switch to normal mode.");
                notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            }
            notificationBuilder.setNumber(101);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setTicker(getTickerText());
            notificationBuilder.setSmallIcon(android.R.drawable.ic_dialog_info);
            // Being ongoing and not auto-cancelled, the notification stays until clearNotification
            // cancels it.
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setOngoing(true);

            Notification editNotification = notificationBuilder.build();

            NotificationManager notificationManager = (NotificationManager) applicationContext.
                    getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(NOTIFICATION_ID, editNotification);
        }
    }

    private String getTickerText() {
        return this.optimizely.isEditorEnabled() ? "Edit Notification" : "Preview Notification";
    }

    private String getContentText() {
        return this.optimizely.isEditorEnabled() ? "Edit mode active." : createPreviewText();
    }

    private String createPreviewText() {
        String previewText = "Previewing:";

        Map<String, String> experimentDescriptionToVariationDescription = this.optimizely.getPreviewManager()
                .getHumanReadableExperimentsToVariations();

        // Entries are appended in the map's iteration order, so a map of "Checkout" to "Blue"
        // gives "Previewing: (Checkout, Blue)", and an empty map leaves just "Previewing:".
        for (Map.Entry<String, String> descriptionPair : experimentDescriptionToVariationDescription.entrySet()) {
            String experimentDescription = descriptionPair.getKey();
            String variationDescription = descriptionPair.getValue();
            previewText = previewText + String.format(" (%s, %s)", experimentDescription, variationDescription);
        }

        return previewText;
    }

    @TargetApi(16)
    public void clearNotification() {
        // This is the same condition as in createNotification, so the cancel runs only while that
        // condition still holds.
        if (Optimizely.getRunningMode() != Optimizely.OptimizelyRunningMode.NORMAL && optimizely.isActive()) {
            Context applicationContext = optimizely.getCurrentContext();

            NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }
}
