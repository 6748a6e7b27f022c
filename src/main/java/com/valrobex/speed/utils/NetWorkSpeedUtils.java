package com.valrobex.speed.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Network speed utility class
 */
public class NetWorkSpeedUtils {
    private Context context;
    private Handler mHandler;

    public NetWorkSpeedUtils(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    private TimerTask task;
    private Timer timer;

    /**
     * executed every second
     */
    public void startShowNetSpeed() {
        // A new start first stops the timer of the one before, so only one keeps firing.
        stopShowNetSpeed();
        //speed of download
        task = new TimerTask() {
            @Override
            public void run() {
                showNetSpeed();
            }
        };
        // The baseline is taken before scheduling; each tick then moves it on to its own reading.
        lastTotalRxBytes = getTotalRxBytes();
        lastTimeStamp = System.currentTimeMillis();

        if (task != null) {
            timer = new Timer();
            try {
                timer.schedule(task, 1000, 1000); // Each second refresh
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopShowNetSpeed() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    /**
     * Get bytes received
     */
    private long getTotalRxBytes() {
        // Checks per-UID support but returns the device-wide received byte count. It returns 0
        // when per-UID stats are unsupported, so every reported speed is then 0.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes());
    }

    /**
     * Display network speed
     */
    private void showNetSpeed() {
        // Example: 1,024,000 bytes received in the 1,000 ms since the last tick gives 1,024,000 *
        // 1000 / 1000 = 1,024,000 bytes per second.
        long totalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // Bytes per second since the last tick
        long speed = ((totalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));
        lastTotalRxBytes = totalRxBytes;
        lastTimeStamp = nowTimeStamp;
        Message message = mHandler.obtainMessage();
        // Receivers must match what 100; obj holds the speed as a boxed Long.
        message.what = 100;
        message.obj = speed;
        mHandler.sendMessage(message);
    }

    public static String getNetType(long size){
        // size is bytes per second and s is whole KB per second; s up to 128 returns "1M".
        // Example: 1,500,000 gives s 1464, which falls in (1280, 1536] and returns "12M".
        long s =size/1024;
        if(s>10&&s>128){
            if(s<=256){
                return "2M";
            }else if(s>256 && s<=384){
                return "3M";
            }else if(s>384 && s<=512){
                return "4M";
            }else if(s>512 && s<=1280){
                return "10M";
            }else if(s>1280 && s<=1536){
                return "12M";
            }else if(s>1536 && s<=2560){
                return "20M";
            }else if(s>2560 && s<=3840){
                return "30M";
            }else if(s>3840 && s<=6400){
                return "50M";
            }else if(s>6400 && s<=12800){
                return "100M";
            }else if(s>12800 && s<=25600){
                return "200M";
            }else if(s>25600 && s<=38400){
                return "300M";
            }else if(s>38400 && s<=64000){
                return "500M";
            }else if(s>64000){
                return "1000M";
            }else {
                return "";
            }
        }else {
            return "1M";
        }
    }

}
