package com.melririo.android;

import static org.junit.Assert.assertEquals;

import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.view.activity.Home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalStandIn;

/** Session jobs: login and first sync. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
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
    public void loginStoresTheStudentAndOpensHome() throws Exception {
        HomeActivity home = TestPortal.loginFromStart("1001", "rahasia");
        LocalSiswa siswa = LocalSiswa.findByaktif("on");
        assertEquals("1001", siswa.getNis());
        assertEquals("https://demo.schoolportal.example/api/", siswa.getBaseurl());
        assertEquals(siswa.getToken(), portal.student("1001").getAsJsonArray("tokens").get(0).getAsJsonObject()
                .get("token").getAsString());
    }
}
