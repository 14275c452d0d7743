/*
 * Carries one other-fee bill between screens by writing its eleven strings into a Parcel and
 * reading them back in the same order. The public constructor fills the fields directly. The
 * Parcel constructor, reached only through CREATOR, rebuilds them on the receiving side.
 */
package com.melririo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One selected other-fee bill, passed to the detail screen as a Parcelable list extra. Amounts
 * stay strings, as stored in LocalBiayaLain.
 */
public class ModelDetailBiayaLain implements Parcelable {

    public String idBiayaLain;
    public String nama;
    public String jumlah;
    public String terbayar;
    public String sisa;
    public String jumlah2;
    public String batasBayar;
    public String batasBayar2;
    public String keterangan;
    public String tipe;
    public String noVa;

    /**
     * All eleven parameters are Strings, so the compiler does not catch two swapped arguments;
     * pass them in field order.
     */
    public ModelDetailBiayaLain(String idBiayaLain, String nama, String jumlah, String terbayar, String sisa, String jumlah2, String batasBayar, String batasBayar2, String keterangan, String tipe, String noVa) {
        this.idBiayaLain = idBiayaLain;
        this.nama = nama;
        this.jumlah = jumlah;
        this.terbayar = terbayar;
        this.sisa = sisa;
        this.jumlah2 = jumlah2;
        this.batasBayar = batasBayar;
        this.batasBayar2 = batasBayar2;
        this.keterangan = keterangan;
        this.tipe = tipe;
        this.noVa = noVa;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected ModelDetailBiayaLain(Parcel in) {
        // Each readString takes the next value, so one missing or extra read shifts every later
        // field: if writeToParcel added a value after nama, jumlah would receive it here.
        idBiayaLain = in.readString();
        nama = in.readString();
        jumlah = in.readString();
        terbayar = in.readString();
        sisa = in.readString();
        jumlah2 = in.readString();
        batasBayar = in.readString();
        batasBayar2 = in.readString();
        keterangan = in.readString();
        tipe = in.readString();
        noVa = in.readString();
    }

    /**
     * Android looks up this exact public static field to rebuild the object, so it must keep the
     * name CREATOR.
     */
    public static final Creator<ModelDetailBiayaLain> CREATOR = new Creator<ModelDetailBiayaLain>() {
        @Override
        public ModelDetailBiayaLain createFromParcel(Parcel in) {
            return new ModelDetailBiayaLain(in);
        }

        @Override
        public ModelDetailBiayaLain[] newArray(int size) {
            // Used when a receiver unparcels an array of these.
            return new ModelDetailBiayaLain[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the Parcel constructor, so change both together.
        // writeString also takes null, which readString returns as null.
        dest.writeString(idBiayaLain);
        dest.writeString(nama);
        dest.writeString(jumlah);
        dest.writeString(terbayar);
        dest.writeString(sisa);
        dest.writeString(jumlah2);
        dest.writeString(batasBayar);
        dest.writeString(batasBayar2);
        dest.writeString(keterangan);
        dest.writeString(tipe);
        dest.writeString(noVa);
    }
}
