/*
 * Drives ThemeDetailActivity under Robolectric and checks what the apply button says and does as
 * launchers are installed, clicked and downloaded. Home launchers are faked through
 * ShadowPackageManager, and package changes reach the activity only through the broadcast that
 * packageAdded sends. Downloads go over real HTTP to the server the class rule runs, which serves
 * the files writeFiles puts in target/wup-files and records each request as text. Work finished on
 * other threads is picked up by idling the main looper, so the wait helpers idle, check and sleep
 * in turns of 50 ms for up to about ten seconds.
 */
package com.tencent.qlauncher.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qq.taf.util.ByteUtil;
import com.tencent.qlauncher.theme.util.FileUtil;
import com.tencent.qlauncher.theme216.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import qrom.component.download.QRomDownloadManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wupstub.StandInProxy;
import wupstub.WupStandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {
    /**
     * Contents of 1.apk; the mode-one test computes the theme's MD5 from these same bytes, so the
     * digest it sets matches the file the server sends.
     */
    static final byte[] THEME_FILE = "theme package".getBytes();
    /**
     * Shared by every test in the class: before() starts the server on a free port and points
     * http.proxyHost and http.proxyPort at it, so HTTP in this JVM goes through it, and after()
     * clears both properties and closes the server.
     */
    @ClassRule
    public static final StandInProxy proxy = new StandInProxy(new File("target/wup-files"));
    /**
     * Copied from the rule in setUp, because the rule creates its server only when the class
     * starts.
     */
    WupStandInServer server;

    Application app;
    ThemeDetailActivity activity;

    @BeforeClass
    public static void writeFiles() throws IOException {
        // The folder may not exist on a fresh build, so it is created first; 0.apk is the launcher
        // that the no-launcher test expects to find downloaded byte for byte.
        File files = new File("target/wup-files");
        files.mkdirs();
        Files.write(new File(files, "0.apk").toPath(), "launcher package".getBytes());
        Files.write(new File(files, "1.apk").toPath(), THEME_FILE);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = proxy.server;
        // The server outlives each test, so its request log is emptied here to let each test
        // assert only on its own requests.
        server.requests.clear();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so launchers must be
     * installed before this call to be seen at creation, as the click tests do.
     */
    void start() {
        activity = Robolectric.buildActivity(ThemeDetailActivity.class).setup().get();
    }

    /**
     * Each named activity gets a MAIN intent filter with the HOME category, which is what makes it
     * resolve as a home screen; a package given no names is installed but is no launcher.
     */
    void installLauncher(String packageName, int versionCode, String... activities) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packages.installPackage(info);
        for (String name : activities) {
            ComponentName home = new ComponentName(packageName, name);
            // Adds only when absent, so installing the same package again with a higher version
            // code, 4 then 5 in the package-change test, updates the version without a second home
            // activity.
            packages.addActivityIfNotPresent(home);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            packages.addIntentFilterForActivity(home, filter);
        }
    }

    /**
     * Installing through the shadow sends no broadcast, so this announces the package in the
     * package: URI form and idles the main looper so the activity's receiver has run before the
     * caller asserts.
     */
    void packageAdded(String packageName) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String buttonText() {
        return ((TextView) activity.findViewById(R.id.app_theme_apply)).getText().toString();
    }

    void clickApply() {
        activity.findViewById(R.id.app_theme_apply).performClick();
        // Idling runs what the click posted to the main looper; work started on other threads
        // still needs one of the wait helpers below.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds, idling first each turn so
     * results posted back to the main looper are delivered; getNextStartedActivity removes the
     * intent it returns, so a second call waits for a further start.
     */
    Intent waitForStartedActivity() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    /**
     * Same budget as waitForStartedActivity but checks the label before sleeping; the closing
     * assertEquals turns a timeout into a failure that shows the last label seen.
     */
    void waitForButton(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !text.equals(buttonText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, buttonText());
    }

    /**
     * Sends a down, a move and an up at y = 50, 10 ms apart, all with the same down time; from
     * width − 10 to 10 is a leftward drag over almost the whole pager.
     */
    void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    /**
     * With no launcher installed the button offers the download. The long leftward swipe turns to
     * page 1, while the 10-pixel drag from 100 to 90 is too short to turn another page, so
     * currentPage stays 1; the indicator's currentPage and pageCount fields are read by
     * reflection.
     */
    @Test
    public void showsTheShippedThemeAndPagesThroughItsPreviews() {
        start();
        assertEquals("Blue Sky", ((TextView) activity.findViewById(R.id.app_theme_detail_title)).getText().toString());
        assertEquals("Author: Theme Studio", ((TextView) activity.findViewById(R.id.app_theme_author)).getText().toString());
        assertEquals("Updated: 2026-12-01", ((TextView) activity.findViewById(R.id.app_theme_update_date)).getText().toString());
        View pages = activity.findViewById(R.id.app_theme_viewpager);
        assertEquals(3, ((android.view.ViewGroup) pages).getChildCount());
        assertEquals("Download launcher", buttonText());

        View indicator = activity.findViewById(R.id.app_theme_indicator);
        swipe(pages, pages.getWidth() - 10, 10);
        assertEquals(1, (int) ReflectionHelpers.getField(indicator, "currentPage"));
        assertEquals(3, (int) ReflectionHelpers.getField(indicator, "pageCount"));
        swipe(pages, 100, 90);
        assertEquals(1, (int) ReflectionHelpers.getField(indicator, "currentPage"));
    }

    /**
     * The label follows each broadcast: only a foreign home screen gives Not supported, version 4
     * of com.tencent.qlauncher asks for an update and version 5 is enough to apply, so the version
     * the theme needs is above 4 and at most 5.
     */
    @Test
    public void buttonFollowsTheInstalledLaunchersAsPackagesChange() {
        start();
        assertEquals("Download launcher", buttonText());
        installLauncher("org.other.home", 1, "org.other.home.Home");
        packageAdded("org.other.home");
        assertEquals("Not supported", buttonText());
        installLauncher("com.tencent.qlauncher", 4, "com.tencent.qlauncher.Launcher");
        packageAdded("com.tencent.qlauncher");
        assertEquals("Update launcher", buttonText());
        installLauncher("com.tencent.qlauncher", 5, "com.tencent.qlauncher.Launcher");
        packageAdded("com.tencent.qlauncher");
        assertEquals("Apply", buttonText());
    }

    /**
     * Two home screens are installed but only com.tencent.qlauncher counts, so the click starts it
     * directly with no chooser, passing theme_type 1 and this app's package name, and the detail
     * activity finishes.
     */
    @Test
    public void clickAppliesTheThemeThroughTheOnlySupportedLauncher() throws Exception {
        installLauncher("org.other.home", 1, "org.other.home.Home");
        installLauncher("com.tencent.qlauncher", 9, "com.tencent.qlauncher.Launcher");
        start();
        clickApply();
        Intent started = waitForStartedActivity();
        assertEquals(new ComponentName("com.tencent.qlauncher", "com.tencent.qlauncher.Launcher"), started.getComponent());
        assertEquals(1, started.getIntExtra("theme_type", -1));
        assertEquals(app.getPackageName(), started.getStringExtra("theme_package"));
        assertTrue(activity.isFinishing());
    }

    /**
     * With two HOME activities in the supported package the chooser lists exactly those two,
     * leaving out the other launcher, and picking the second entry starts Launcher2.
     */
    @Test
    public void clickOffersAChooserOfTheSupportedLaunchersOnly() throws Exception {
        installLauncher("org.other.home", 1, "org.other.home.Home");
        installLauncher("com.tencent.qlauncher", 9, "com.tencent.qlauncher.Launcher", "com.tencent.qlauncher.Launcher2");
        start();
        clickApply();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(chooser).getItems().length);
        shadowOf(chooser).clickOnItem(1);
        assertEquals("com.tencent.qlauncher.Launcher2", waitForStartedActivity().getComponent().getClassName());
    }

    /**
     * Holding the download gives a fixed moment to check that the label reads the downloading text
     * and that a second click only repeats it as a toast. The test expects a pullAppUrl request
     * and then GET /0.apk, with the file saved as com.tencent.qlauncher.apk in the download dir
     * before the installer opens with the package-archive type, leaving the label at Install
     * launcher.
     */
    @Test
    public void clickWithoutLauncherDownloadsItAndOpensTheInstaller() throws Exception {
        CountDownLatch resume = new CountDownLatch(1);
        // the first download task holds at its first chunk until the button has been checked
        QRomDownloadManager.getInstance(app).addTaskObserver(1, data -> {
            try {
                // Only state 2 waits, for up to ten seconds; every other state passes a zero
                // timeout and returns at once, and after the latch is counted down later chunks
                // pass straight through as well.
                resume.await(data.getState() == 2 ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, so the download thread can still
                // see it.
                Thread.currentThread().interrupt();
            }
        });
        start();
        clickApply();
        String downloading = app.getString(R.string.app_theme_downloading);
        waitForButton(downloading);
        clickApply();
        // A second click while downloading starts nothing new and shows the downloading text as a
        // toast.
        assertEquals(downloading, ShadowToast.getTextOfLatestToast());
        resume.countDown();
        Intent installer = waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(FileUtil.getDownloadDir(), "com.tencent.qlauncher.apk");
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
        assertArrayEquals("launcher package".getBytes(), Files.readAllBytes(apk.toPath()));
        assertTrue(server.requests.contains("POST http://wup.example:8080 pullAppUrl"));
        assertTrue(server.requests.contains("GET /0.apk"));
        assertEquals("Install launcher", buttonText());
    }

    /**
     * Mode 1 makes the theme itself a download: its URL points at 1.apk on the server and its MD5
     * comes from THEME_FILE. The first click downloads it until the label reads Install theme, and
     * the second opens the installer for the app's package name plus .apk in the download dir.
     */
    @Test
    public void themeInModeOneIsDownloadedThenInstalled() throws Exception {
        start();
        ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
        theme.themeMode = 1;
        theme.downloadUrl = "http://" + server.getAddress() + "/1.apk";
        theme.md5 = ByteUtil.toHex(MessageDigest.getInstance("MD5").digest(THEME_FILE));
        clickApply();
        waitForButton("Install theme");
        clickApply();
        Intent installer = waitForStartedActivity();
        assertEquals(new File(FileUtil.getDownloadDir(), app.getPackageName() + ".apk").getAbsolutePath(),
                installer.getData().getPath());
    }

    /**
     * Mode 2 is a theme no installed launcher can apply: the click shows the toast and nothing is
     * started.
     */
    @Test
    public void unsupportedThemeOnlyShowsTheToast() {
        start();
        ThemeManager.getInstance().getCurrentTheme().themeMode = 2;
        clickApply();
        assertEquals("No installed launcher supports this theme", ShadowToast.getTextOfLatestToast());
        if (shadowOf(app).getNextStartedActivity() != null) {
            fail("nothing may start for an unsupported theme");
        }
    }
}
