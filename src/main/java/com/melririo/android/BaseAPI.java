package com.melririo.android;

import android.util.Log;

import com.melririo.android.model.ModelAbsensi;
import com.melririo.android.model.ModelBatasSPP;
import com.melririo.android.model.ModelBelumbayarBiayaLain;
import com.melririo.android.model.ModelBiayaLainVa;
import com.melririo.android.model.ModelBiodataSiswa;
import com.melririo.android.model.ModelChat;
import com.melririo.android.model.ModelConfigSpp;
import com.melririo.android.model.ModelContactChat;
import com.melririo.android.model.ModelDaftarBulan;
import com.melririo.android.model.ModelFitur;
import com.melririo.android.model.ModelGenerateVa;
import com.melririo.android.model.ModelHariLibur;
import com.melririo.android.model.ModelHariLiburMingguan;
import com.melririo.android.model.ModelLanding;
import com.melririo.android.model.ModelLatesVer;
import com.melririo.android.model.ModelLiveChat;
import com.melririo.android.model.ModelPengumuman;
import com.melririo.android.model.ModelPengumumanDetail;
import com.melririo.android.model.ModelProfilSekolah;
import com.melririo.android.model.ModelProfile;
import com.melririo.android.model.ModelResponCommons;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.model.ModelResponLogout;
import com.melririo.android.model.ModelResponPengumumanBelumDibaca;
import com.melririo.android.model.ModelResponSentChat;
import com.melririo.android.model.ModelSekolah;
import com.melririo.android.model.ModelSppVa;
import com.melririo.android.model.ModelUpdateDeviceId;
import com.melririo.android.model.ResponDataSemester;
import com.melririo.android.model.ResponMediaPembelajaran;
import com.melririo.android.model.ResponNilai;
import com.melririo.android.model.ResponTahunAjaran;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.RequestInterceptor;
import com.melririo.android.view.widget.TlsSocketFactory;

import d.a.g_2;

import g.c0;
import g.d0;
import g.g0;
import g.i0;
import g.k0;
import g.m;

