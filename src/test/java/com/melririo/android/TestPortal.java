package com.melririo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import portal.PortalStandIn;

/** Starts the portal stand-in on data a test makes, and waits for the app's background work. */
public final class TestPortal {
    private TestPortal() {
    }

    /** A school "demo" with one student (nis 1001, password rahasia); tests add what they need. */
    public static JsonObject school() {
        return new JsonParser().parse("{\"school\":{\"code\":\"demo\",\"sekolah\":{\"nama_sekolah\":\"SMA Uji\","
                + "\"alamat_sekolah\":\"Jl. Uji 1\",\"type_portal\":\"gold\"},\"spp\":{\"name\":\"SPP\",\"spp\":\"400000\","
                + "\"batas_spp_tgl\":\"10\",\"keringanan_spp\":\"\",\"keringanan_bulan\":\"0\"}},"
                + "\"students\":[{\"nis\":\"1001\",\"password\":\"rahasia\",\"user_id\":\"u1001\","
                + "\"biodata\":{\"nama\":\"Budi Santoso\",\"kelas\":\"X IPA 1\",\"nis\":\"1001\",\"nisn\":\"99001\","
                + "\"nama_wali\":\"Ibu Sari\",\"nama_sekolah\":\"SMA Uji\",\"user_id\":\"u1001\"}}]}").getAsJsonObject();
    }

    public static PortalStandIn start(JsonObject data) throws Exception {
        File file = File.createTempFile("portal", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("portal.keystore", new File("stubs/portal/portal.p12").getAbsolutePath());
        return PortalStandIn.start(file);
    }

    /**
     * Runs the main looper, its clock 100 ms on a step, until the condition holds; at most about 20
     * seconds of real time for the background requests.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        boolean done = condition.call();
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            new CountDownLatch(1).await(20, TimeUnit.MILLISECONDS);
            done = condition.call();
        }
        assertTrue("timed out", done);
    }
}
