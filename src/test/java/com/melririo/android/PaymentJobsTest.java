package com.melririo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.material.tabs.TabLayout;
import com.melririo.android.model.ModelDetailBiayaLain;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.view.activity.DetailBiayaLain.DetailBiayaLainActivity2;
import com.melririo.android.view.activity.DetailPembayaran.DetailPembayaranActitivty2;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.Pembayaran.PembayaranActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import java.util.Calendar;

import portal.PortalStandIn;

/** Payment jobs: SPP months, multi-month, virtual accounts, payment detail, other costs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class PaymentJobsTest {
    /**
     * Grid labels in cell order: the year starts at July, so GRID[cell(m)] is the label of month
     * m.
     */
    static final String[] GRID = {"Juli", "Agustus", "September", "Oktober", "November", "Desember", "Januari",
            "Februari", "Maret", "April", "Mei", "Juni"};
    /** This month and the two after it (1..12), as the app reads the clock. */
    static final int NOW = Calendar.getInstance().get(Calendar.MONTH) + 1;
    /**
     * The next month wraps after December: NOW 12 gives 12 % 12 + 1 = 1.
     */
    static final int NEXT = NOW % 12 + 1;
    /**
     * Derived from NEXT the same way, so NOW 11 gives NEXT 12 and AFTER 1.
     */
    static final int AFTER = NEXT % 12 + 1;
    /** Other costs: unpaid, instalment, unpaid tag, paid; all due at the end of 2099. */
    static final String BILLS = "[" + bill("11", "Buku Paket", "300000", "0", "lain") + ","
            + bill("12", "Seragam", "200000", "50000", "lain") + "," + bill("13", "Study Tour", "500000", "0", "tag")
            + "," + bill("14", "Kartu Pelajar", "25000", "25000", "lain") + "]";

    private PortalStandIn portal;
    /**
     * Kept so tests can pause and resume the payment screen to make it reload.
     */
    private ActivityController<PembayaranActivity> controller;

    @After
    public void stopPortal() {
        // A test that fails before openPayments leaves portal null, so the check keeps the @After
        // method from adding a second error.
        if (portal != null) {
            portal.stop();
        }
    }

    static String bill(String id, String nama, String jumlah, String terbayar, String tipe) {
        // sisa is the amount still owed, for example 200000 - 50000 = 150000 for the uniform bill;
        // both amounts must be integer strings.
        int sisa = Integer.parseInt(jumlah) - Integer.parseInt(terbayar);
        // Built by string joining, so names must not contain quotes. nomor_va starts empty,
        // meaning no VA has been attached yet.
        return "{\"id_biaya_lain\":\"" + id + "\",\"nama\":\"" + nama + "\",\"jumlah\":\"" + jumlah + "\",\"terbayar\":\""
                + terbayar + "\",\"sisa\":\"" + sisa + "\",\"jumlah2\":\"" + jumlah + "\",\"batas_bayar\":\"2099-12-31\","
                + "\"batas_bayar2\":\"2099-12-31\",\"keterangan\":\"Ket " + nama + "\",\"tipe\":\"" + tipe + "\",\"nomor_va\":\"\"}";
    }

    static String spp(int bulan, String terbayar, String tipe, String active) {
        // Every SPP entry has a 400000 fee; terbayar, tipe ("spp" or "va") and the active flag
        // decide the status each test checks.
        return "{\"bulan\":\"" + bulan + "\",\"spp\":\"400000\",\"terbayar\":\"" + terbayar + "\",\"tipe\":\"" + tipe
                + "\",\"active\":\"" + active + "\",\"tanggal\":\"2026-07-05\",\"tanggal2\":\"2026-07-05\",\"telat\":\"0\",\"grub\":\"\"}";
    }

    /** School "demo" with the due day given, relief Rp 250.000 in month AFTER. */
    static JsonObject school(String dueDay, String spp, String biayaLain) {
        // Starts from TestPortal's school data and overwrites the due day, relief amount and
        // relief month, then the first student's spp and biaya_lain arrays.
        JsonObject data = TestPortal.school();
        JsonObject batas = data.getAsJsonObject("school").getAsJsonObject("spp");
        batas.addProperty("batas_spp_tgl", dueDay);
        batas.addProperty("keringanan_spp", "250000");
        // Relief applies only to month AFTER; a month with no SPP entry then shows Rp 250.000, as
        // the first test checks.
        batas.addProperty("keringanan_bulan", String.valueOf(AFTER));
        JsonObject student = data.getAsJsonArray("students").get(0).getAsJsonObject();
        student.add("spp", new JsonParser().parse(spp));
        student.add("biaya_lain", new JsonParser().parse(biayaLain));
        return data;
    }

    static int cell(int month) {
        // Maps month 1..12 to a grid position with July first: July 7 gives (7 + 5) % 12 = 0, June
        // 6 gives 11, January 1 gives 6.
        return (month + 5) % 12;
    }

    /** From the launcher to the payment screen through Home's SPP card; waits for the grid. */
    PembayaranActivity openPayments(JsonObject data) throws Exception {
        // Starting the portal here sets the field the @After method stops.
        portal = TestPortal.start(data);
        HomeActivity home = TestPortal.loginFromStart("1001", "rahasia");
        // Waits for Home's SPP card to exist before tapping it.
        TestPortal.await(() -> home.findViewById(R.id.homef_kontainer_spp) != null);
        home.findViewById(R.id.homef_kontainer_spp).performClick();
        // The screen is built from the intent Home recorded and run through setup.
        controller = Robolectric.buildActivity(PembayaranActivity.class, TestPortal.nextStarted(home)).setup();
        PembayaranActivity pay = controller.get();
        GridView grid = pay.findViewById(R.id.spp_gridview);
        // Waits both for all twelve month cells and for the submit button, because the button only
        // shows after the data has loaded.
        TestPortal.await(() -> grid.getChildCount() == 12 && pay.findViewById(R.id.spp_submit).isShown());
        return pay;
    }

    /** The other-costs tab, once its list shows. */
    static RecyclerView otherCosts(PembayaranActivity pay) throws Exception {
        ((TabLayout) pay.findViewById(R.id.pembayaran_tabLayout)).getTabAt(1).select();
        // The two waits differ: the adapter can hold all four bills before their rows are
        // attached. Callers must use the four-bill BILLS data.
        RecyclerView list = pay.findViewById(R.id.biayalain_recyler);
        TestPortal.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        TestPortal.await(() -> list.getChildCount() == 4);
        return list;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int icon(View v, int id) {
        // Returns 0 when the view, the image or its drawable is missing, so an assertion fails on
        // a wrong id instead of a null pointer.
        ImageView image = v == null ? null : v.findViewById(id);
        // Robolectric's drawable shadow reports which resource the drawable was created from.
        return image == null || image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static int cellIcon(Activity a, int month) {
        return icon(((GridView) a.findViewById(R.id.spp_gridview)).getChildAt(cell(month)), R.id.item_pembayaran_imageview);
    }

    /**
     * The submit text colour is the cue these tests read to tell whether paying is allowed: white
     * for payable, text_sudahbayar for locked or paid.
     */
    static int submitColor(Activity a) {
        return ((TextView) a.findViewById(R.id.spp_submit)).getCurrentTextColor();
    }

    static void tapMonth(PembayaranActivity pay, int month) {
        GridView grid = pay.findViewById(R.id.spp_gridview);
        // The grid's click handler gets the cell position as both position and id.
        grid.performItemClick(grid.getChildAt(cell(month)), cell(month), cell(month));
        // Runs the main looper's pending tasks so the totals and status views are updated before
        // the caller reads them.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull on the swipe layout, as the user's gesture ends in its listener. */
    static void pull(Activity a, int id) throws Exception {
        // Reads the layout's private mListener and calls it directly, standing in for the end of a
        // user's pull; unlike MediaJobsTest, the layout's refreshing flag is not set first.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(id))).onRefresh();
    }

    /** Taps "Lanjut" on the notice shown before a VA is made, ticking "don't show again" when asked. */
    static void acceptNotice(boolean dontShowAgain) {
        // Asserts the notice's text, so this fails if another dialog is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tagihan harus dibayarkan dengan cara transfer melalui Nomor Virtual Account.",
                ((TextView) dialog.findViewById(R.id.dva_isi)).getText().toString());
        if (dontShowAgain) {
            // Ticking this box makes the app store "1" through ModelResponLogin.setTampilSpp, as
            // the single-VA test checks; tests that preset "1" expect no notice at all.
            dialog.findViewById(R.id.dva_checkbox).performClick();
        }
        dialog.findViewById(R.id.dva_submit_yes).performClick();
        idle();
    }

    static String warning() {
        // The text of the latest warning dialog, used for the portal's refusal messages.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dwarning_isi)).getText().toString();
    }

    JsonArray vas() {
        // The VAs the portal has stored for the student; the tests read what the app asked the
        // portal to create.
        return portal.student("1001").getAsJsonArray("va");
    }

    @Test
    public void sppMonthsShowEachMonthsStatusFromThePortal() throws Exception {
        // Due day 31, with NEXT already paid in full and nothing recorded for NOW or AFTER.
        PembayaranActivity pay = openPayments(school("31", "[" + spp(NEXT, "400000", "spp", "0") + "]", "[]"));
        GridView grid = pay.findViewById(R.id.spp_gridview);
        for (int i = 0; i < 12; i++) {
            assertEquals(GRID[i], text(grid.getChildAt(i), R.id.item_pembayaran_textview));
        }
        TextView now = grid.getChildAt(cell(NOW)).findViewById(R.id.item_pembayaran_textview);
        // The current month's label is bold and its cell uses colorPrimary as background.
        assertEquals(Typeface.BOLD, now.getTypeface().getStyle());
        assertEquals(pay.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) grid.getChildAt(cell(NOW)).getBackground()).getColor());
        assertEquals(R.drawable.ic_check_sudah_bayar, cellIcon(pay, NEXT));

        tapMonth(pay, NOW);
        assertEquals("Rp 400.000", text(pay, R.id.spp_tagihan));
        assertEquals("Belum membayar", text(pay, R.id.spp_status));
        // With no SPP entry, the due note joins the configured day with the month's grid label.
        assertEquals("Batas Pembayaran : 31 " + GRID[cell(NOW)], text(pay, R.id.spp_ketstatus));
        assertEquals("Bayar Tagihan", text(pay, R.id.spp_submit));
        assertEquals(pay.getResources().getColor(R.color.white), submitColor(pay));

        tapMonth(pay, AFTER);
        // AFTER has no entry, so its bill is the relief amount instead of the 400.000 fee.
        assertEquals("Rp 250.000", text(pay, R.id.spp_tagihan));

        tapMonth(pay, NEXT);
        assertEquals("Rp 400.000", text(pay, R.id.spp_tagihan));
        assertEquals("Sudah bayar", text(pay, R.id.spp_status));
        // A paid month shows its payment date taken from the entry's tanggal field.
        assertEquals("Pembayaran pada : 5 Juli 2026", text(pay, R.id.spp_ketstatus));
        assertEquals(pay.getResources().getColor(R.color.text_sudahbayar), submitColor(pay));

        // Pull to refresh brings the portal's new payment; offline, the cached months stay.
        portal.student("1001").getAsJsonArray("spp").add(new JsonParser().parse(spp(NOW, "400000", "spp", "0")));
        // The refresh must fetch the payment just added to the portal and turn NOW's cell into the
        // paid icon.
        pull(pay, R.id.spp_swiper);
        TestPortal.await(() -> cellIcon(pay, NOW) == R.drawable.ic_check_sudah_bayar);
        // Clearing the active network makes the app see no connection; the next pull shows the
        // toast and must keep the cached months.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pull(pay, R.id.spp_swiper);
        idle();
        assertEquals("Tidak ada koneksi", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_check_sudah_bayar, cellIcon(pay, NOW));
    }

    @Test
    public void monthStatusFollowsTheBillAndTheDueDay() throws Exception {
        // Due day 0: this month is overdue. NEXT has an active VA, AFTER an instalment on an old VA.
        PembayaranActivity pay = openPayments(school("0", "[" + spp(NEXT, "0", "va", "1") + ","
                + spp(AFTER, "100000", "va", "0") + "]", "[]"));
        // With due day 0, any date this month is past the due day, so NOW shows as overdue.
        tapMonth(pay, NOW);
        assertEquals("Melewati batas pembayaran", text(pay, R.id.spp_status));
        assertEquals("Mohon segera melakukan pembayaran", text(pay, R.id.spp_ketstatus));
        // An active VA elsewhere locks paying this month.
        assertEquals(pay.getResources().getColor(R.color.text_sudahbayar), submitColor(pay));

        // An entry with tipe "va" and active "1" shows the active-VA icon, takes its due note from
        // the entry's date, and turns the button into a link to the bill's details.
        tapMonth(pay, NEXT);
        assertEquals(R.drawable.ic_check_va_aktif, cellIcon(pay, NEXT));
        assertEquals("Belum membayar", text(pay, R.id.spp_status));
        assertEquals("Batas Pembayaran : 5 Juli 2026", text(pay, R.id.spp_ketstatus));
        assertEquals("Lihat Detail Tagihan", text(pay, R.id.spp_submit));

        // An inactive VA with part paid counts as an instalment: the full 400.000 fee shows, not
        // the AFTER relief, together with the 100.000 already paid.
        tapMonth(pay, AFTER);
        assertEquals(R.drawable.ic_check_cicilan, cellIcon(pay, AFTER));
        assertEquals("Rp 400.000", text(pay, R.id.spp_tagihan));
        assertEquals("Cicilan", text(pay, R.id.spp_status));
        assertEquals("Total yang sudah dibayar : Rp 100.000", text(pay, R.id.spp_ketstatus));
        // The multi-month switch is locked while an active VA exists.
        assertFalse(pay.findViewById(R.id.spp_switch).isClickable());
    }

    @Test
    public void inactiveVaWithNothingPaidShowsTheUnpaidBill() throws Exception {
        // An inactive VA with nothing paid is treated as a plain unpaid month, showing the full
        // amount owed.
        PembayaranActivity pay = openPayments(school("31", "[" + spp(NOW, "0", "va", "0") + "]", "[]"));
        tapMonth(pay, NOW);
        assertEquals("Belum membayar", text(pay, R.id.spp_status));
        assertEquals("Tagihan belum dibayar : Rp 400.000", text(pay, R.id.spp_ketstatus));
    }

    @Test
    public void multiMonthSumsTheFreeMonthsAndSendsThem() throws Exception {
        PembayaranActivity pay = openPayments(school("31", "[" + spp(NEXT, "400000", "spp", "0") + "]", "[]"));
        Switch multi = pay.findViewById(R.id.spp_switch);
        assertTrue(multi.isClickable());
        // The switch turns month taps into a selection; with nothing picked yet the total is Rp 0.
        multi.performClick();
        idle();
        assertEquals("Rp 0", text(pay, R.id.spp_tagihan));
        tapMonth(pay, NOW);
        tapMonth(pay, AFTER);
        tapMonth(pay, NEXT);
        // NOW 400.000 plus AFTER's relief 250.000 gives 650.000; NEXT is already paid, so tapping
        // it adds nothing.
        assertEquals("Rp 650.000", text(pay, R.id.spp_tagihan));
        // A second tap removes NOW (650.000 - 400.000 = 250.000), and a third adds it back.
        tapMonth(pay, NOW);
        assertEquals("Rp 250.000", text(pay, R.id.spp_tagihan));
        tapMonth(pay, NOW);
        assertEquals("Rp 650.000", text(pay, R.id.spp_tagihan));

        pay.findViewById(R.id.spp_submit).performClick();
        acceptNotice(false);
        Intent detail = TestPortal.nextStarted(pay);
        assertEquals(DetailPembayaranActitivty2.class.getName(), detail.getComponent().getClassName());
        JsonObject va = vas().get(0).getAsJsonObject();
        // The items follow selection order: NOW was removed and added again after AFTER, so AFTER
        // comes first. The amount is the 650.000 total.
        assertEquals("[\"" + AFTER + "\",\"" + NOW + "\"]", va.get("items").toString());
        assertEquals("650000", va.get("jumlah").getAsString());
        // A multi-month VA is sent to the detail screen with type "G_SPP", while a single month
        // uses "spp".
        assertEquals("G_SPP", detail.getStringExtra("tipe"));

        // Back on the grid the months carry the VA and the switch is locked.
        controller.pause().resume();
        // Pausing and resuming reloads the grid, so both chosen months now show the active-VA icon
        // and the switch is locked.
        TestPortal.await(() -> cellIcon(pay, NOW) == R.drawable.ic_check_va_aktif);
        assertEquals(R.drawable.ic_check_va_aktif, cellIcon(pay, AFTER));
        assertFalse(multi.isClickable());
    }

    @Test
    public void sppVirtualAccountAfterTheNoticeOpensThePaymentDetail() throws Exception {
        PembayaranActivity pay = openPayments(school("31", "[]", "[]"));
        tapMonth(pay, NOW);
        pay.findViewById(R.id.spp_submit).performClick();
        idle();
        // Ticks "don't show again", which is stored as "1" below.
        acceptNotice(true);
        assertEquals("1", ModelResponLogin.getTampilSpp(pay));
        Intent detail = TestPortal.nextStarted(pay);
        JsonObject va = vas().get(0).getAsJsonObject();
        assertEquals("[\"" + NOW + "\"]", va.get("items").toString());
        // The detail screen gets the number the portal gave the new VA.
        assertEquals(va.get("nomor_va").getAsString(), detail.getStringExtra("va"));
        assertEquals("spp", detail.getStringExtra("tipe"));
    }

    @Test
    public void vaRefusedByThePortalShowsItsMessageWithoutTheNotice() throws Exception {
        // Presetting "1" skips the notice, so the portal's reply is the first dialog to appear.
        ModelResponLogin.setTampilSpp(RuntimeEnvironment.getApplication(), "1");
        PembayaranActivity pay = openPayments(school("31", "[]", "[]"));
        // A VA made elsewhere after the grid loaded: the portal refuses a second one.
        portal.student("1001").add("va", new JsonParser().parse("[{\"nomor_va\":\"880800\",\"tipe\":\"spp\","
                + "\"items\":[\"" + AFTER + "\"],\"active\":\"1\"}]"));
        // The grid was loaded before the active VA for AFTER was added, so the app still offers
        // NOW and the portal's refusal is the only check.
        tapMonth(pay, NOW);
        pay.findViewById(R.id.spp_submit).performClick();
        TestPortal.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Masih ada Virtual Account SPP yang aktif.", warning());
        // The portal created no second VA.
        assertEquals(1, vas().size());
    }

    @Test
    public void vaRefusedAfterAnEarlierOneOpensNoPaymentDetail() throws Exception {
        ModelResponLogin.setTampilSpp(RuntimeEnvironment.getApplication(), "1");
        PembayaranActivity pay = openPayments(school("31", "[]", "[]"));
        tapMonth(pay, NOW);
        pay.findViewById(R.id.spp_submit).performClick();
        // The first submit creates the VA and opens the detail; this consumes that start so the
        // final check sees only later starts.
        TestPortal.nextStarted(pay);
        // The bank pays that VA.
        synchronized (portal.store()) {
            // Deactivating the VA and filling terbayar together stand for the payment arriving,
            // under the store's lock.
            vas().get(0).getAsJsonObject().addProperty("active", "0");
            portal.student("1001").getAsJsonArray("spp").get(0).getAsJsonObject().addProperty("terbayar", "400000");
        }
        pay.findViewById(R.id.spp_submit).performClick();
        TestPortal.await(() -> ShadowDialog.getLatestDialog() != null);
        // The portal now refuses because the month is paid, and no detail screen may open.
        assertEquals("SPP bulan " + GRID[cell(NOW)] + " sudah lunas.", warning());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void paymentDetailShowsTheVaCopiesItAndExplainsEachChannel() throws Exception {
        ModelResponLogin.setTampilSpp(RuntimeEnvironment.getApplication(), "1");
        // AFTER has an inactive VA with 100.000 paid, so the detail expects 400.000 - 100.000 =
        // 300.000 and marks payment by instalments as allowed.
        PembayaranActivity pay = openPayments(school("31", "[" + spp(AFTER, "100000", "va", "0") + "]", "[]"));
        tapMonth(pay, AFTER);
        pay.findViewById(R.id.spp_submit).performClick();
        ActivityController<DetailPembayaranActitivty2> dc =
                Robolectric.buildActivity(DetailPembayaranActitivty2.class, TestPortal.nextStarted(pay)).setup();
        DetailPembayaranActitivty2 detail = dc.get();
        String nomor = vas().get(0).getAsJsonObject().get("nomor_va").getAsString();
        assertEquals(nomor, text(detail, R.id.dpembayaran_nova));
        assertEquals("SPP Sekolah", text(detail, R.id.dpembayaran_jenistagihan));
        assertEquals("Total Tagihan : Rp 300.000", text(detail, R.id.dpembayaran_totatagihan));
        assertEquals("Pembayaran dapat dilakukan dengan cara cicilan", text(detail, R.id.dpembayaran_tipe_pembayran));
        assertFalse(text(detail, R.id.dpembayran_duedate).isEmpty());

        // Copying puts the VA number on the clipboard and shows a snackbar inside the content
        // view.
        detail.findViewById(R.id.dpembayaran_salin).performClick();
        idle();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(nomor, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Nomer Virtual Account Telah disalin", text(detail.findViewById(android.R.id.content),
                R.id.snackbar_text));

        // The payment channel panels open one at a time: opening a second panel hides the first.
        detail.findViewById(R.id.kontainer_dpembayaran_imgsb).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dpembayaran_sb).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.dpembayaran_atmbni).getVisibility());
        detail.findViewById(R.id.kontainer_ovo).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dpembayaran_ovo).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.dpembayaran_sb).getVisibility());

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // Back finishes the detail with RESULT_OK, which the caller screen receives.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void otherCostsListShowsBillsAndSendsTheMultiSelection() throws Exception {
        // Four bills, in BILLS order: unpaid, instalment, unpaid with tipe "tag", and paid.
        PembayaranActivity pay = openPayments(school("31", "[]", BILLS));
        RecyclerView list = otherCosts(pay);
        int[] icons = {R.drawable.ic_tagihan_lainlain, R.drawable.ic_cicilan_lainlain, R.drawable.ic_tagihan_lainlain,
                R.drawable.ic_lunas_lainlain};
        String[] names = {"Buku Paket", "Seragam", "Study Tour", "Kartu Pelajar"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(list.getChildAt(i), R.id.item_biayalain_judul));
            assertEquals(icons[i], icon(list.getChildAt(i), R.id.item_biayalain_img));
        }
        // The row shows the bill's full jumlah (200.000), not the 150.000 left to pay.
        assertEquals("Rp 200.000", text(list.getChildAt(1), R.id.item_biayalain_tagihan));

        // Turning on multi-select shows the continue button.
        pay.findViewById(R.id.biaya_lain_switch).performClick();
        idle();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.biaya_lain_button_lanjut).getVisibility());
        // Rows 0, 3 and 2 are tapped, but only ids 11 and 13 are sent: the paid row 3 is not added
        // to the selection.
        list.getChildAt(0).performClick();
        list.getChildAt(3).performClick();
        idle();
        list.getChildAt(2).performClick();
        idle();
        pay.findViewById(R.id.biaya_lain_button_lanjut).performClick();
        ArrayList<ModelDetailBiayaLain> sent = TestPortal.nextStarted(pay)
                .getParcelableArrayListExtra(NotificationKeys.DETAIL_BIAYA_LAIN_KEY);
        assertEquals(2, sent.size());
        assertEquals("11", sent.get(0).idBiayaLain);
        assertEquals("13", sent.get(1).idBiayaLain);

        // Pull to refresh shows a bill the portal added meanwhile.
        portal.student("1001").getAsJsonArray("biaya_lain").add(new JsonParser().parse(bill("15", "Les", "1000", "0", "lain")));
        // The refresh must pick up the bill added to the portal after the list loaded, giving five
        // rows.
        pull(pay, R.id.biayalain_swiper);
        TestPortal.await(() -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void otherCostRowsScrolledInAfterOneWithoutANameShow() throws Exception {
        JsonArray bills = new JsonArray();
        // Forty bills, ids 10 to 49, so the list must scroll and reuse row views.
        for (int i = 10; i < 50; i++) {
            bills.add(new JsonParser().parse(bill(String.valueOf(i), "Biaya " + i, "1000", "0", "lain")));
        }
        // Only the first bill loses its name field.
        bills.get(0).getAsJsonObject().remove("nama");
        PembayaranActivity pay = openPayments(school("31", "[]", bills.toString()));
        ((TabLayout) pay.findViewById(R.id.pembayaran_tabLayout)).getTabAt(1).select();
        RecyclerView list = pay.findViewById(R.id.biayalain_recyler);
        TestPortal.await(() -> list.getChildCount() > 0);
        // Scrolls 3000 pixels in 100-pixel steps, idling after each so rows are bound as they
        // scroll in.
        for (int i = 0; i < 30; i++) {
            list.scrollBy(0, 100);
            idle();
        }
        // Every row still attached after scrolling past the nameless first one must be visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void selectionAfterAnOfflineReloadIsSent() throws Exception {
        PembayaranActivity pay = openPayments(school("31", "[]", BILLS));
        RecyclerView list = otherCosts(pay);
        // No idle follows the switch tap; the next row tap is followed by idle, which runs pending
        // work before the reload.
        pay.findViewById(R.id.biaya_lain_switch).performClick();
        list.getChildAt(0).performClick();
        idle();
        // A push reloads the list while the phone is offline; the row is picked again.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A local broadcast with type "biaya_lain_add" makes the screen reload the list; with the
        // network gone the reload must still work, and the row picked again must be the one sent.
        LocalBroadcastManager.getInstance(pay).sendBroadcast(new Intent("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED")
                .putExtra(NotificationKeys.TYPE_EXTRA_KEY, "biaya_lain_add"));
        idle();
        list.getChildAt(0).performClick();
        idle();
        pay.findViewById(R.id.biaya_lain_button_lanjut).performClick();
        // Reads the started activity right away rather than waiting for it.
        Intent open = shadowOf(pay).getNextStartedActivity();
        ArrayList<ModelDetailBiayaLain> sent = open.getParcelableArrayListExtra(NotificationKeys.DETAIL_BIAYA_LAIN_KEY);
        assertEquals("11", sent.get(0).idBiayaLain);
    }

    @Test
    public void otherCostDetailMakesItsVaAndTheListShowsIt() throws Exception {
        PembayaranActivity pay = openPayments(school("31", "[]", BILLS));
        RecyclerView list = otherCosts(pay);
        // Without multi-select, a tap opens the detail screen for that single bill.
        list.getChildAt(0).performClick();
        Intent open = TestPortal.nextStarted(pay);
        ActivityController<DetailBiayaLainActivity2> dc = Robolectric.buildActivity(DetailBiayaLainActivity2.class, open).setup();
        DetailBiayaLainActivity2 detail = dc.get();
        assertEquals("Buku Paket", text(detail, R.id.dbl_judul));
        assertEquals("Rp 300.000", text(detail, R.id.dbl_tagihan));
        assertEquals("Belum membayar", text(detail, R.id.dbl_status_bayar));
        // The detail's due note comes from the bill's batas_bayar field.
        assertEquals("Batas Pembayaran : 31 Desember 2099", text(detail, R.id.dbl_ketstatus));
        assertEquals("Ket Buku Paket", text(detail, R.id.dbl_keterangan));

        detail.findViewById(R.id.dbl_submit).performClick();
        idle();
        // Submitting shows the VA notice first, as no preference is preset here.
        acceptNotice(false);
        Intent payment = TestPortal.nextStarted(detail);
        JsonObject va = vas().get(0).getAsJsonObject();
        // The VA is made with type "biaya_lain" and holds only bill 11.
        assertEquals("biaya_lain", va.get("tipe").getAsString());
        assertEquals("[\"11\"]", va.get("items").toString());
        assertEquals("Buku Paket", payment.getStringExtra("NamaTagihan"));

        // Back from the payment detail closes this one with 5555, and the list reloads.
        shadowOf(detail).receiveResult(payment, Activity.RESULT_OK, new Intent());
        // When the payment detail returns RESULT_OK, this detail finishes with result code 5555.
        assertTrue(detail.isFinishing());
        assertEquals(5555, shadowOf(detail).getResultCode());
        // The payment screen gets that 5555 result with the detail's result intent, reloads the
        // list, shows the active-VA icon on bill 11 and locks the switch.
        shadowOf(pay).receiveResult(open, 5555, shadowOf(detail).getResultIntent());
        TestPortal.await(() -> icon(list.getChildAt(0), R.id.item_biayalain_img) == R.drawable.ic_va_aktif_lainlain);
        assertFalse(pay.findViewById(R.id.biaya_lain_switch).isClickable());
    }

    @Test
    public void severalBillsShowTheirRemainingTotalAndGetOneVa() throws Exception {
        // Presetting "1" for other costs skips the notice, so submit goes straight to creating the
        // VA.
        ModelResponLogin.setTampilLain(RuntimeEnvironment.getApplication(), "1");
        PembayaranActivity pay = openPayments(school("31", "[]", BILLS));
        RecyclerView list = otherCosts(pay);
        pay.findViewById(R.id.biaya_lain_switch).performClick();
        // Rows 1 and 2 are the instalment and the tag bill.
        list.getChildAt(1).performClick();
        idle();
        list.getChildAt(2).performClick();
        idle();
        pay.findViewById(R.id.biaya_lain_button_lanjut).performClick();
        DetailBiayaLainActivity2 detail = Robolectric.buildActivity(DetailBiayaLainActivity2.class, TestPortal.nextStarted(pay))
                .setup().get();
        assertEquals("Total Tagihan", text(detail, R.id.dbl_judul));
        // The total adds what is still owed: 150.000 left on the uniform bill plus 500.000 for the
        // trip gives 650.000.
        assertEquals("Rp 650.000", text(detail, R.id.dbl_tagihan));
        // The note lists each chosen bill by name with its remaining amount.
        assertEquals("Seragam\n \tRp 150.000\nStudy Tour\n \tRp 500.000\n", text(detail, R.id.dbl_keterangan));
        detail.findViewById(R.id.dbl_submit).performClick();
        Intent payment = TestPortal.nextStarted(detail);
        assertEquals("[\"12\",\"13\"]", vas().get(0).getAsJsonObject().get("items").toString());
        // A multi-bill VA is sent with type "G_Tag".
        assertEquals("G_Tag", payment.getStringExtra("tipe"));

    }

    @Test
    public void otherCostVaRefusedByThePortalShowsItsMessage() throws Exception {
        ModelResponLogin.setTampilLain(RuntimeEnvironment.getApplication(), "1");
        PembayaranActivity pay = openPayments(school("31", "[]", BILLS));
        RecyclerView list = otherCosts(pay);
        // A VA made elsewhere for the bill after the list loaded.
        portal.student("1001").getAsJsonArray("biaya_lain").get(0).getAsJsonObject().addProperty("nomor_va", "880800");
        // The list was loaded before the portal gave bill 11 a VA number, so the app still offers
        // it and only the portal refuses.
        list.getChildAt(0).performClick();
        DetailBiayaLainActivity2 detail = Robolectric.buildActivity(DetailBiayaLainActivity2.class, TestPortal.nextStarted(pay))
                .setup().get();
        detail.findViewById(R.id.dbl_submit).performClick();
        TestPortal.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Tagihan Buku Paket sudah memiliki Virtual Account lain.", warning());
        // The refusal leaves the portal with no VA.
        assertEquals(0, vas().size());
    }

    @Test
    public void rejectedTokenOnRefreshAsksToSignInAgain() throws Exception {
        PembayaranActivity pay = openPayments(school("31", "[]", "[]"));
        // An empty token list means the portal no longer accepts the session's token, so the next
        // request fails authentication.
        portal.student("1001").add("tokens", new JsonArray());
        pull(pay, R.id.spp_swiper);
        TestPortal.await(() -> ShadowDialog.getLatestDialog() != null);
        // A rejected token must produce this sign-in-again warning on refresh.
        assertEquals("Siswa atas nama Budi Santoso telah keluar dari aplikasi karena alasan keamanan. Silahkan masuk kembali",
                warning());
    }
}