import j.b_2;
import j.r;
import j.s;
import j.x.a.h_2;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface BaseAPI {

    @FormUrlEncoded
    @POST("login")
    g_2<ModelResponLogin> login(@Field("nis") String nis, @Field("password") String password, @Field("device_id") String device_id, @Field("type_device") String type_device);

    @GET("biaya_lain/biaya_lain_va")
    g_2<ModelBiayaLainVa>  getBiayaLainVa(@Header("Authorization") String token);


    @Headers({"Cache-control: no-cache"})
    @GET("biodata")
    g_2<ModelBiodataSiswa> getBiodataSiswa(@Header("Authorization") String token);

    @Headers({"Cache-control: no-cache"})
    @GET("profil/{jenis_profil}")
    g_2<ModelProfilSekolah> getProfilSekolah(@Header("Authorization") String token, @Path("jenis_profil") String jenis_profil);

    @GET("v2/home/feature2")
    g_2<ModelFitur> getFitur(@Header("Authorization") String token);

    @Headers({"Cache-control: no-cache"})
    @GET("profil")
    g_2<ModelProfile> getProfileMenu(@Header("Authorization") String token);

    @GET("pengumuman")
    g_2<ModelPengumuman> getPengumumanAll(@Header("Authorization") String token);

    @GET("biaya_lain/belum-bayar")
    g_2<ModelBelumbayarBiayaLain> getBiayalainBelumBayar(@Header("Authorization") String token);

    @GET("va/generate/biaya_lain/{id}")
    g_2<ModelGenerateVa> generatelainva(@Header("Authorization") String token, @Path("id") String id);

    @GET("va/generate/spp/{bulan}")
    g_2<ModelGenerateVa> generatesppva(@Header("Authorization") String token, @Path("bulan") String bulan);

    @GET("absensi/daftar-bulan")
    g_2<ModelDaftarBulan> getDaftarBulan(@Header("Authorization") String token);

    @GET("absensi")
    g_2<ModelAbsensi> getAbsensiAll(@Header("Authorization") String token);


    @FormUrlEncoded
    @POST("lain/android-log")
    g_2<ModelLatesVer> getlog(@Field("url") String url, @Field("code") String code, @Field("msg") String msg);

    @GET("absensi/bulan/{bulan_angka}/{tahun}")
    g_2<ModelAbsensi> getAbsensiBulan(@Header("Authorization") String token, @Path("bulan_angka") String bulan, @Path("tahun") String tahun);

    @GET("pengumuman/belum-baca")
    g_2<ModelResponPengumumanBelumDibaca> getPengumumanBelumBaca(@Header("Authorization") String token);

    @GET("spp/spp_va")
    g_2<ModelSppVa> getSPPBaru(@Header("Authorization") String token);

    @GET("spp/batas")
    g_2<ModelBatasSPP> getBatasSPP(@Header("Authorization") String token);

    @FormUrlEncoded
    @POST("logout")
    g_2<ModelResponLogout> logout(@Header("Authorization") String token, @Field("device_id") String device_id);

    @GET("feedback")
    g_2<ModelChat> getFeedbackAll(@Header("Authorization") String token);

    @GET("feedback/setelah/{unix_time}")
    g_2<ModelChat> getFeedbackNew(@Header("Authorization") String token, @Path("unix_time") String unix_time);

    @FormUrlEncoded
    @POST("feedback/kirim")
    g_2<ModelResponSentChat> sendChat(@Header("Authorization") String token, @Field("pesan") String pesan);

    @Multipart
    @POST("feedback/kirim")
    g_2<ModelResponSentChat> getResponKirimPesan(@Header("authorization") String auth, @Part("pesan") g0 pesan, @Part("kategori") g0 kategori,@Part List<c0.c_2> foto,@Part("type[]") List<g0> type, @Part("id_feedback") g0 feedback);



    @GET("pengumuman/after/{id}")
    g_2<ModelPengumuman> getPengumumanbaru(@Header("Authorization") String token, @Path("id") String id);

    @GET("absensi/hari-libur/{bulan_angka}/{tahun}")
    g_2<ModelHariLibur> getAbsensiHariLibur(@Header("Authorization") String token, @Path("bulan_angka") String bulan, @Path("tahun") String tahun);


    @FormUrlEncoded
    @POST("va/deactive-va")
    g_2<ModelResponCommons> nonActiveVa(@Header("Authorization") String token, @Header("sekolah") String sekolah, @Field("nomor_va") String nomor_va);


    @GET("va/generate/{tipe}/{id}")
    g_2<ModelGenerateVa> generateVA(@Header("Authorization") String token, @Path("tipe") String lainlain, @Path("id") String id);

    @GET("feedback/setelah/{id_kategori}/{unix_time}")
    g_2<ModelLiveChat> getNewestFeedback(@Header("Authorization") String token, @Path("id_kategori") String kategori,@Path("unix_time") String unix_time);

    @GET("feedback/sebelum/{id_kategori}/{unix_time}")
    g_2<ModelLiveChat> getlasttenFeedback(@Header("Authorization") String token, @Path("id_kategori") String kategori,@Path("unix_time") String unix_time);


    @GET("feedback/unread")
    g_2<ModelContactChat> getContact(@Header("Authorization") String token);

    @FormUrlEncoded
    @POST("login/update-device")
    @Headers({"Cache-control: no-cache"})
    g_2<ModelUpdateDeviceId> sentUpdateDevice(@Header("Authorization") String token, @Field("device_id") String device_id, @Field("type_device") String type_device);

    @GET("pengumuman/detail/{id_pengumuman}")
    g_2<ModelPengumumanDetail> getDetailPengumuman(@Header("Authorization") String token, @Path("id_pengumuman") String id_pengumuman);

    @GET
    @Streaming
    b_2<i0> downloadFile(@Url String fileUrl);

    @GET("rapor/list-nilai/{tipe}/{id_tahun_ajaran}/{id_semester}")
    g_2<ResponNilai> getNilai(@Header("Authorization") String token, @Path("tipe") String tipe, @Path("id_tahun_ajaran") String id_tahun_ajaran, @Path("id_semester") String id_semester);

    @GET("landing/sekolah")
    g_2<ModelSekolah> getSekolah(@Header("Authorization") String token);

    @GET("media-pembelajaran")
    g_2<ResponMediaPembelajaran> getMediaBelajar(@Header("Authorization") String token);

    @GET("v2/rapor/list-ta")
    g_2<ResponTahunAjaran> getTahunAjaran(@Header("Authorization") String token);

    @GET("lain/android-version")
    g_2<ModelLatesVer> getlatesVer();

    @GET("spp/name")
    g_2<ModelConfigSpp> getConfigSPP(@Header("Authorization") String token);

    @GET("landing")
    @Headers({"Cache-control: no-cache"})
    g_2<ModelLanding> getLandinginfo(@Header("Authorization") String token);

    @GET("v2/rapor/list-nilai-semester/{id_tahun_ajaran}")
    g_2<ResponDataSemester> getDataSemester(@Header("Authorization") String token, @Path("id_tahun_ajaran") String idtahunmasj);

    @Streaming
    @GET("rapor/download-rapor")
    g_2<r<i0>> downloadRaport(@Header("Authorization") String token);

    @GET("absensi/libur-mingguan")
    g_2<ModelHariLiburMingguan> getLiburMingguan(@Header("Authorization") String token);


    @GET("v2/rapor/download-rapor/{id_tempalate_rapor}/{id_semester}")
    @Streaming
    b_2<i0> downloadraporTipe(@Header("Authorization") String token, @Path("id_tempalate_rapor") String id_template_rapor, @Path("id_semester") String id_semester);

    class ApiFactory {
        public static BaseAPI create() {
            s retrofit = new s.b_2()
                    .c(PrefsHelper.getString(NotificationKeys.BASE_URL_KEY,AppConfig.baseUrl).toLowerCase().replace(" ",""))
                    .b(j.y.a.a_2.f())
                    .g(ApiFactory.createClient())
                    .a(h_2.d())
                    .e();

            return retrofit.b(BaseAPI.class);
        }

        public static d0.a_2 applyTls(d0.a_2 builder) {
            try {
                // Platform default trust manager, so server certificates are still verified
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                TrustManager[] trustManagers = new TrustManager[]{trustManager};
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, trustManagers, new SecureRandom());
                builder.O(new TlsSocketFactory(sc.getSocketFactory()), trustManager);

                m cs = new m.a_2(m.d).f(k0.TLS_1_2).a();
                SSLContext sc_2 = SSLContext.getInstance("TLSv1.1");
                sc_2.init(null, trustManagers, new SecureRandom());
                builder.O(new TlsSocketFactory(sc_2.getSocketFactory()), trustManager);

                m cs2 = new m.a_2(m.d).f(k0.TLS_1_1).a();
                List<m> specsx = new ArrayList<>();
                specsx.add(cs);
                specsx.add(cs2);
                specsx.add(m.e_4);
                specsx.add(m.f);
                specsx.add(m.d);
                specsx.add(m.c);
                builder.e(specsx);

            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }

            return builder;
        }

        protected static d0 createClient() {
            return applyTls(new d0.a_2()
                    .f(true)
                    .g(true)
                    .N(true)
                    .c(null)
                    .a(new RequestInterceptor())
            )
                    .d(5, TimeUnit.SECONDS)
                    .P(5, TimeUnit.SECONDS)
                    .M(5, TimeUnit.SECONDS)
                    .b();
        }
    }

}
