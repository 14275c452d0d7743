/*
 * Declares the REST endpoints of the school backend for Retrofit and builds the client that serves
 * them. Each method maps to a path relative to the base URL. Most return an RxJava Observable
 * whose JSON body Gson parses into a model, while the streamed downloads return raw ResponseBody
 * objects. Callers pass the Authorization header value on almost every call. ApiFactory.create
 * reads the base URL from PrefsHelper at call time, falling back to AppConfig.baseUrl. It then
 * wires an OkHttp client with RequestInterceptor, TLS settings and short timeouts.
 */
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

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.ConnectionSpec;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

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

    /**
     * Form-encoded POST with no Authorization header. The four arguments become the nis, password,
     * device_id and type_device form fields, in that order.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<ModelResponLogin> login(@Field("nis") String nis, @Field("password") String password, @Field("device_id") String device_id, @Field("type_device") String type_device);

    @GET("biaya_lain/biaya_lain_va")
    Observable<ModelBiayaLainVa>  getBiayaLainVa(@Header("Authorization") String token);


    /**
     * The no-cache header goes to the server; OkHttp keeps no local response cache here anyway
     * because createClient sets cache(null).
     */
    @Headers({"Cache-control: no-cache"})
    @GET("biodata")
    Observable<ModelBiodataSiswa> getBiodataSiswa(@Header("Authorization") String token);

    @Headers({"Cache-control: no-cache"})
    @GET("profil/{jenis_profil}")
    Observable<ModelProfilSekolah> getProfilSekolah(@Header("Authorization") String token, @Path("jenis_profil") String jenis_profil);

    @GET("v2/home/feature2")
    Observable<ModelFitur> getFitur(@Header("Authorization") String token);

    @Headers({"Cache-control: no-cache"})
    @GET("profil")
    Observable<ModelProfile> getProfileMenu(@Header("Authorization") String token);

    @GET("pengumuman")
    Observable<ModelPengumuman> getPengumumanAll(@Header("Authorization") String token);

    @GET("biaya_lain/belum-bayar")
    Observable<ModelBelumbayarBiayaLain> getBiayalainBelumBayar(@Header("Authorization") String token);

    /**
     * Same URL shape as generateVA with tipe fixed to biaya_lain; generatesppva does the same with
     * spp and bulan as the last segment.
     */
    @GET("va/generate/biaya_lain/{id}")
    Observable<ModelGenerateVa> generatelainva(@Header("Authorization") String token, @Path("id") String id);

    @GET("va/generate/spp/{bulan}")
    Observable<ModelGenerateVa> generatesppva(@Header("Authorization") String token, @Path("bulan") String bulan);

    @GET("absensi/daftar-bulan")
    Observable<ModelDaftarBulan> getDaftarBulan(@Header("Authorization") String token);

    @GET("absensi")
    Observable<ModelAbsensi> getAbsensiAll(@Header("Authorization") String token);


    /**
     * Sent without an Authorization header, so it works before login; url, code and msg become
     * form fields.
     */
    @FormUrlEncoded
    @POST("lain/android-log")
    Observable<ModelLatesVer> getlog(@Field("url") String url, @Field("code") String code, @Field("msg") String msg);

    /**
     * Path values are filled by placeholder name: bulan "3" with tahun "T" yields
     * absensi/bulan/3/T.
     */
    @GET("absensi/bulan/{bulan_angka}/{tahun}")
    Observable<ModelAbsensi> getAbsensiBulan(@Header("Authorization") String token, @Path("bulan_angka") String bulan, @Path("tahun") String tahun);

    @GET("pengumuman/belum-baca")
    Observable<ModelResponPengumumanBelumDibaca> getPengumumanBelumBaca(@Header("Authorization") String token);

    @GET("spp/spp_va")
    Observable<ModelSppVa> getSPPBaru(@Header("Authorization") String token);

    @GET("spp/batas")
    Observable<ModelBatasSPP> getBatasSPP(@Header("Authorization") String token);

    @FormUrlEncoded
    @POST("logout")
    Observable<ModelResponLogout> logout(@Header("Authorization") String token, @Field("device_id") String device_id);

    @GET("feedback")
    Observable<ModelChat> getFeedbackAll(@Header("Authorization") String token);

    /**
     * unix_time is a String placed into the path as given, so the caller chooses its format and
     * units.
     */
    @GET("feedback/setelah/{unix_time}")
    Observable<ModelChat> getFeedbackNew(@Header("Authorization") String token, @Path("unix_time") String unix_time);

    @FormUrlEncoded
    @POST("feedback/kirim")
    Observable<ModelResponSentChat> sendChat(@Header("Authorization") String token, @Field("pesan") String pesan);

    /**
     * Multipart variant of the feedback/kirim path. pesan, kategori and id_feedback are named
     * parts, and every element of foto is added as a prebuilt part with its own name and headers.
     * Each element of type becomes a separate type[] part. The lowercase header name works the
     * same as Authorization because HTTP header names are case-insensitive.
     */
    @Multipart
    @POST("feedback/kirim")
    Observable<ModelResponSentChat> getResponKirimPesan(@Header("authorization") String auth, @Part("pesan") RequestBody pesan, @Part("kategori") RequestBody kategori,@Part List<MultipartBody.Part> foto,@Part("type[]") List<RequestBody> type, @Part("id_feedback") RequestBody feedback);



    @GET("pengumuman/after/{id}")
    Observable<ModelPengumuman> getPengumumanbaru(@Header("Authorization") String token, @Path("id") String id);

    @GET("absensi/hari-libur/{bulan_angka}/{tahun}")
    Observable<ModelHariLibur> getAbsensiHariLibur(@Header("Authorization") String token, @Path("bulan_angka") String bulan, @Path("tahun") String tahun);


    /**
     * Besides the token this call needs a sekolah header; nomor_va travels as a form field.
     */
    @FormUrlEncoded
    @POST("va/deactive-va")
    Observable<ModelResponCommons> nonActiveVa(@Header("Authorization") String token, @Header("sekolah") String sekolah, @Field("nomor_va") String nomor_va);


    @GET("va/generate/{tipe}/{id}")
    Observable<ModelGenerateVa> generateVA(@Header("Authorization") String token, @Path("tipe") String tipe, @Path("id") String id);

    /**
     * Arguments follow the path order, kategori then unix_time; getlasttenFeedback takes the same
     * two against the sebelum path.
     */
    @GET("feedback/setelah/{id_kategori}/{unix_time}")
    Observable<ModelLiveChat> getNewestFeedback(@Header("Authorization") String token, @Path("id_kategori") String kategori,@Path("unix_time") String unix_time);

    @GET("feedback/sebelum/{id_kategori}/{unix_time}")
    Observable<ModelLiveChat> getlasttenFeedback(@Header("Authorization") String token, @Path("id_kategori") String kategori,@Path("unix_time") String unix_time);


    @GET("feedback/unread")
    Observable<ModelContactChat> getContact(@Header("Authorization") String token);

    @FormUrlEncoded
    @POST("login/update-device")
    @Headers({"Cache-control: no-cache"})
    Observable<ModelUpdateDeviceId> sentUpdateDevice(@Header("Authorization") String token, @Field("device_id") String device_id, @Field("type_device") String type_device);

    @GET("pengumuman/detail/{id_pengumuman}")
    Observable<ModelPengumumanDetail> getDetailPengumuman(@Header("Authorization") String token, @Path("id_pengumuman") String id_pengumuman);

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    @GET("rapor/list-nilai/{tipe}/{id_tahun_ajaran}/{id_semester}")
    Observable<ResponNilai> getNilai(@Header("Authorization") String token, @Path("tipe") String tipe, @Path("id_tahun_ajaran") String id_tahun_ajaran, @Path("id_semester") String id_semester);

    @GET("landing/sekolah")
    Observable<ModelSekolah> getSekolah(@Header("Authorization") String token);

    @GET("media-pembelajaran")
    Observable<ResponMediaPembelajaran> getMediaBelajar(@Header("Authorization") String token);

    @GET("v2/rapor/list-ta")
    Observable<ResponTahunAjaran> getTahunAjaran(@Header("Authorization") String token);

    @GET("lain/android-version")
    Observable<ModelLatesVer> getlatesVer();

    @GET("spp/name")
    Observable<ModelConfigSpp> getConfigSPP(@Header("Authorization") String token);

    @GET("landing")
    @Headers({"Cache-control: no-cache"})
    Observable<ModelLanding> getLandinginfo(@Header("Authorization") String token);

    @GET("v2/rapor/list-nilai-semester/{id_tahun_ajaran}")
    Observable<ResponDataSemester> getDataSemester(@Header("Authorization") String token, @Path("id_tahun_ajaran") String id_tahun_ajaran);

    /**
     * Wrapping the body in Response exposes the status code and headers alongside the streamed
     * body, which the caller must close.
     */
    @Streaming
    @GET("rapor/download-rapor")
    Observable<Response<ResponseBody>> downloadRaport(@Header("Authorization") String token);

    @GET("absensi/libur-mingguan")
    Observable<ModelHariLiburMingguan> getLiburMingguan(@Header("Authorization") String token);


    @GET("v2/rapor/download-rapor/{id_tempalate_rapor}/{id_semester}")
    @Streaming
    Call<ResponseBody> downloadraporTipe(@Header("Authorization") String token, @Path("id_tempalate_rapor") String id_template_rapor, @Path("id_semester") String id_semester);

    /**
     * No shared instance is kept: each create call builds a fresh Retrofit and OkHttp client, so a
     * changed stored URL applies only to later calls.
     */
    class ApiFactory {
        public static BaseAPI create() {
            // The stored URL is lowercased and every space removed before use. Retrofit throws
            // IllegalArgumentException if the result is not a valid HTTP URL or its path does not
            // end in a slash, and create lets it propagate.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(PrefsHelper.getString(NotificationKeys.BASE_URL_KEY,AppConfig.baseUrl).toLowerCase().replace(" ",""))
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .client(ApiFactory.createClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            return retrofit.create(BaseAPI.class);
        }

        /**
         * Sets the TLS socket factory and connection specs, then returns the same builder for
         * chaining. Any failure is logged and swallowed, and settings applied before the failure
         * stay on the builder.
         */
        public static OkHttpClient.Builder applyTls(OkHttpClient.Builder builder) {
            try {
                // Platform default trust manager, so server certificates are still verified
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default CA store.
                trustManagerFactory.init((KeyStore) null);
                // The first manager is cast to X509TrustManager; a ClassCastException here ends up
                // in the catch below.
                X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                TrustManager[] trustManagers = new TrustManager[]{trustManager};
                // OkHttp's two-argument sslSocketFactory needs the same trust manager that backs
                // the factory, which is why trustManager is passed again next to the wrapped
                // factory.
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, trustManagers, new SecureRandom());
                builder.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()), trustManager);

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build();

                ConnectionSpec cs2 = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_1).build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(cs2);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                // CLEARTEXT in the list is what lets OkHttp make plain http requests; without it
                // OkHttp refuses non-https URLs.
                specs.add(ConnectionSpec.CLEARTEXT);
                specs.add(ConnectionSpec.MODERN_TLS);
                specs.add(ConnectionSpec.RESTRICTED_TLS);
                builder.connectionSpecs(specs);

            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }

            return builder;
        }

        /**
         * applyTls runs before the timeouts are set and hands back the same builder. Connect,
         * write and read each time out after 5 seconds. The read limit applies to each single
         * read, so a streamed download fails only when one read stalls that long.
         */
        protected static OkHttpClient createClient() {
            return applyTls(new OkHttpClient.Builder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .retryOnConnectionFailure(true)
                    .cache(null)
                    .addInterceptor(new RequestInterceptor())
            )
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
        }
    }

}
