/*
 * Turns raw bill fields into localized display text and hands it, with fixed HTML payment
 * instructions, to a DetailPembayaranView. showPaymentDetails fills the bill summary through
 * showBillInfo and seven instruction panels through showPaymentInfo. setMethodVisibility later
 * switches those same panels by position when a payment method is tapped. Every language choice
 * reads the LANGUAGE_KEY preference afresh: 1 means English, and any other value, including the
 * default 0, means Indonesian.
 */
package com.melririo.android.view.activity.DetailPembayaran;

import android.view.View;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalConfigSpp;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.CurrencyFormatter;
import com.melririo.android.view.widget.DateFormatter;

import javax.inject.Inject;

/**
 * Its only state is the attached view and the constant instruction texts, so one instance can
 * serve repeated showPaymentDetails calls without reset.
 */
public class PaymentDetailPresenter {
	/**
	 * Target of every output call; it is null until setView runs and again after detachView, and
	 * both display methods dereference it unguarded.
	 */
	private DetailPembayaranView view;
	/**
	 * Each instruction field is an HTML fragment, mostly an ordered list of steps, passed
	 * unchanged to showPaymentInfo. The Id variants hold Indonesian text and the En variants
	 * English, and which set is sent depends only on the language flag at call time.
	 */
	private String ibankInstructionsId = "<ol>\n" +
			"	<li>Ketik alamat https://ibank.bni.co.id kemudian klik &ldquo;Enter&rdquo;.</li>\n" +
			"	<li>Masukkan User ID dan Password.</li>\n" +
			"	<li>Klik menu &ldquo;TRANSFER&rdquo;.</li>\n" +
			"	<li>Pilih &quot;Virtual Account Billing&quot;.</li>\n" +
			"	<li>Kemudian masukan nomer Virtual Account Anda (contoh : 8277087781881441) yang hendak dibiayarkan . Lalu Pilih rekening debet yang akan digunakan. Kemudian tekan &quot;lanjut&quot;</li>\n" +
			"	<li>Tagihan yang harus dibayarkan akan muncul pada layar konfirmasi.</li>\n" +
			"	<li>Lalu masukkan kode otentikasi token.</li>\n" +
			"	<li>Transfer Anda Telah Berhasil.</li>\n" +
			"</ol>\n";
	/**
	 * English counterpart of the internet-banking steps; like most English bodies it ends with an
	 * empty paragraph after the list.
	 */
	private String ibankInstructionsEn = "<ol>\n" +
			"<li>Type the link https://ibank.bni.co.id address and click &ldquo;Enter&rdquo;</li>\n" +
			"<li>Enter User ID and Password</li>\n" +
			"<li>Select &ldquo;Transfer&rdquo; menu</li>\n" +
			"<li>Select &ldquo;Virtual Account Billing&rdquo; menu.</li>\n" +
			"<li>Enter Virtual Account number as the destination account (ex : 8277087781881441)</li>\n" +
			"<li>Choose/select Debit Account</li>\n" +
			"<li>Confirmation of your details will be shown in the display</li>\n" +
			"<li>Enter token Authentification Code</li>\n" +
			"<li>Transfer succeed / your transfer has succeeded</li>\n" +
			"</ol>\n" +
			"<p>&nbsp;</p>";
	/**
	 * Indonesian ATM steps, sent as the first panel body, which setMethodVisibility shows for the
	 * ATM container.
	 */
	private String atmInstructionsId = "<ol>\n" +
			"	<li>Masukkan Kartu Anda.</li>\n" +
			"	<li>Pilih Bahasa.</li>\n" +
			"	<li>Masukkan PIN ATM Anda.</li>\n" +
			"	<li>Pilih &quot;Menu Lainnya&quot;.</li>\n" +
			"	<li>Pilih &quot;Transfer&quot;.</li>\n" +
			"	<li>Pilih Jenis rekening yang akan digunakan &quot;Rekening Tabungan&quot;.</li>\n" +
			"	<li>Pilih &quot;Virtual Account Billing&quot;.</li>\n" +
			"	<li>Masukkan 16 digit Nomor Virtual Account Anda.</li>\n" +
			"	<li>Tagihan yang harus dibayarkan akan muncul pada layar konfirmasi.</li>\n" +
			"	<li>Konfirmasi, apabila telah sesuai, lanjutkan transaksi.</li>\n" +
			"	<li>Transaksi telah selesai.</li>\n" +
			"</ol>\n";
	private String atmInstructionsEn = "<ol>\n" +
			"<li>Insert your card</li>\n" +
			"<li>Select Language</li>\n" +
			"<li>Enter your ATM PIN / PIN number</li>\n" +
			"<li>Select &ldquo;Other Menu&rdquo;</li>\n" +
			"<li>Select &ldquo;Transfer&rdquo;</li>\n" +
			"<li>Select type of account you will use</li>\n" +
			"<li>Select &ldquo;Virtual Account Billing&rdquo;</li>\n" +
			"<li>Enter destination account number with 16 digits of VA number / 16 VA digits (ex : 8000111122223333)</li>\n" +
			"<li>Confirmation of your details will be shown in the display</li>\n" +
			"<li>Confirm, if correct / if it is appropriate, continue the transaction</li>\n" +
			"<li>Transaction finished / the transaction has been completed</li>\n" +
			"</ol>\n" +
			"<p>&nbsp;</p>";

