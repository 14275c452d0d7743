/*
 * Turns an incoming notification tag into at most one local broadcast with action
 * ...REQUEST_PROCESSED, so screens in the same process can reload the matching data. On versions
 * below Oreo the messaging service starts it with the tag under NOTIF_EXTRA_KEY. Each broadcast
 * carries a content kind under TYPE_EXTRA_KEY and "notif" under CHANNEL_KEY. Tags are tried in a
 * fixed order: feedback, announcement, each attendance type, then the payment tags. A null intent,
 * a missing tag or an unknown tag sends nothing.
 */
package com.melririo.android.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melririo.android.model.ModelNotifikasi;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, and stops itself
 * when its queue is empty, so the fields below are written only from that thread.
 */
public class AutoLoadData extends IntentService {
    LocalBroadcastManager broadcastManager;
    /**
     * Reset to true each time the fallback branch starts and cleared when an attendance type
     * matches. It alone decides whether the payment tags are tried.
     */
    boolean unmatched;

    public AutoLoadData() {
        super("AutoLoadData");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Fetched on every intent. LocalBroadcastManager delivers only to receivers registered in
        // this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Feedback is the only kind that forwards a value, the incoming UNIX extra, which is null
        // if the sender left it out.
        if (intent != null && intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY) != null && intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY).equals(ModelNotifikasi.JENIS_FEEDBACK)) {
            Intent msgIntent = new Intent("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED");
            msgIntent.putExtra(NotificationKeys.TYPE_EXTRA_KEY, "msg");
            msgIntent.putExtra(NotificationKeys.CHANNEL_KEY, "notif");
            msgIntent.putExtra(NotificationKeys.UNIX_KEY,intent.getStringExtra(NotificationKeys.UNIX_KEY));
            broadcastManager.sendBroadcast(msgIntent);

        } else if (intent != null && intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY) != null && intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY).equals(ModelNotifikasi.JENIS_PENGUMUMAN)) {
            Intent pengumumanIntent = new Intent("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED");
            pengumumanIntent.putExtra(NotificationKeys.TYPE_EXTRA_KEY, "pengumuman");
            pengumumanIntent.putExtra(NotificationKeys.CHANNEL_KEY, "notif");
            broadcastManager.sendBroadcast(pengumumanIntent);
        } else {
            // attendance types first, then payment types
            unmatched = true;
            // The first attendance type equal to the tag sends kind "absensi" and breaks. Example:
            // a tag equal to JENIS_ABSENSI[2] fails passes 0 and 1, broadcasts on pass 2, and the
            // loop ends. With a null intent or tag the inner checks fail on every pass.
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
            // Payment tags are tried only when no attendance type matched and a tag is present. Each
            // pass tests the same three tags, and a hit breaks, so at most one payment broadcast
            // is sent.
            if(unmatched && intent != null && intent.getStringExtra(NotificationKeys.NOTIF_EXTRA_KEY) != null) {
                // The number of passes comes from JENIS_PEMBAYARAN.length, so that array needs at
                // least one entry for any payment kind to be sent.
                for (int i = 0; i < ModelNotifikasi.JENIS_PEMBAYARAN.length; i++) {
                    // Mapping: JENIS_SPP gives "pembayaran_spp", JENIS_BIAYALAIN_ADD gives
                    // "biaya_lain_add", JENIS_BIAYALAIN gives "pembayaran_biaya_lain". The order
                    // of the checks only matters if two of these constants are equal.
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
