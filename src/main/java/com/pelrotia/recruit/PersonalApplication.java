package com.pelrotia.recruit;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.recruit.receive.CreatedResumeReceive;

/** The app: holds the one NetworkManager, sets up the image loader and registers the résumé receiver. */
public class PersonalApplication extends Application implements ApplicationProxy {
    private NetworkManager networkManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The résumé screens' implicit broadcasts reach no manifest receiver since Android 8: the
        // receiver is registered here, for this app's own broadcasts only.
        IntentFilter filter = new IntentFilter(CreatedResumeReceive.CREATED_RESUME);
        filter.addAction(CreatedResumeReceive.CREATED_VIDEO_RESUME);
        filter.addAction(CreatedResumeReceive.CREATED_RESUME_CLEAR_ALL_CACHE);
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(new CreatedResumeReceive(), filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(new CreatedResumeReceive(), filter);
    }

    @Override
    public synchronized NetworkManager getNetworkManager() {
        if (networkManager == null) networkManager = new NetworkManager(this);
        return networkManager;
    }

    /** At logout: the next account's requests go through a new NetworkManager. */
    public synchronized void clear() {
        networkManager = null;
    }
}
