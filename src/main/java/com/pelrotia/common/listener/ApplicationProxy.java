package com.pelrotia.common.listener;

import com.pelrotia.common.network.NetworkManager;

/** What an Application gives its screens: the one NetworkManager. */
public interface ApplicationProxy {
    NetworkManager getNetworkManager();
}