	private String mobileInstructionsId = "<ol>\n" +
			"	<li>Akses BNI Mobile Banking dari handphone kemudian masukkan user ID dan password.</li>\n" +
			"	<li>Pilih menu Transfer.</li>\n" +
			"	<li>Pilih menu &ldquo;Virtual Account Billing&rdquo; kemudian pilih rekening debet.</li>\n" +
			"	<li>Masukkan nomor Virtual Account Anda (contoh : 8277087781881441) pada menu &quot;input baru&quot;.</li>\n" +
			"	<li>Tagihan yang harus dibayarkan akan muncul pada layar konfirmasi.</li>\n" +
			"	<li>Konfirmasi transaksi dan masukkan Password Transaksi.</li>\n" +
			"	<li>Transfer Anda Telah Berhasil.</li>\n" +
			"</ol>\n";
	private String mobileInstructionsEn = "<ol>\n" +
			"<li>Access BNI Mobile Banking from (your) mobile phone then enter user ID and password</li>\n" +
			"<li>Select &ldquo;Transfer&rdquo; menu</li>\n" +
			"<li>Select &ldquo;Virtual Account Billing&rdquo; and then select the debit account</li>\n" +
			"<li>Enter your Virtual Account Billing (ex :827708781881441) on the &ldquo;new input&rdquo;</li>\n" +
			"<li>Confirmation of your details will be shown in the display</li>\n" +
			"<li>Confirm transaction and enter transaction password</li>\n" +
			"<li>Transaction succeed / your transaction has succeeded</li>\n" +
			"</ol>\n" +
			"<p>&nbsp;</p>";
	/**
	 * Unlike the other bodies, this text continues after the closing list tag with an SMS command
	 * format in a heading and a worked example, all rendered as part of the same HTML.
	 */
	private String smsInstructionsId = "<ol>\n" +
			"	<li>Buka aplikasi SMS Banking BNI.</li>\n" +
			"	<li>Pilih menu Transfer.</li>\n" +
			"	<li>Pilih menu Trf rekening BNI.</li>\n" +
			"	<li>Masukkan nomor rekening tujuan dengan 16 digit Nomor Virtual Account (contoh : 8277087781881441).</li>\n" +
			"	<li>Masukkan nominal transfer sesuai tagihan atau kewajiban Anda.</li>\n" +
			"	<li>Nominal yang berbeda tidak dapat diproses.</li>\n" +
			"	<li>Pilih &ldquo;Proses&rdquo; kemudian &ldquo;Setuju&rdquo;.</li>\n" +
			"	<li>Reply sms dengan ketik pin sesuai perintah.</li>\n" +
			"	<li>Transaksi Berhasil Atau Dapat juga langsung mengetik sms dengan format: TRF[SPASI]NomorVA[SPASI]NOMINAL dan kemudian kirim ke 3346</li>\n" +
			"</ol>\n\n atau dapat juga langsung mengetik sms dengan format <h5><b>TRF[SPASI]NOMORVA[SPASI]NOMINAL</b></h5>dan kemudian kirim ke 3346 <br/>contoh : TRF 8277087781881441 44000";
	/**
	 * This field, unlike its siblings, has no private modifier, so classes in the same package can
	 * read or replace it before showPaymentDetails sends it.
	 */
	String smsInstructionsEn = "<ol>\n" +
			"<li>Open BNI SMS Banking Application</li>\n" +
			"<li>Select &ldquo;Transfer&rdquo; menu</li>\n" +
			"<li>Select &ldquo;BNI Account transfer&rdquo;</li>\n" +
			"<li>Enter/type the destination account (number) and transfer amount/nominal</li>\n" +
			"<li>Select &ldquo;Process&rdquo; then &ldquo;Agree&rdquo;</li>\n" +
			"<li>Reply SMS by entering/typing pin according to instruction / as instructed</li>\n" +
			"<li>Transaction succeed / your transaction has succeeded</li>\n" +
			"</ol>\n" +
			"<p>Or you can/may also directly sending SMS with the following format:</p>\n" +
			"<p>TRF [SPACE] VA Number [SPACE] AMOUNT and send to 3346</p>";
	/**
	 * Steps for paying from a shared ATM network, entering the bank code in front of the account
	 * number.
	 */
	private String atmBersamaInstructionsId = "<ol>\n" +
			"	<li>Masukkan kartu ke mesin ATM Bersama.</li>\n" +
			"	<li>Pilih &quot;Transaksi Lainnya&quot;.</li>\n" +
			"	<li>Pilih menu &quot;Transfer&quot;.</li>\n" +
			"	<li>Pilih &quot;Transfer ke Bank Lain&quot;.</li>\n" +
			"	<li>Masukkan kode bank BNI (009) dan 16 Digit Nomor Virtual Account (contoh : 8277087781881441).</li>\n" +
			"	<li>Masukkan nominal transfer sesuai tagihan atau kewajiban Anda.</li>\n" +
			"	<li>Nominal yang berbeda tidak dapat diproses.</li>\n" +
			"	<li>Konfirmasi rincian Anda akan tampil di layar, cek dan tekan &#39;Ya&#39; untuk melanjutkan.</li>\n" +
			"	<li>Transaksi Berhasil.</li>\n" +
			"</ol>\n";
	private String atmBersamaInstructionsEn = "<ol>\n" +
			"<li>Insert the card into ATM Bersama machine</li>\n" +
			"<li>Select &ldquo;Other Transactions</li>\n" +
			"<li>Select \"Transfer\" menu</li>\n" +
			"<li>Select &ldquo;Transfer to Other Banks&rdquo;</li>\n" +
			"<li>Enter BNI Bank Code (009) and 16 digits of the Virtual Account Number/16 VA digits. Example: 0098000111122223333</li>\n" +
			"<li>Enter the payment amount</li>\n" +
			"<li>Confirmation of your details will be shown in the display, check and press &ldquo;Yes&rdquo; to continue.</li>\n" +
			"<li>Transaction succeed / your transaction has succeeded</li>\n" +
			"</ol>\n" +
			"<p>&nbsp;</p>";
	/**
	 * Generic transfer-from-another-bank steps, sent as the sixth panel body.
	 */
	private String interbankInstructionsId = "<ol>\n" +
			"	<li>Pilih menu &quot;Transfer antar bank&quot; atau &ldquo;Transfer online antar bank&rdquo;.</li>\n" +
			"	<li>Masukkan kode bank BNI (009) atau pilih bank yang dituju yaitu BNI.</li>\n" +
			"	<li>Masukan 16 Digit Nomor Virtual Account pada kolom rekening tujuan (contoh : 8277087781881441).</li>\n" +
			"	<li>Masukkan nominal transfer sesuai tagihan atau kewajiban Anda.</li>\n" +
			"	<li>Nominal yang berbeda tidak dapat diproses.</li>\n" +
			"	<li>Konfirmasi rincian Anda akan tampil di layar, cek dan apabila sudah sesuai silahkan lanjutkan transaksi sampai dengan selesai.</li>\n" +
			"	<li>Transaksi Berhasil.</li>\n" +
			"</ol>\n";
	private String interbankInstructionsEn = "<ol>\n" +
			"<li>Select &ldquo;interbank transfer&rdquo; or &ldquo;interbank online transfer&rdquo; menu</li>\n" +
			"<li>Enter BNI Bank Code (009) or select bank destination/target, which is BNI</li>\n" +
			"<li>Enter 16 digits of Virtual Account/16 VA digit in destination account column. example: 8000111122223333</li>\n" +
			"<li>Enter the payment amount</li>\n" +
			"<li>Confirmation of your details will be shown in the display, check and if it is right/appropriate, continue the transaction until finished / you may proceed until the transaction has been completed.</li>\n" +
			"<li>Transaction succeed / your transaction has succeeded</li>\n" +
			"</ol>\n" +
			"<p>&nbsp;</p>";
	/**
	 * E-wallet transfer steps, sent as the seventh and last panel body.
	 */
	private String ovoInstructionsId = "<ol>\n" +
			"	<li>Buka aplikasi OVO.</li>\n" +
			"	<li>Pilih menu &quot;Transfer&quot;.</li>\n" +
			"	<li>Pilih &quot;Rekening Bank&quot;.</li>\n" +
			"	<li>Masukkan kode bank BNI (009) atau pilih bank yang dituju yaitu BNI.</li>\n" +
			"	<li>Masukkan 16 Digit Nomor Virtual Account pada kolom rekening tujuan, (contoh : 8277087781881441).</li>\n" +
			"	<li>Masukkan nominal transfer sesuai tagihan atau kewajiban Anda.</li>\n" +
			"	<li>Pilih &quot;Transfer&quot;.</li>\n" +
			"	<li>Konfirmasi rincian Anda akan tampil di layar, cek dan apabila sudah sesuai silahkan pilih &quot;konfirmasi&quot; untuk lanjutkan transaksi sampai dengan selesai.</li>\n" +
			"	<li>Transaksi Berhasil.</li>\n" +
			"</ol>\n";
	private String ovoInstructionsEn = "<ol>\n" +
			"	<li>Open OVO Application.</li>\n" +
			"<li>Select &ldquo;Transfer&rdquo;</li>\n" +
			"	<li>Select &quot;Bank Account&quot;.</li>\n" +
			"<li>Enter BNI Bank Code (009) or select bank destination/target, which is BNI</li>\n" +
			"<li>Enter 16 digits of Virtual Account/16 VA digit in destination account column. example: 8000111122223333</li>\n" +
			"<li>Enter the payment amount</li>\n" +
			"	<li>Select &quot;Transfer&quot;.</li>\n" +
			"<li>Confirmation of your details will be shown in the display, check and if it is right/appropriate, continue the transaction until finished / you may proceed until the transaction has been completed.</li>\n" +
			"<li>Transaction succeed / your transaction has succeeded</li>\n" +
			"</ol>\n";

