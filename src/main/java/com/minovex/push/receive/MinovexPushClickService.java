/*
 * Service that allows no binding: onBind returns null, and it overrides no other lifecycle method.
 */
package com.minovex.push.receive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MinovexPushClickService extends Service {
    public MinovexPushClickService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
