/*
 * Makes the same tag-to-broadcast decision as the IntentService loader, run as JobIntentService
 * work, which the messaging service uses on Oreo and later. It sends the same action string, so
 * one receiver hears both loaders. A feedback tag sends kind "msg" with the UNIX extra, an
 * announcement sends "pengumuman", an attendance type sends "absensi", and SPP or other-fee tags
 * send their payment kinds. At most one broadcast goes out per work item, and an unknown or
 * missing tag sends none.
 */
package com.melririo.android.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melririo.android.model.ModelNotifikasi;

/**
 * On Oreo and later JobIntentService runs through JobScheduler and calls onHandleWork on a
 * background thread, handling queued work one item at a time.
 */
public class AutoLoadJobSerice extends JobIntentService {
    LocalBroadcastManager broadcastManager;
    boolean unmatched;

    /**
     * Every caller must use the same job id, 1000, for this class. JobIntentService expects one
     * consistent id per service class.
     */
    public static void enqueueJob(Context context, Intent workIntent) {

        JobIntentService.enqueueWork(context, AutoLoadJobSerice.class, 1000, workIntent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Local broadcasts reach only receivers registered inside this process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Only the feedback broadcast copies the UNIX extra. getStringExtra returns null when the
        // message had no "unix" value.
        if (intent != null && intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY) != null && intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY).equals(ModelNotifikasi.JENIS_FEEDBACK)) {
            Intent msgIntent = new Intent("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED");
            msgIntent.putExtra(NotificationKeys.TYPE_EXTRA_KEY, "msg");
            msgIntent.putExtra(NotificationKeys.CHANNEL_KEY, "notif");
            msgIntent.putExtra(NotificationKeys.UNIX_KEY,intent.getStringExtra(NotificationKeys.UNIX_KEY));
            broadcastManager.sendBroadcast(msgIntent);

        } else if (intent != null && intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY) != null && intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY).equals(ModelNotifikasi.JENIS_PENGUMUMAN)) {
            // The announcement broadcast carries just the kind and channel, with no timestamp.
            Intent pengumumanIntent = new Intent("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED");
            pengumumanIntent.putExtra(NotificationKeys.TYPE_EXTRA_KEY, "pengumuman");
            pengumumanIntent.putExtra(NotificationKeys.CHANNEL_KEY, "notif");
            broadcastManager.sendBroadcast(pengumumanIntent);
        } else {
            // Cleared below on an attendance match. Reset here because the field keeps its value
            // between work items.
            unmatched = true;
            // Stops at the first attendance constant equal to the tag. Example: a match at index 0
            // broadcasts "absensi" on the first pass, and the payment block is then skipped
            // because unmatched is false.
            for (int i = 0; i < ModelNotifikasi.JENIS_ABSENSI.length; i++) {
                if (intent != null) {
                    if (intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY) != null) {
                        if (intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY).equals(ModelNotifikasi.JENIS_ABSENSI[i])) {
                            Intent absensiIntent = new Intent("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED");
                            absensiIntent.putExtra(NotificationKeys.TYPE_EXTRA_KEY, "absensi");
                            absensiIntent.putExtra(NotificationKeys.CHANNEL_KEY, "notif");
                            unmatched = false;
                            broadcastManager.sendBroadcast(absensiIntent);
                            break;
                        }
                    }
                }

            }
            // Each pass of this loop tests the same three tags. The first match broadcasts once
            // and breaks. A missing tag (or intent) skips it.
            if(unmatched && intent != null && intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY) != null) {
                // The payment block runs once per entry in JENIS_PEMBAYARAN, so an empty array
                // sends no payment broadcast.
                for (int i = 0; i < ModelNotifikasi.JENIS_PEMBAYARAN.length; i++) {
                    // Resulting kinds: "pembayaran_spp" for JENIS_SPP, "biaya_lain_add" for
                    // JENIS_BIAYALAIN_ADD, "pembayaran_biaya_lain" for JENIS_BIAYALAIN.
                    if (intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY).equals(ModelNotifikasi.JENIS_SPP)) {
                        Intent sppIntent = new Intent("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED");
                        sppIntent.putExtra(NotificationKeys.TYPE_EXTRA_KEY, "pembayaran_spp");
                        sppIntent.putExtra(NotificationKeys.CHANNEL_KEY, "notif");
                        broadcastManager.sendBroadcast(sppIntent);
                        System.out.println("??? masuk pembayaran kirim");
                        break;
                    } else if (intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY).equals(ModelNotifikasi.JENIS_BIAYALAIN_ADD)) {
                        Intent biayaBaruIntent = new Intent("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED");
                        biayaBaruIntent.putExtra(NotificationKeys.TYPE_EXTRA_KEY, "biaya_lain_add");
                        biayaBaruIntent.putExtra(NotificationKeys.CHANNEL_KEY, "notif");
                        broadcastManager.sendBroadcast(biayaBaruIntent);
                        break;

                    } else if (intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY).equals(ModelNotifikasi.JENIS_BIAYALAIN)) {
                        Intent biayaIntent = new Intent("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED");
                        biayaIntent.putExtra(NotificationKeys.TYPE_EXTRA_KEY, "pembayaran_biaya_lain");
                        biayaIntent.putExtra(NotificationKeys.CHANNEL_KEY, "notif");
                        broadcastManager.sendBroadcast(biayaIntent);
                        break;

                    }
                }
            }
        }


    }
}
