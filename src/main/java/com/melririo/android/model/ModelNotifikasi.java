/*
 * Constant tags grouped so that push handling can sort a message into feedback, announcement,
 * attendance or payment.
 */
package com.melririo.android.model;

/**
 * Values of the "tag" key in push data messages. Tags are compared with equals, so they must
 * match the sender exactly.
 */
public class ModelNotifikasi {

    public static final String JENIS_FEEDBACK = "feedback";
    public static final String JENIS_PENGUMUMAN = "pengumuman";
    public static final String JENIS_SPP = "pembayaran_spp";
    /**
     * A payment on an other fee; lowers the badge count.
     */
    public static final String JENIS_BIAYALAIN = "pembayaran_biaya_lain";
    /**
     * A new other fee; raises the badge count.
     */
    public static final String JENIS_BIAYALAIN_ADD = "biaya_lain_add";

    /**
     * Any tag in this array belongs to attendance; a tag missing from it falls in no attendance
     * group.
     */
    public static final String[] JENIS_ABSENSI =
            new String[] { "telat", "datang", "pulang", "belum_datang", "sakit", "izin" };

    /**
     * Built from the constants above, so the payment group stays in step with them, both other-fee
     * tags included.
     */
    public static final String[] JENIS_PEMBAYARAN =
            new String[] { JENIS_SPP, JENIS_BIAYALAIN, JENIS_BIAYALAIN_ADD };
}
