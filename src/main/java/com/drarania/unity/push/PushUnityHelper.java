/*
 * Static bridge between the push SDK, the Unity player and analytics. It sets the SDK's luid and
 * push switch, sends messages to a Unity object, reports events to Firebase Analytics through
 * reflection, and logs. The _isDebug flag, set by setDebug, gates i and the event dump in
 * logEvent, while e always logs.
 */
package com.drarania.unity.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.minovex.push.PushSdk;
import com.minovex.push.data.DataManager;
import com.unity3d.player.UnityPlayer;

import java.util.Set;

public class PushUnityHelper {
    private static String LogHeader = "Push-Unity";

    private static Boolean _isDebug       = false;

    public static void initLuid(String luid){
        PushSdk.setLuid(luid);
    }
    public static void enablePush(boolean flag) {
        PushSdk.enablePush(flag);
    }

    public static boolean isPushEnabled() {
        return DataManager.getInstance(  ).isEnablePush( );
    }


    public static void  SendUnityMessage(String message){
        if(message==null){
            message="";
        }
        // Calls method ReceiveAndroid on the Unity object named PushUnityObject; the null check
        // above ensures the string passed is never null.
        UnityPlayer.UnitySendMessage( "PushUnityObject", "ReceiveAndroid",message);
    }

    public static void setDebug(boolean isDebug){
        _isDebug=isDebug;
    }

    public static void i(String message){
        if(!_isDebug){
            return;
        }
        Log.i(LogHeader,message);
    }

    public static void e(String message){
        Log.e(LogHeader,message);
    }

    public static void sendEvent(Context context, String event, Bundle bundle ) {

        // The event is dumped to the debug log before Firebase is tried, so it appears even when
        // the analytics call fails.
        logEvent(event,bundle);

        try {

            // Reflection lets this run when Firebase Analytics is not on the classpath: the
            // ClassNotFoundException, like any other failure, is caught and printed, and the event
            // is not sent.
            Object firebaseInstance = Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
                                           .getMethod("getInstance", Context.class)
                                           .invoke(null, context);

            Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
                 .getMethod("logEvent", String.class, Bundle.class)
                 .invoke(firebaseInstance, event, bundle);
            PushUnityHelper.i("send analytics event successfully");
        } catch (Exception e) {
            e.printStackTrace( );
        }
    }

    private static void  logEvent(String event,Bundle bundle){
        if(!_isDebug){
            return;
        }
        Set<String> keySet = bundle.keySet();
        StringBuilder sb=new StringBuilder(  );
        // An empty bundle leaves sb empty, so only the event name and a trailing space are logged.
        if(keySet.size()>0){
            sb.append("[");
            for (String key:keySet ) {
                Object value=bundle.get(key);
                sb.append(key);
                sb.append(":");
                sb.append(value);
                sb.append(",");
            }
            // Drops the trailing comma, so keys a=1 and b=2 become [a:1,b:2].
            sb.deleteCharAt(sb.length()-1);
            sb.append("]");
        }
        PushUnityHelper.i("eventName:" + event + " " + sb.toString( ));
    }
}
