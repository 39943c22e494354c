package vn.galnodex.interactive.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Closes the game socket when the app is swiped away from the recent apps. */
public class OnClearFromRecentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SocketMangager.Companion.getInstance().close(null);
        stopSelf();
    }
}