	/**
	 * Takes no dependencies; the view arrives separately through setView, so an injected instance
	 * cannot display anything until that call.
	 */
	@Inject
	public PaymentDetailPresenter() { }

	// Shows only the instruction panel that belongs to the tapped payment method
	public void setMethodVisibility(int viewId) {
		// The seven arguments of setWebViewVisibility follow the panel order used by
		// showPaymentInfo: ATM BNI, Personal Ibank, Mobile Banking, SMS Banking, ATM Bersama,
		// transfer from other banks, OVO. Each case makes exactly one of them VISIBLE. An id with
		// no case leaves every panel as it was.
		switch (viewId) {
			// Example: tapping the mobile-banking container passes VISIBLE only in the third
			// position, which matches the third label and body pair sent to showPaymentInfo.
			case R.id.kontainer_dpembayaran_imgmb:
				this.view.setWebViewVisibility(View.GONE,View.GONE,View.VISIBLE,View.GONE,View.GONE,View.GONE,View.GONE);
				break;
			case R.id.kontainer_dpembayaran_imgibp:
				this.view.setWebViewVisibility(View.GONE,View.VISIBLE,View.GONE,View.GONE,View.GONE,View.GONE,View.GONE);
				break;
			case R.id.kontainer_ovo:
				this.view.setWebViewVisibility(View.GONE,View.GONE,View.GONE,View.GONE,View.GONE,View.GONE,View.VISIBLE);
				break;
			case R.id.kontainer_dpembayaran_atmbni:
				this.view.setWebViewVisibility(View.VISIBLE,View.GONE,View.GONE,View.GONE,View.GONE,View.GONE,View.GONE);
				break;
			case R.id.kontainer_dpembayaran_imgtfbl:
				this.view.setWebViewVisibility(View.GONE,View.GONE,View.GONE,View.GONE,View.GONE,View.VISIBLE,View.GONE);
				break;
			case R.id.kontainer_dpembayaran_imgsb:
				this.view.setWebViewVisibility(View.GONE,View.GONE,View.GONE,View.VISIBLE,View.GONE,View.GONE,View.GONE);
				break;
			case R.id.kontainer_dpembayaran_imgatmb:
				this.view.setWebViewVisibility(View.GONE,View.GONE,View.GONE,View.GONE,View.VISIBLE,View.GONE,View.GONE);
				break;
		}
	}

