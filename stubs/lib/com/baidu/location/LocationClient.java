package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's location client (a device, not available here). While started, each
 * requestLocation() answers, later on the main thread as the SDK does, with the city of the setting
 * "location.city" (a JVM system property); with no setting the fix carries no city.
 */
public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                BDLocation location = new BDLocation(System.getProperty("location.city"));
                for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(location);
            }
        });
    }
}
