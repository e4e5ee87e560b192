package com.obbemex.radio.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.activities.SplashScreenActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.services.MultiPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The start: the app under Robolectric against the stub server. SplashScreenActivity (the manifest's
 * launcher) loads and hands over to MainActivity; the loopers run until the home screen has loaded,
 * then the texts on the screen are printed and a screenshot is written to target/start-screen.png.
 *
 *   mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private static final List<ServiceController<?>> SERVICES = new ArrayList<>();

    /**
     * The host's part, for the start and every test: the stub server up on its own clock, the tuning
     * sounds known to ShadowMediaPlayer, and nothing left of an earlier test in this JVM: its services
     * ended (their streams stop posting), its background tasks done, and the static state that outlives
     * a test (DbAdapter's handles, the service's now-playing state) back to that of a new process.
     */
    public static void prepareHost() throws Exception {
        StubServer.start();
        System.clearProperty("stub.clock.offset");
        for (ServiceController<?> service : SERVICES) {
            try {
                service.destroy();
            } catch (RuntimeException e) {
                // already stopped, or its receiver went with the earlier application
            }
        }
        SERVICES.clear();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int round = 0; round < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); round++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        setStatic(DbAdapter.class, "dbAdapter", null);
        for (String field : new String[] {"mStationTagline", "mStationImageUrl", "mSong", "mPrevSong", "mShow", "mPrevShow"}) {
            setStatic(MultiPlayerService.class, field, null);
        }
        setStatic(MultiPlayerService.class, "mMode", MultiPlayerService.MODE_STAY_ON_STATION);
        setStatic(MultiPlayerService.class, "mShowGenre", 2);
        setStatic(MultiPlayerService.class, "mCurrentIndex", -1);
        setStatic(MultiPlayerService.class, "playerStarted", false);
        Context context = RuntimeEnvironment.getApplication();
        for (int sound : new int[] {R.raw.radio_tuning_loop_01, R.raw.radio_tuning_loop_02, R.raw.radio_tuning_loop_03}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(4000, 0));
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Builds and creates a service as the system would; the next prepareHost() ends it. */
    public static <T extends Service> ServiceController<T> service(Class<T> type, Intent intent) {
        ServiceController<T> service = Robolectric.buildService(type, intent).create();
        SERVICES.add(service);
        return service;
    }

    /**
     * Runs the main looper, 100 ms of its clock a round, while the app's background tasks work, until
     * no AsyncTask has run (nor ended between two looks) for five rounds in a row or maxRounds have passed.
     */
    public static void settle(int maxRounds) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        long ended = pool.getCompletedTaskCount();
        for (int round = 0; round < maxRounds && quiet < 5; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            long endedNow = pool.getCompletedTaskCount();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && endedNow == ended ? quiet + 1 : 0;
            ended = endedNow;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        prepareHost();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        for (int round = 0; round < 300 && next == null; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        if (next == null) throw new AssertionError("the splash screen started no activity");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(300);

        View screen = main.getWindow().getDecorView();
        System.out.println("---- " + main.getClass().getSimpleName() + " shows:");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot " + screen.getWidth() + "x" + screen.getHeight() + ": " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