	/**
	 * Builds the title, total, status and due-date strings, then makes both view calls in one
	 * pass. Amounts arrive as decimal integer text, and nominal is read only when totalHarga is
	 * null or empty.
	 */
	public void showPaymentDetails(String virtualAccount, String bayarDari, String totalHarga, String paymentType, String dueDate,
								   String customName, String nominal){
		// Null is normalised to an empty string, so showBillInfo never receives a null account.
		if (virtualAccount == null || virtualAccount.equals("")) {
			virtualAccount = "";
		}
		// Stays empty when bayarDari is null or empty, so the view then gets a blank title.
		String textTitle = "";
		if(bayarDari != null && !bayarDari.equals("")){
			// These three source keys share one title: customName when it is non-empty, otherwise
			// a generic other-payment label in the current language.
			if(bayarDari.equals("lain") || bayarDari.equals("tag") || bayarDari.equals("tag_va")){
				if(customName != null && !customName.equals("")){
					textTitle = customName;
				}else {
					textTitle = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?
							"Other Payment":"Biaya Lain";
				}
			}else if(bayarDari.equals("G_SPP")){
				// For multiple months, a configured name that does not contain "SPP"
				// (case-sensitive) gets a suffix. Example: name "Uang Sekolah" in English gives
				// "Uang Sekolah Multiple months ", spaces included. A null config or a name
				// containing "SPP" falls back to the generic label.
				if (LocalConfigSpp.getConfigSPP() != null && !LocalConfigSpp.getConfigSPP().getNama().contains("SPP")) {
					textTitle = LocalConfigSpp.getConfigSPP().getNama() + (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?
							" Multiple months ":" Multi Bulan");
				} else {
					textTitle = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?
							"Multiple months payment":"SPP Multi Bulan";
				}
			}else if(bayarDari.equalsIgnoreCase("G_Tag")){
				// Matched case-insensitively, unlike the other source keys, so "g_tag" also lands
				// here.
				textTitle = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?
						"Multiple Other Payment":"Multi Bayar Biaya Lain";
			}else {
				// Any other non-empty key is treated as a single tuition bill. The null check
				// comes first, so a missing config gives the generic label instead of a custom
				// name.
				if (LocalConfigSpp.getConfigSPP() == null || LocalConfigSpp.getConfigSPP().getNama().contains("SPP")) {
					textTitle = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?
							"Tuition fee ":"SPP Sekolah";
				} else {
					textTitle = LocalConfigSpp.getConfigSPP().getNama();
				}
			}
		}

		// The label and the " : " separator come first so the formatted amount is appended
		// directly after them.
		String total = (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?
				"Total bills":"Total Tagihan")+" : ";
		// Example: totalHarga "44000" in Indonesian gives "Total Tagihan : " followed by whatever
		// formatRupiah returns for 44000. Integer.parseInt throws NumberFormatException for null,
		// empty, non-digit or out-of-int-range text, in either branch, and nothing here catches
		// it.
		if(totalHarga != null && !totalHarga.equals("")){
			total += CurrencyFormatter.formatRupiah(Integer.parseInt(totalHarga));
		} else {
			total += CurrencyFormatter.formatRupiah(Integer.parseInt(nominal));
		}

		String status = "";
		if(paymentType != null && !paymentType.equals("")){
			// Only the exact, case-sensitive value "partial" yields the instalment message; every
			// other value, and a missing type, asks for the exact bill amount.
			if(paymentType.equals("partial")){
				status = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?
						"Payment to do in installment":"Pembayaran dapat dilakukan dengan cara cicilan";
			}else{
				status = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?
						"Please pay according to the nominal charge":"Harap dibayar sesuai nominal tagihan";
			}
		}else{
			status = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?
					"Please pay according to the nominal charge":"Harap dibayar sesuai nominal tagihan";
		}

		String dueDateText = "";
		// The two languages take different routes: English parses the string into a date before
		// formatting it, while Indonesian passes the raw string straight to formatIndonesian. An
		// empty or null dueDate leaves the text empty.
		if (dueDate != null && !dueDate.equals("")) {
			if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) {
				dueDateText = DateFormatter.formatEnglish(DateFormatter.parseDate(dueDate));
			} else {
				dueDateText = DateFormatter.formatIndonesian(dueDate);
			}
		}

