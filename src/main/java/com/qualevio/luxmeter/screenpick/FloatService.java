/*
 * Runs the floating lux meter as a service. onCreate marks it started, posts a foreground
 * notification on API 26 and later, and sets up the window manager, inflater and a sensor manager
 * whose readings arrive in refreshData. Each start command removes the existing overlays and
 * creates a fresh control overlay; a PathBean is added only while Myapp.mMediaProjection is set.
 * Repeated starts therefore replace the overlays rather than add more. The close button calls back
 * into stopSelfService, and onDestroy removes the overlays, stops and clears the shared media
 * projection, unregisters the sensor and resets isStart.
 */
package com.qualevio.luxmeter.screenpick;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.manager.LuxmeterManager;
import com.qualevio.luxmeter.ui.LuxMainActivity;

public class FloatService extends Service implements ControlBean.ControlCallback, LuxmeterManager.SersorCallback {
    /**
     * True from onCreate until onDestroy; static, so other code can check whether the service is
     * alive.
     */
    public static boolean isStart = false;
    private WindowManager manager;
    private LayoutInflater inflater;
    private ControlBean optBean;
    private PathBean pathBean;
    public static final String LIST_KEY = "list_key";
    public static final String FILENAME_KEY = "filename_key";
    public LuxmeterManager luxmeterManager;

    private final String NOTIFICATION_CHANNEL_ID = "com.tencent.trtc.apiexample.MediaService";
    private final String NOTIFICATION_CHANNEL_NAME = "com.tencent.trtc.apiexample.channel_name";
    private final String NOTIFICATION_CHANNEL_DESC = "com.tencent.trtc.apiexample.channel_desc";

    /**
     * Started-only service; returning null means clients cannot bind.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isStart = true;
        startNotification();
        manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        inflater = LayoutInflater.from(this);
        // The sensor manager gets this service as both context and callback, so readings flow into
        // refreshData.
        initSersor();
    }

    private void initSersor() {
        luxmeterManager = new LuxmeterManager(this,this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The old overlays are removed before new ones are built. pathBean is nulled so that none
        // is kept when no media projection exists.
        if(optBean != null){
            optBean.clearView();
        }
        if(pathBean != null){
            pathBean.removeView();
            pathBean = null;
        }
        // A PathBean is only created once a media projection has been granted and stored in Myapp.
        if(Myapp.mMediaProjection != null){
            pathBean = new PathBean(this,inflater,manager);
        }
        optBean = new ControlBean(this,inflater,manager,this);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only on API 26 and later does this create the channel and start in the foreground with id 1;
     * on older versions no notification is posted.
     */
    public void startNotification(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this,LuxMainActivity.class);
            PendingIntent pendingIntent;

            // Tapping the notification opens LuxMainActivity; request code 0 and no flags.
            pendingIntent = PendingIntent.getActivity(this,0,notificationIntent,0);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("桌面照度计已开启")
                            .setContentText("点击照度计可打开照度计设置界面")
                            .setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(NOTIFICATION_CHANNEL_DESC);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an existing id does not duplicate it, so every service
            // creation can repeat this.
            notificationManager.createNotificationChannel(channel);

            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(optBean != null){
            optBean.clearView();
        }
        if(pathBean != null){
            pathBean.removeView();
        }
        // The projection is held globally in Myapp, so clearing it here also keeps later starts
        // from creating a PathBean until a new one is granted.
        if(Myapp.mMediaProjection != null){
            Myapp.mMediaProjection.stop();
            Myapp.mMediaProjection = null;
        }
        if(luxmeterManager != null){
            luxmeterManager.unregister();
        }
        isStart = false;
    }

    @Override
    public void stopSelfService() {
        this.stopSelf();
    }

    @Override
    public void refreshData(float lux) {
        if(optBean != null){
            optBean.refreshLux(lux);
        }
    }

}
