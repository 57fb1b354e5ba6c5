package com.pelrotia.recruit;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.NetworkManager;

/** The app: holds the one NetworkManager and sets up the image loader. */
public class PersonalApplication extends Application implements ApplicationProxy {
    private NetworkManager networkManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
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