		// The account-number label and the copy-button text go out as string resource ids for the
		// view to resolve, chosen by the same language flag.
		view.showBillInfo(virtualAccount, textTitle, total, status, dueDateText,
				PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?
						R.string.nomor_virtual_account_bni_eng:R.string.nomor_virtual_account_bni,
				PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?R.string.copy_nomer_va_eng:R.string.copy_nomer_va);

		// Labels and HTML bodies are passed as pairs in the same panel order that
		// setMethodVisibility relies on. Reordering the pairs here without changing
		// setWebViewVisibility there would show the wrong instructions. Only the first label differs
		// between languages.
		if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1) {
			// After the seven label and body pairs, four resource ids supply the deadline notice,
			// payment heading, how-to-pay heading and transfer warning in English.
			view.showPaymentInfo("ATM", atmInstructionsEn,
					"Personal Ibank", ibankInstructionsEn,
					"Mobile Banking", mobileInstructionsEn,
					"SMS Banking", smsInstructionsEn,
					"ATM Bersama", atmBersamaInstructionsEn,
					"Transfer from other banks", interbankInstructionsEn,
					"OVO", ovoInstructionsEn,
					R.string.mohon_menyelesaikan_pembayaran_anda_sebelum_eng,
					R.string.pembayaran_eng,
					R.string.cara_membayar_eng,
					R.string.tidak_disarankan_transfer_melalui_llg_kliring_sknbi_eng);
		} else {
			// Indonesian variant of the same call; the resource ids here are the versions without
			// the _eng suffix.
			view.showPaymentInfo("ATM BNI", atmInstructionsId,
					"Personal Ibank", ibankInstructionsId,
					"Mobile Banking", mobileInstructionsId,
					"SMS Banking", smsInstructionsId,
					"ATM Bersama", atmBersamaInstructionsId,
					"Transfer dari Bank Lain", interbankInstructionsId,
					"OVO", ovoInstructionsId,
					R.string.mohon_menyelesaikan_pembayaran_anda_sebelum,
					R.string.pembayaran,
					R.string.cara_membayar,
					R.string.tidak_disarankan_transfer_melalui_llg_kliring_sknbi);
		}
	}

	/**
	 * Must run before showPaymentDetails or setMethodVisibility; the presenter keeps this
	 * reference until detachView.
	 */
	public void setView(DetailPembayaranView view) {
		this.view = view;
	}

	/**
	 * Releases the view reference; any later showPaymentDetails or setMethodVisibility call throws
	 * NullPointerException until setView is called again.
	 */
	public void detachView() {
		view = null;
	}

}
