/*
 * Logs in through BaseAPI against the school data served by TestPortal and fetches the student's
 * biodata with the returned token. It copies the first biodata entry into LocalBio and reads it
 * back from the local store. It then checks the portal's own record of the device id and that a
 * wrong password sets the error flag.
 */
package com.melririo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melririo.android.model.ModelBiodataSiswa;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalStandIn;

/** BaseAPI, built by ApiFactory from the base-URL setting, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ApiRoundTripTest {
    private PortalStandIn portal;

    @Before
    public void startPortal() throws Exception {
        portal = TestPortal.start(TestPortal.school());
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    @Test
    public void loginAndBiodataLandInModelsAndStore() {
        PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, "https://demo.schoolportal.example/api/");
        BaseAPI api = BaseAPI.ApiFactory.create();

        // blockingFirst waits on the calling thread for the first emission of the RxJava stream,
        // so the test runs in order without callbacks.
        ModelResponLogin login = api.login("1001", "rahasia", "device-1", "android").blockingFirst();
        assertFalse(login.error);
        // The token from the login response is the only credential passed to the biodata call.
        ModelBiodataSiswa bio = api.getBiodataSiswa(login.data.token).blockingFirst();
        ModelBiodataSiswa.Data d = bio.data.get(0);
        // Constructor arguments follow this order exactly; a swapped pair would store a field
        // under the wrong column without any error.
        new LocalBio(d.nama, d.namaWali, d.kelas, d.nis, d.nisn, d.lahir, d.noTelp, d.alamat, d.foto,
                d.namaSekolah, d.userId, d.kecamatan, d.jenisKelamin).save();

        assertEquals("Budi Santoso", LocalBio.getBio().nama);
        // The first element of the student's "tokens" array on the portal holds the device id sent
        // with the login above.
        assertEquals("device-1", portal.student("1001").getAsJsonArray("tokens").get(0).getAsJsonObject()
                .get("device_id").getAsString());
        // A wrong password is reported through the error flag of a normal response, not as a
        // failed stream.
        assertTrue(api.login("1001", "salah", "device-1", "android").blockingFirst().error);
    }
}
