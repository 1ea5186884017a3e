/*
 * Initializes the push SDK when the application is created, reading its settings from the app's
 * manifest meta-data. Setup runs only in the main process, found by comparing the package name
 * with the current process name obtained through ActivityManager. The SDK is wired so that
 * foreground notifications go to Unity and SDK events go to PushUnityHelper.sendEvent. The other
 * application callbacks do nothing.
 */
package com.drarania.unity.push;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalriren.unity.delegate.IAppDelegate;
import com.minovex.push.PushSdk;
import com.minovex.push.analyze.IEventSend;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.notification.DefaultNotificationClickImpl;
import com.minovex.push.notification.IForegroundReceive;
import com.minovex.push.notification.MinovexNotification;

import java.util.List;

/**
 * Push自定义初始化类。
 */
public class PushAppDelegate implements IAppDelegate {


    @Override
    public void onTerminate(Application application) {
    }

    @Override
    public void onAttachBaseContext(Context context) {
    }

    @Override
    public void onCreate(final Application application) {

        // Other processes of the app, whose names differ from the package name, return here and
        // never initialize the SDK.
        if (!isMainProcess(application.getApplicationContext( ))) {
            return;
        }
       try {

           ApplicationInfo applicationInfo       = application.getPackageManager( ).getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
           // Bundle.getBoolean yields false when the DEBUG key is absent; setDebug runs first so
           // the following i calls print only in debug mode.
           Boolean         isDebug               = applicationInfo.metaData.getBoolean("com.drarania.unity.push.DEBUG");
           PushUnityHelper .setDebug(isDebug);
           PushUnityHelper . i("init push sdk begin...");
           // Product id, API key and secret are read with getString, so any absent key passes null
           // to the builder.
           PushSdk.InitParameter initParameter = PushSdk.InitParameter.create(application.getApplicationContext( ))
                                                                                  .setDebug(isDebug)
                                                                                  .setProductionId(applicationInfo.metaData.getString("com.drarania.unity.push.PRODUCT_ID"))
                                                                                  .setApiKey(applicationInfo.metaData.getString("com.drarania.unity.push.API_KEY"))
                                                                                  .setSecret(applicationInfo.metaData.getString("com.drarania.unity.push.SECRET"))
                                                                                  .setForegroundReceive(new IForegroundReceive( ) {
                                                                                                  @Override
                                                                                                  public boolean onReceive(NotificationBean data) {
                                                                                                      // The notification's extension message goes to Unity
                                                                                                      // as is, and SendUnityMessage turns null into an
                                                                                                      // empty string; false is returned to the SDK.
                                                                                                      PushUnityHelper.SendUnityMessage(data.getExtensionMsg( ));
                                                                                                      return false;
                                                                                                  }
                                                                                              }
                                                                                             )
                                                                                  .setEventSend(new IEventSend( ) {
                                                                                                @Override
                                                                                                public void sendEvent(String event, Bundle bundle) {
                                                                                                    // Events are reported with the application's base
                                                                                                    // context, reached through the final application
                                                                                                    // parameter.
                                                                                                    PushUnityHelper.sendEvent(application.getBaseContext( ),event, bundle);
                                                                                                }
                                                                                            }
                                                                                           )
                                                                                  .setNotificationClickListener(new DefaultNotificationClickImpl( ))
                                                                                  .setNotification(new MinovexNotification(application))
                                                                 ;
           PushSdk.init(initParameter);
           PushUnityHelper . i("init push sdk successfully");
       }catch (Exception ex) {
           // Any exception thrown while reading meta-data or initializing ends up here; it is
           // logged through i, so it is printed only if debug was enabled before the failure.
           PushUnityHelper. i("init push sdk failed ... "+ex.getMessage());
       }
    }

    @Override
    public void onLowMemory(Application application) {
    }

    @Override
    public void onTrimMemory(Application application, int level) {
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
    }


    /**
     * 判断当前程序是否运行在主进程中
     *
     * @param context 程序上下文
     * @return true：在主进程中 false：在其他进程中
     */
    private boolean isMainProcess(Context context) {
        //获取当前程序包名
        String packageName = context.getPackageName();
        //获取当前进程名
        String processName = getCurrentProcessName(context);
        //当前主进程
        return packageName.equals(processName);
    }

    /**
     * 根据进程的pid获取当前进程名
     *
     * @param context 程序上下文
     * @return 进程名
     */
    private String getCurrentProcessName(Context context) {
        //获取当前进程标识符
        int    pid        = android.os.Process.myPid();
        // Stays empty when no running process matches this pid, which makes isMainProcess return
        // false.
        String packageName= "";
        //获取activity管理服务
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获取运行中的app进程
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();

        // When the list of running processes is null, returning the package name makes the process
        // count as the main one.
        if (appProcessList == null) {
            return context.getPackageName();
        }
        // Every entry is scanned with no early exit, so if several entries shared the pid, the
        // last match would win.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            //根据进程标识符获取进程名
            if (appProcess.pid == pid) {
                packageName = appProcess.processName;
            }
        }
        return packageName;
    }
}
