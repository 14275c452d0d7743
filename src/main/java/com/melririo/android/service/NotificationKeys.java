/*
 * String keys for intent extras and stored preferences in the notification flow. In the services,
 * TYPE_EXTRA_KEY carries a refresh broadcast's content kind and NOTIF_EXTRA_KEY carries the
 * incoming message tag. UNIX_KEY carries the message's unix value, and NOTIF_KEY_KEY names the
 * badge counter in PrefsHelper.
 */
package com.melririo.android.service;

public class NotificationKeys {
    /**
     * The loaders send this both as the extra name and as its value. "notif" is also the channel
     * id literal given to the notification builder.
     */
    public static String CHANNEL_KEY = "notif";
    public static String TYPE_EXTRA_KEY = "feedload";
    public static String NOTIF_EXTRA_KEY = "feednotif";
    public static String DETAIL_BIAYA_LAIN_KEY = "detailbiayalain";
    public static String BASE_URL_KEY = "baseurl";
    public static String TOKEN_KEY = "token";
    public static String USER_SEKOLAH_KEY = "usersekolah";
    public static String DEVICE_ID_KEY = "deviceid";
    public static String NOTIF_KEY_KEY = "keynotif";
    public static String ADD_MEMBER_KEY = "add member";
    public static String DELETE_MEMBER_KEY = "deletemember";
    public static String LANGUAGE_KEY   = "bahasa";
    public static String JOB_KEY = "job";
    public static String MIGRATION_KEY = "migrasi";
    public static String CHANGE_KEY = "ganti";
    public static String FIRST_TIME_KEY = "pertama";
    public static String MESSAGE_KEY = "Pesan";
    public static String MESSAGE_CATEGORY_KEY = "KataGoriPesan";
    public static String UNIX_KEY = "UNIX";
    public static String LAST_UNIX_KEY = "LASTUNIX";
    public static String SPP_ITEM_HEIGHT_KEY = "TINGIISPP";
    public static String ABSENSI_ITEM_HEIGHT_KEY = "TINGIIABSENSI";
    public static String FEATURE_KEY = "fitur";

}
