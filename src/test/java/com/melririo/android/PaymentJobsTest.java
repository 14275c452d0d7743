package com.melririo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.Pembayaran.PembayaranActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import portal.PortalStandIn;

/** Issue 8: SPP months, multi-month, virtual accounts, payment detail, other costs. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    static final String[] GRID = {"Juli", "Agustus", "September", "Oktober", "November", "Desember", "Januari",
            "Februari", "Maret", "April", "Mei", "Juni"};
    /** This month and the two after it (1..12), as the app reads the clock. */
    static final int NOW = Calendar.getInstance().get(Calendar.MONTH) + 1;
    static final int NEXT = NOW % 12 + 1;
    static final int AFTER = NEXT % 12 + 1;

    private PortalStandIn portal;

    @After
    public void stopPortal() {
        if (portal != null) {
            portal.stop();
        }
    }

    /** School "demo" with due day 31 (never overdue this month), relief Rp 250.000 in month AFTER. */
    static JsonObject school(String spp, String biayaLain) {
        JsonObject data = TestPortal.school();
        JsonObject batas = data.getAsJsonObject("school").getAsJsonObject("spp");
        batas.addProperty("batas_spp_tgl", "31");
        batas.addProperty("keringanan_spp", "250000");
        batas.addProperty("keringanan_bulan", String.valueOf(AFTER));
        JsonObject student = data.getAsJsonArray("students").get(0).getAsJsonObject();
        student.add("spp", new JsonParser().parse(spp));
        student.add("biaya_lain", new JsonParser().parse(biayaLain));
        return data;
    }

    /** Month NEXT fully paid, nothing else. */
    static String paidNext() {
        return "[{\"bulan\":\"" + NEXT + "\",\"spp\":\"400000\",\"terbayar\":\"400000\",\"tipe\":\"spp\","
                + "\"active\":\"0\",\"tanggal\":\"2026-07-05\",\"tanggal2\":\"2026-07-05\",\"telat\":\"0\",\"grub\":\"\"}]";
    }

    static int cell(int month) {
        return (month + 5) % 12;
    }

    /** From the launcher to the payment screen through Home's SPP card. */
    PembayaranActivity openPayments(JsonObject data) throws Exception {
        portal = TestPortal.start(data);
        HomeActivity home = TestPortal.loginFromStart("1001", "rahasia");
        TestPortal.await(() -> home.findViewById(R.id.homef_kontainer_spp) != null);
        home.findViewById(R.id.homef_kontainer_spp).performClick();
        return Robolectric.buildActivity(PembayaranActivity.class, TestPortal.nextStarted(home)).setup().get();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tapMonth(PembayaranActivity pay, int month) {
        GridView grid = pay.findViewById(R.id.spp_gridview);
        grid.performItemClick(grid.getChildAt(cell(month)), cell(month), cell(month));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static int submitColor(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.spp_submit)).getCurrentTextColor();
    }

    @Test
    public void sppMonthsShowEachMonthsStatusFromThePortal() throws Exception {
        PembayaranActivity pay = openPayments(school(paidNext(), "[]"));
        GridView grid = pay.findViewById(R.id.spp_gridview);
        TestPortal.await(() -> grid.getChildCount() == 12 && pay.findViewById(R.id.spp_submit).isShown());
        for (int i = 0; i < 12; i++) {
            assertEquals(GRID[i], ((TextView) grid.getChildAt(i).findViewById(R.id.item_pembayaran_textview)).getText());
        }
        TextView now = grid.getChildAt(cell(NOW)).findViewById(R.id.item_pembayaran_textview);
        assertEquals(Typeface.BOLD, now.getTypeface().getStyle());
        assertEquals(pay.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) grid.getChildAt(cell(NOW)).getBackground()).getColor());

        tapMonth(pay, NOW);
        assertEquals("Rp 400.000", text(pay, R.id.spp_tagihan));
        assertEquals("Belum membayar", text(pay, R.id.spp_status));
        assertEquals("Batas Pembayaran : 31 " + GRID[cell(NOW)], text(pay, R.id.spp_ketstatus));
        assertEquals(pay.getResources().getColor(R.color.white), submitColor(pay));

        tapMonth(pay, AFTER);
        assertEquals("Rp 250.000", text(pay, R.id.spp_tagihan));

        tapMonth(pay, NEXT);
        assertEquals("Rp 400.000", text(pay, R.id.spp_tagihan));
        assertEquals("Sudah bayar", text(pay, R.id.spp_status));
        assertTrue(text(pay, R.id.spp_ketstatus).startsWith("Pembayaran pada : "));
        assertEquals(pay.getResources().getColor(R.color.text_sudahbayar), submitColor(pay));
    }
}
