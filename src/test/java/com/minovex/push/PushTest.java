/*
 * Exercises the push SDK under Robolectric: init from manifest metadata at app start, signed token
 * registration against a local HermesServer, the persisted enable flag, notifications posted for
 * background messages, forwarding to Unity while an activity is in front, click and delete
 * intents, and event reporting. Results are read from ShadowLog messages, from DataManager's saved
 * state, from the NotificationManager's active notifications and from UnityPlayer.sentMessages.
 * Registration and notification posting finish asynchronously, so checks go through await, which
 * polls for up to 10 seconds. The server address reaches the SDK through the hermes.host system
 * property, which tearDown clears along with stopping the server.
 */
package com.minovex.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.dalriren.unity.delegate.DelegateApplication;
import com.dalriren.unity.delegate.unity.DelegateActivity;
import com.drarania.unity.push.PushUnityHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.minovex.hermes.HermesServer;
import com.minovex.push.data.DataManager;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.notification.MinovexNotification;
import com.minovex.push.receive.MinovexPushClickReceive;
import com.minovex.push.service.MinovexPushService;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private HermesServer server;

    @Before
    public void setUp() {
        // Several tests cast this to DelegateApplication and call onCreate again to run app start
        // a second time.
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's provider at app start; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(HmsContentProvider.class);
        // sentMessages is a static list, so it is emptied to keep counts per test.
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() {
        // Cleared so a later test without a server does not reach a host that was stopped here.
        System.clearProperty("hermes.host");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initAtAppStartFromManifestMetaData() {
        // No init call is made: the SDK must already be initialised by app start with the manifest
        // values, including the secret "demo-secret".
        assertTrue(PushSdk.isInit());
        assertTrue(PushSdk.isDebug());
        assertEquals("demo-secret", DataManager.getInstance().getRequestData().getSecret());
        assertTrue(logged("init push sdk successfully"));
    }

    @Test
    public void initWithMetaDataMissingIsCaughtAndLogged() throws Exception {
        // Removes only the secret from the app's metadata and reruns app start; the test passes
        // only if onCreate returns normally and logs the failure instead.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.drarania.unity.push.SECRET");
        ((DelegateApplication) app).onCreate();
        assertTrue(logged("init push sdk failed ... production id, api key and secret are required"));
    }

    @Test
    public void newTokenRegistersSignedWithTheServer() throws Exception {
        // The server's secret matches the manifest's, so the signed request is accepted.
        startServer("demo-secret");
        PushUnityHelper.initLuid("luid-1");
        pushService().onNewToken("token-1");
        await(this::registered);
        // The server keeps accepted registrations as luid to token.
        assertEquals("token-1", server.tokens.get("luid-1"));
    }

    @Test
    public void wrongSecretIsRejectedAndNothingSaved() throws Exception {
        // A server with another secret rejects the signature; the test waits for the failure log
        // before checking that nothing was marked saved or stored.
        startServer("other-secret");
        PushUnityHelper.initLuid("luid-1");
        pushService().onNewToken("token-1");
        await(() -> logged("token register fail"));
        assertFalse(registered());
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void luidAfterTokenSendsTheRegistration() throws Exception {
        startServer("demo-secret");
        // With no luid yet, the token request fails and logs that; setting the luid afterwards
        // must send the stored token without a new onNewToken.
        pushService().onNewToken("token-2");
        assertTrue(logged("request fail not set luid"));
        PushUnityHelper.initLuid("luid-2");
        await(this::registered);
        assertEquals("token-2", server.tokens.get("luid-2"));
    }

    @Test
    public void disablingClearsTheSignAndBlocksRegistrationEnablingRegistersAgain() throws Exception {
        startServer("demo-secret");
        PushUnityHelper.initLuid("luid-3");
        pushService().onNewToken("token-3");
        await(this::registered);

        // Disabling must clear the saved registration and make later tokens skip the request;
        // enabling again must register the latest token ("token-4") under the same luid.
        PushUnityHelper.enablePush(false);
        assertFalse(PushUnityHelper.isPushEnabled());
        assertFalse(registered());
        pushService().onNewToken("token-4");
        assertTrue(logged("push is disable, skip request"));

        PushUnityHelper.enablePush(true);
        assertTrue(PushUnityHelper.isPushEnabled());
        await(this::registered);
        assertEquals("token-4", server.tokens.get("luid-3"));
    }

    @Test
    public void registrationAndEnableFlagAreKeptAcrossRestarts() throws Exception {
        startServer("demo-secret");
        PushUnityHelper.initLuid("luid-4");
        pushService().onNewToken("token-5");
        await(this::registered);
        ((DelegateApplication) app).onCreate();
        assertEquals("token-5", DataManager.getInstance().getRequestData().getToken());
        assertTrue(registered());
        assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("request remote, request data")).count());
        // The disabled flag must also survive a restart.
        PushUnityHelper.enablePush(false);
        ((DelegateApplication) app).onCreate();
        assertFalse(PushUnityHelper.isPushEnabled());
    }

    @Test
    public void backgroundMessagePostsStyledNotificationWithClickAndDeleteIntents() throws Exception {
        // Port 0 gives a free loopback port; the server answers every request with an 8x8 PNG,
        // used for both image fields.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/img.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/img.png";
        Map<String, String> data = message("m5");
        // With hms_style "4" and both image URLs set, the test expects a big picture and a large
        // icon on the notification.
        data.put("hms_style", "4");
        data.put("hms_image_url", url);
        data.put("hms_big_image_url", url);
        Notification n = postInBackground(data);
        // Safe to stop only after postInBackground returned, since the notification is posted
        // after the images are fetched.
        images.stop(0);

        assertEquals("minovex_push_channel", n.getChannelId());
        assertNotNull(notificationManager().getNotificationChannel("minovex_push_channel"));
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(n.getLargeIcon());
        // getSavedIntent gives the Intent that the PendingIntent wraps.
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MinovexPushClickReceive.class.getName(), click.getComponent().getClassName());
        // The click intent targets the click receiver and carries the NotificationBean under
        // MINOVEX_PUSH_DATA_KEY, while the delete intent carries hms_id as a plain string, which
        // posted() relies on to find notifications.
        assertEquals("m5", ((NotificationBean) click.getParcelableExtra(MinovexNotification.MINOVEX_PUSH_DATA_KEY)).getHmsId());
        assertEquals("m5", shadowOf(n.deleteIntent).getSavedIntent().getStringExtra("hms_id"));
        // from Android 12 on, a PendingIntent must say whether it is mutable
        assertTrue(shadowOf(n.contentIntent).isImmutable() && shadowOf(n.deleteIntent).isImmutable());
    }

    @Test
    public void otherStylesFailedImagesCommandsAndNoPermission() throws Exception {
        Map<String, String> bigText = message("m12");
        bigText.put("hms_style", "2");
        Map<String, String> badImage = message("m13");
        badImage.put("hms_style", "3");
        int closedPort;
        // The socket is bound and closed at once, leaving a loopback port with no listener, so the
        // image download fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        badImage.put("hms_image_url", "http://127.0.0.1:" + closedPort + "/none.png");
        Map<String, String> command = message("m14");
        command.put("hms_msg_type", "command");
        // m14 and m12 are not awaited themselves; they are checked only after m13 has been
        // awaited.
        pushService().onMessageReceived(new RemoteMessage(command));
        pushService().onMessageReceived(new RemoteMessage(bigText));
        // A failed image download must still post the notification, just without a large icon.
        assertNull(postInBackground(badImage).getLargeIcon());
        // hms_style "2" must put the content into the big-text style.
        assertEquals("Content", posted("m12").extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // A message of type "command" must not reach the tray.
        assertNull(posted("m14"));
        // With notifications disabled, the message must be skipped with a log that still names its
        // hms_id.
        shadowOf(notificationManager()).setNotificationsEnabled(false);
        pushService().onMessageReceived(new RemoteMessage(message("m15")));
        assertTrue(logged("no permissions, skip"));
        assertTrue(logged("hms_id:m15"));
    }

    @Test
    public void foregroundMessageGoesToUnityNotToTheTray() {
        // A set-up DelegateActivity puts the app in the foreground, so the message must go to
        // Unity instead of the tray.
        Robolectric.buildActivity(DelegateActivity.class).setup();
        Map<String, String> data = message("m6");
        data.put("gcm.notification.title", "Hi");
        pushService().onMessageReceived(new RemoteMessage(data));
        assertEquals(1, UnityPlayer.sentMessages.size());
        // The Unity message carries object "PushUnityObject", method "ReceiveAndroid" and the
        // hms_ext_msg text unchanged.
        assertArrayEquals(new String[]{"PushUnityObject", "ReceiveAndroid", "{\"gift\":1}"}, UnityPlayer.sentMessages.get(0));
        assertEquals(0, notificationManager().getActiveNotifications().length);
    }

    @Test
    public void clickStartsLauncherActivityWithTheBean() throws Exception {
        Notification n = postInBackground(message("m7"));
        // Sending the content intent runs the click receiver; idling the main looper lets it
        // finish and start the launcher activity with the bean.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DelegateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"gift\":1}", ((NotificationBean) started.getParcelableExtra(MinovexNotification.MINOVEX_PUSH_DATA_KEY)).getExtensionMsg());
        assertTrue(logged("eventName:push_click"));
    }

    @Test
    public void deleteIsLoggedWithItsHmsId() throws Exception {
        // The delete intent is handled by the SDK, which logs the hms_id it carries.
        postInBackground(message("m8")).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("notification delete hmsId:m8"));
    }

    @Test
    public void coldStartReportsWarmStartReportsOnlyWithHmsId() {
        ActivityController<DelegateActivity> activity = Robolectric.buildActivity(DelegateActivity.class).setup();
        // Creating the activity counts as a cold start and reports push_app_start once; a plain
        // pause and resume must not report again.
        assertEquals(1, events("push_app_start"));
        activity.pause().resume();
        assertEquals(1, events("push_app_start"));
        // as a notification click delivers it to the running singleTask activity
        NotificationBean clicked = new NotificationBean(new Intent().putExtra("hms_id", "m9"));
        // Resuming with a bean that carries an hms_id, as from a notification click, must report
        // push_app_start a second time.
        activity.pause().newIntent(new Intent().putExtra(MinovexNotification.MINOVEX_PUSH_DATA_KEY, clicked)).resume();
        assertEquals(2, events("push_app_start"));
        assertTrue(logged("hms_id:m9"));
    }

    @Test
    public void pushEventsAreSentThroughTheEventSink() throws Exception {
        postInBackground(message("m10"));
        // The trailing space and bracket match the log line of push_receive only, and the hms_id
        // must appear in some log.
        assertTrue(logged("eventName:push_receive [") && logged("hms_id:m10"));
        assertEquals(1, events("push_show"));
        // With push disabled, an incoming message must be reported as push_show_fail instead of
        // being shown.
        PushUnityHelper.enablePush(false);
        pushService().onMessageReceived(new RemoteMessage(message("m11")));
        await(() -> logged("eventName:push_show_fail"));
    }

    /**
     * Builds the minimal data map of a push message; hms_ext_msg is the text that Unity receives
     * and that the bean returns as its extension message.
     */
    private static Map<String, String> message(String hmsId) {
        Map<String, String> data = new HashMap<>();
        data.put("from", "sender");
        data.put("hms_id", hmsId);
        data.put("hms_title", "Title");
        data.put("hms_content", "Content");
        data.put("hms_ext_msg", "{\"gift\":1}");
        return data;
    }

    /**
     * Posts through a fresh service and waits until a notification with this hms_id is active;
     * with no activity set up, the app counts as in the background.
     */
    private Notification postInBackground(Map<String, String> data) throws Exception {
        pushService().onMessageReceived(new RemoteMessage(data));
        await(() -> posted(data.get("hms_id")) != null);
        return posted(data.get("hms_id"));
    }

    /**
     * Matches on the hms_id extra of each active notification's delete intent; null when none
     * matches yet.
     */
    private Notification posted(String hmsId) {
        for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
            if (hmsId.equals(shadowOf(posted.getNotification().deleteIntent).getSavedIntent().getStringExtra("hms_id"))) {
                return posted.getNotification();
            }
        }
        return null;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static long events(String name) {
        // Counts log lines that start with "eventName:", the name and a space, so "push_show" does
        // not also count "push_show_fail".
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("eventName:" + name + " ")).count();
    }

    private void startServer(String secret) throws Exception {
        // Kept in the field so tearDown can stop it; the SDK finds it through the hermes.host
        // property.
        server = new HermesServer(secret);
        System.setProperty("hermes.host", server.host());
    }

    private boolean registered() {
        // True when DataManager holds the current request data as already sent and saved.
        return DataManager.getInstance().isSaved(DataManager.getInstance().getRequestData());
    }

    private static MinovexPushService pushService() {
        // A new created service per call, as the system would make for each delivery.
        return Robolectric.buildService(MinovexPushService.class).create().get();
    }

    private static boolean logged(String part) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(part));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 seconds in all; the final assertion re-checks, so
        // a timeout fails the test rather than returning quietly.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
