package com.minovex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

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

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private HermesServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's provider at app start; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(HmsContentProvider.class);
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("hermes.host");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initAtAppStartFromManifestMetaData() {
        assertTrue(PushSdk.isInit());
        assertTrue(PushSdk.isDebug());
        assertEquals("demo-secret", DataManager.getInstance().getRequestData().getSecret());
        assertTrue(logged("init push sdk successfully"));
    }

    @Test
    public void initWithMetaDataMissingIsCaughtAndLogged() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.drarania.unity.push.SECRET");
        ((DelegateApplication) app).onCreate();
        assertTrue(logged("init push sdk failed ... production id, api key and secret are required"));
    }

    private static boolean logged(String part) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(part));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
