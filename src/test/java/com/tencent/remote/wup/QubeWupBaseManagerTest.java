package com.tencent.remote.wup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OPT.AppUrl;
import OPT.PullAppUrlReq;
import OPT.PullAppUrlRsp;
import OPT.UserInfo;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.qq.a.a.WupPacket;
import com.tencent.remote.wup.task.LongLinkTask;
import com.tencent.remote.wup.task.WupCallback;
import com.tencent.remote.wup.task.WupRequest;
import com.tencent.remote.wup.util.WupFileUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import wupstub.StandInProxy;
import wupstub.WupStandInServer;

@RunWith(RobolectricTestRunner.class)
public class QubeWupBaseManagerTest {
    @ClassRule
    public static final StandInProxy proxy = new StandInProxy(new File("stubs/files"));
    WupStandInServer server;

    /** Every call the manager makes on its listener, as text. */
    final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    /**
     * Successes push the raw reply bytes so a test can decode them; errors and guid updates push
     * text, and guid 16 means a 16-byte guid.
     */
    final WupEventListener listener = new WupEventListener() {
        public void onWupSuccess(int modelType, int reqId, int operType, int retryCount, Object extra, String funcName, byte[] data) {
            events.add(data);
        }

        public void onWupError(int modelType, int reqId, int operType, int retryCount, Object extra, String funcName, int errorCode,
                String description) {
            events.add("error " + errorCode + " " + funcName);
        }

        public void onGuidUpdated(byte[] guid) {
            events.add("guid " + guid.length);
        }

        public UserInfo getUserInfo() {
            return new UserInfo();
        }
    };
    Application context;
    QubeWupBaseManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = proxy.server;
        server.requests.clear();
        // A fresh manager for each test; tearDown releases whichever one is current, which is the
        // second one in the guid test.
        manager = new QubeWupBaseManager(listener);
    }

    @After
    public void tearDown() {
        manager.release();
    }

    /**
     * Waits up to ten seconds and fails with a message instead of returning null.
     */
    Object nextEvent() throws InterruptedException {
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no call on the listener", event);
        return event;
    }

    /**
     * A pullAppUrl request asking for app types 0 and 1; the reply decoded in the IP-list test
     * carries only type 0.
     */
    static WupPacket pullAppUrlPacket() {
        WupPacket packet = new WupPacket("wup", "pullAppUrl");
        packet.put("stPullAppUrlReq", new PullAppUrlReq(new UserInfo(), new ArrayList(Arrays.asList(0, 1)), true));
        return packet;
    }

    void startWithGuid() throws InterruptedException {
        manager.start(context);
        // The first call on the listener after start must be the guid update.
        assertEquals("guid 16", nextEvent());
    }

    /**
     * Waits just over two seconds of real time before the broadcast, then idles the main looper so
     * the manager's receiver runs before this returns.
     */
    void sendConnectivityChange() throws InterruptedException {
        Thread.sleep(2100);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One login fetches the guid. release writes it to the cache file and unregisters every
     * receiver; a second manager then holds the same guid 300 ms after start with no new request
     * and no listener call, so it was read back from the cache.
     */
    @Test
    public void startFetchesAndKeepsTheGuidAndReleasePersistsIt() throws Exception {
        startWithGuid();
        assertEquals(Arrays.asList("POST http://wup.example:8080 login"), server.requests);
        String guid = manager.getGuid();
        assertTrue(WupInfoStore.isGuidValid(guid));

        manager.release();
        assertTrue(WupFileUtil.getCacheFile(context).exists());
        assertTrue(shadowOf(context).getRegisteredReceivers().isEmpty());

        manager = new QubeWupBaseManager(listener);
        manager.start(context);
        Thread.sleep(300);
        assertEquals(guid, manager.getGuid());
        assertEquals(1, server.requests.size());
        assertTrue(events.isEmpty());
    }

    /**
     * The change fetches the IP list, detected through the stored fetch time, and the later
     * pullAppUrl goes straight to the server's address, logged as POST / rather than through
     * wup.example. Its reply names 0.apk on this server for app type 0.
     */
    @Test
    public void connectivityChangeFetchesTheIpListThatLaterRequestsUse() throws Exception {
        startWithGuid();
        sendConnectivityChange();
        for (int i = 0; i < 100 && WifiInfoStore.getLastIpTime(context) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("POST http://wup.example:8080 getIPList", server.requests.get(1));

        assertTrue(manager.requestWup(0, 1, pullAppUrlPacket()) > 100);
        PullAppUrlRsp rsp = (PullAppUrlRsp) WupPacketBuilder.decode((byte[]) nextEvent(), "stPullAppUrlRsp");
        assertEquals("POST / pullAppUrl", server.requests.get(2));
        assertEquals(1, rsp.appUrls.size());
        AppUrl launcher = (AppUrl) rsp.appUrls.get(0);
        assertEquals(0, launcher.appType);
        assertEquals("http://" + server.getAddress() + "/0.apk", launcher.url);

        // within 30 minutes of the stored list, a further change reuses it
        sendConnectivityChange();
        Thread.sleep(300);
        assertEquals(3, server.requests.size());
    }

    /**
     * Each turn moves Robolectric's clock 500 ms and polls for 50 ms, so up to 50 s of clock can
     * pass; with no reply the manager reports error -4 with the function name. A null packet is
     * then refused with a negative id, where a sent request gets one above 100.
     */
    @Test
    public void unansweredRequestReportsTimeout() throws Exception {
        startWithGuid();
        int reqId = manager.requestWup(0, 1, new WupPacket("wup", "neverAnswered"));
        assertTrue(reqId > 100);
        Object event = null;
        for (int i = 0; i < 100 && event == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            event = events.poll(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("error -4 neverAnswered", event);
        assertTrue(manager.requestWup(0, 1, null) < 0);
    }

    /**
     * The task sends its queued requests one after the other, each reported as start then reply;
     * neither request sets a model type, so start 7 shows both took it from defaults, and the URL
     * in defaults sends them straight to the server, logged as POST /. The task is released before
     * the asserts so it stops even when they fail.
     */
    @Test
    public void longLinkTaskDrainsQueuedRequestsToItsCallback() throws Exception {
        final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
        WupCallback callback = new WupCallback() {
            public void onRequestStart(boolean isForceClose, WupRequest request) {
                calls.add("start " + request.modelType);
            }

            public void onRequestError(boolean isForceClose, WupRequest request, int errType, String description) {
                calls.add("error " + errType);
            }

            public void onRequestSuccess(boolean isForceClose, WupRequest request, byte[] packet) {
                calls.add("reply " + WupPacket.decode(packet).getFuncName());
            }
        };
        WupRequest defaults = new WupRequest();
        defaults.url = "http://" + server.getAddress();
        defaults.modelType = 7;
        LongLinkTask task = new LongLinkTask(context, defaults, callback);
        WupRequest login = new WupRequest();
        login.data = WupPacketBuilder.buildGuidReq(new UserInfo()).encode();
        task.addRequest(login);
        WupRequest pull = new WupRequest();
        pull.data = pullAppUrlPacket().encode();
        task.addRequest(pull);
        task.start();

        List<String> seen = new ArrayList<String>();
        // Up to 100 turns of 200 ms on the clock with 50 ms polls, stopping once four calls have
        // been seen.
        for (int i = 0; i < 100 && seen.size() < 4; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            String call = calls.poll(50, TimeUnit.MILLISECONDS);
            if (call != null) {
                seen.add(call);
            }
        }
        task.release();
        assertEquals(Arrays.asList("start 7", "reply login", "start 7", "reply pullAppUrl"), seen);
        assertEquals(Arrays.asList("POST / login", "POST / pullAppUrl"), server.requests);
    }
}
