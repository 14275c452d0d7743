/*
 * Receives Firebase data messages, starts the loader that broadcasts in-app refreshes, and posts a
 * system notification for the stored student the message is meant for. onMessageReceived first
 * passes the "tag" and "unix" values to AutoLoadJobSerice on Oreo and later, or to AutoLoadData
 * below that. It then scans the locally stored students and calls showNotification for the first
 * one that matches. showNotification picks a notification id from the student number and the tag,
 * builds a tap intent to HomeActivity, and updates the badge counter kept in PrefsHelper under
 * NOTIF_KEY_KEY. It then posts the notification and sets the launcher badge to that counter.
 */
package com.melririo.android.service;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.model.ModelNotifikasi;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.List;

public class MyFirebaseMessagingService1 extends FirebaseMessagingService {
    /**
     * Overwritten on each showNotification call. It serves both as the notify id and as the
     * PendingIntent request code.
     */
    int notificationId;
    // default flags accumulated for each notification; not passed to the builder
    int builderFlags = 0;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int getAccentColor(){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return androidx.core.content.ContextCompat.getColor(EduPongoApplication.getComponent().getContext(), R.color.colorPrimary);
        } else {
            return androidx.core.content.ContextCompat.getColor(EduPongoApplication.getComponent().getContext(), R.color.colorPrimary);
        }

    }

    /**
     * On Lollipop and later the small icon is ic_launcher_mini, and earlier versions use the full
     * launcher icon.
     */
    private int getSmallIconRes(){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.mipmap.ic_launcher_mini;
        } else {
            return R.mipmap.ic_launcher;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showNotification(String message, String tag, String title, String username, String nis, String id_terkait, String id_group) {
        // These extras reach HomeActivity when the notification is tapped. CLEAR_TOP closes any
        // activities stacked above an existing HomeActivity.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tag", tag);
        intent.putExtra("NIS", nis);
        intent.putExtra("USERNAME",username);
        intent.putExtra("IDTERKAIT",id_terkait);
        intent.putExtra("IDGROUP",id_group);
        // logic for unique notif: each announcement gets a random multiple of 10 on top of +1, so it
        // neither replaces the previous one nor takes the +2..+6 slots of the other types
        if (tag.equalsIgnoreCase("pengumuman")) {
            notificationId = Integer.parseInt(AppSessionHelper.extractDigits(nis))+1 + 10 * (int) (Math.random() * 1000);

        } else if (tag.equalsIgnoreCase("feedback")) {

            // Example: if extractDigits(nis) parses to 12345, feedback gets 12347, spp 12348,
            // biaya_lain 12349, attendance 12350 and any other tag 12351. A new message of the
            // same kind for that student replaces the old one. The digits must fit an int, or
            // parseInt throws NumberFormatException.
            notificationId = Integer.parseInt(AppSessionHelper.extractDigits(nis))+2;

        }else if (tag.contains("spp")) {

            // contains is checked before the biaya_lain test, so a tag holding both words takes
            // the +3 slot.
            notificationId = Integer.parseInt(AppSessionHelper.extractDigits(nis))+3;

        }else if (tag.contains("biaya_lain")) {

            notificationId = Integer.parseInt(AppSessionHelper.extractDigits(nis))+4;

        }else if (tag.equalsIgnoreCase("telat") || tag.equalsIgnoreCase("datang") || tag.equalsIgnoreCase("pulang") || tag.equalsIgnoreCase("belum_datang") || tag.equalsIgnoreCase("sakit") || tag.equalsIgnoreCase("izin")) {

            notificationId = Integer.parseInt(AppSessionHelper.extractDigits(nis))+5;

        } else {

            notificationId = Integer.parseInt(AppSessionHelper.extractDigits(nis))+6;

        }

        // The notification id is the request code, so a slot's untapped PendingIntent is reused:
        // FLAG_UPDATE_CURRENT gives it this message's extras. FLAG_ONE_SHOT lets it fire once.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builderFlags |= NotificationCompat.DEFAULT_LIGHTS;
        builderFlags |= NotificationCompat.DEFAULT_SOUND;
        builderFlags |= NotificationCompat.DEFAULT_VIBRATE;

        // The channel id "notif" equals NotificationKeys.CHANNEL_KEY. On Oreo and later the
        // notification appears only if a channel with that id has been created.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "notif");


        builder.setSmallIcon(getSmallIconRes());
        builder.setContentTitle(title);
        builder.setContentText(message);
        // Tapping the notification removes it.
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later this colour tints the small icon's background.
            builder.setColor(getAccentColor());
        }
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder.setSound(defaultSoundUri);
        // DEFAULT_ALL asks for the default sound, vibration and lights. On Oreo and later the
        // channel settings decide these instead.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);

        NotificationManager notificationManager = ((NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE));
        // Badge counter, 0 if unset. It goes up by one for JENIS_BIAYALAIN_ADD or JENIS_PENGUMUMAN
        // and down by one for JENIS_BIAYALAIN, but only when a LocalSiswa is found. Other tags
        // leave it unchanged. Example: from 3, an announcement makes 4, and a later
        // JENIS_BIAYALAIN makes 3 again. These are exact, case-sensitive comparisons, unlike the
        // id choice above.
        int keyNotif = PrefsHelper.getInt(NotificationKeys.NOTIF_KEY_KEY,0);
        LocalSiswa localSiswa = LocalSiswa.selectsiswasama("nis",nis,"aktif","on");
        // For user-id accounts the nis argument holds the user_id.
        if (localSiswa == null) localSiswa = LocalSiswa.selectsiswasama("userId",nis,"aktif","on");
        if(localSiswa!=null){
            if(tag.equals(ModelNotifikasi.JENIS_BIAYALAIN_ADD)||tag.equals(ModelNotifikasi.JENIS_PENGUMUMAN) ){
                keyNotif++;
                PrefsHelper.putInt(NotificationKeys.NOTIF_KEY_KEY,keyNotif);

            }else if(tag.equals(ModelNotifikasi.JENIS_BIAYALAIN)){
                keyNotif--;
                PrefsHelper.putInt(NotificationKeys.NOTIF_KEY_KEY,keyNotif);
            }
        }
        // Posting with an id already on screen replaces that notification.
        notificationManager.notify(notificationId, builder.build());
        // The badge count is read back after any change, so it shows the stored counter.
        ShortcutBadger.applyCount(this, PrefsHelper.getInt(NotificationKeys.NOTIF_KEY_KEY,0));

    }



    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message with an empty data map skips both the loader and the notification.
        if (remoteMessage.getData().size() > 0) {
            try {
                // Oreo and later limit starting background services, so the work goes through
                // JobIntentService. Both paths send tag and unix under the same extra keys.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent workIntent = new Intent(this, AutoLoadJobSerice.class);
                    String tag_fitur = remoteMessage.getData().get("tag");
                    String unix     = remoteMessage.getData().get("unix");
                    workIntent.putExtra(NotificationKeys.NOTIF_EXTRA_KEY, tag_fitur);
                    workIntent.putExtra(NotificationKeys.UNIX_KEY,unix);
                    AutoLoadJobSerice.enqueueJob(this, workIntent);
                }else{
                    Intent startIntent = new Intent(this, AutoLoadData.class);
                    String tag_fitur = remoteMessage.getData().get("tag");
                    String unix     = remoteMessage.getData().get("unix");
                    startIntent.putExtra(NotificationKeys.NOTIF_EXTRA_KEY, tag_fitur);
                    startIntent.putExtra(NotificationKeys.UNIX_KEY,unix);
                    startService(startIntent);
                }

            } catch (Exception e) {
                // failure to start the loader is ignored; the notification is still shown
            }
            // A stored student with a non-empty userId matches on the message's user_id, and any
            // other student matches on nis. Both cases also need the student's baseurl to contain
            // the message's username. The first match wins, so each message shows at most one
            // notification, and user_id is passed in the nis slot.
            List<LocalSiswa> local = LocalSiswa.getAllsiswa();
            if(local!=null) {
                if (local.size() > 0) {
                    for (int i = 0; i < local.size(); i++) {
                        if (local.get(i).getUserId() != null && !local.get(i).getUserId().equals("")) {
                            if (local.get(i).getUserId().equals(remoteMessage.getData().get("user_id")) && local.get(i).getBaseurl().contains(remoteMessage.getData().get("username"))) {
                                showNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("tag"), remoteMessage.getData().get("title"), remoteMessage.getData().get("username"), remoteMessage.getData().get("user_id"), remoteMessage.getData().get("id_terkait"), remoteMessage.getData().get("id_group"));
                                break;

                            }
                        } else {
                            if (local.get(i).getNis().equals(remoteMessage.getData().get("nis")) && local.get(i).getBaseurl().contains(remoteMessage.getData().get("username"))) {
                                showNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("tag"), remoteMessage.getData().get("title"), remoteMessage.getData().get("username"), remoteMessage.getData().get("nis"), remoteMessage.getData().get("id_terkait"), remoteMessage.getData().get("id_group"));
                                break;

                            }

                        }
                    }
                }
            }
        }


    }

    @Override
    public void onNewToken(String token) {
        // Only delegates to the superclass, so the new token is neither stored nor sent here.
        super.onNewToken(token);
    }
}
