/*
 * Starts a portal from JSON data for Robolectric tests and waits until the app has settled. Every
 * Schedulers.io() task runs through a counting pool, so await can tell when background requests
 * are done. The quiet check combines that count with the AsyncTask pool and the main looper.
 * loginFromStart walks splash, login and home in order, following each screen to the next with
 * nextStarted, which polls through await.
 */
package com.melririo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.Login.LoginActivity2;
import com.melririo.android.view.activity.SplashScreen.SplashScreenActivity2;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import portal.PortalStandIn;

/** Starts the portal stand-in on data a test makes, and waits for the app's background work. */
public final class TestPortal {
    /** The app's Schedulers.io() work, counted while queued or running, so that await can tell when it is done. */
    private static final AtomicInteger BUSY = new AtomicInteger();
    /**
     * Daemon threads, so io work still running after the last test does not keep the JVM from
     * exiting.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "test-io");
        t.setDaemon(true);
        return t;
    });
    /**
     * The count is raised before the task reaches the pool and lowered in finally. It therefore
     * never reads zero while a task is queued, and a task that throws still lowers it.
     */
    private static final Scheduler IO = Schedulers.from(r -> {
        BUSY.incrementAndGet();
        POOL.execute(() -> {
            try {
                r.run();
            } finally {
                BUSY.decrementAndGet();
            }
        });
    });

    static {
        // Runs on first use of TestPortal; every later Schedulers.io() call returns IO, so the
        // app's io work is counted.
        RxJavaPlugins.setIoSchedulerHandler(s -> IO);
    }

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
        // The path is resolved against the working directory, so tests must run from the project
        // root; it is set before start is called.
        System.setProperty("portal.keystore", new File("stubs/portal/portal.p12").getAbsolutePath());
        return PortalStandIn.start(file);
    }

    /**
     * From the launcher activity with an empty store: types school "demo", the NIS and password on the
     * login screen, signs in, and returns the HomeActivity that the app opens.
     */
    public static HomeActivity loginFromStart(String nis, String password) throws Exception {
        // Registers Picasso's provider under the authority built from the app ID, so Picasso has a
        // context before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.melririo.android.com.squareup.picasso");
        SplashScreenActivity2 splash = Robolectric.buildActivity(SplashScreenActivity2.class).setup().get();
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class, nextStarted(splash)).setup().get();
        ((EditText) login.findViewById(R.id.login_usernamesekolah)).setText("demo");
        ((EditText) login.findViewById(R.id.login_nis)).setText(nis);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The intent the login screen started is used as it is; its target is not checked, and it
        // is built as HomeActivity either way.
        return Robolectric.buildActivity(HomeActivity.class, nextStarted(login)).setup().get();
    }

    /** Waits for the activity to start another one, and gives its intent. */
    public static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next one;
        // the one-element array carries it out of the lambda.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Runs the main looper, its clock 100 ms on a step, until no background request is left and its
     * answer handled, and the condition holds; at most 60 seconds of real time.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        // The condition is called only once everything is quiet, so it reads the state after
        // pending answers were handled.
        boolean done = quiet() && condition.call();
        while (!done && System.nanoTime() < end) {
            // Moves the main looper's clock 100 ms and runs what falls due; a message posted with
            // a 1500 ms delay runs on the 15th step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The latch is never counted down, so this is a 20 ms real-time sleep that lets the io
            // and AsyncTask threads make progress.
            new CountDownLatch(1).await(20, TimeUnit.MILLISECONDS);
            done = quiet() && condition.call();
        }
        assertTrue("timed out", done);
    }

    /** No io work or AsyncTask queued or running, and none of their answers waiting on the main looper. */
    private static boolean quiet() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // An answer that io work posts to the main looper is queued before that work's count
        // drops, so the looper check still catches it.
        return BUSY.get() == 0 && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle();
    }
}
