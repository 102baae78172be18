/*
 * Listener for connectivity changes, which NetStateChangeReceiver calls on the main thread with
 * either a loss or a new connection and its NetworkType.
 */
package com.valronor.universal.receiver;

import com.valronor.universal.model.NetworkType;

/**
 * 网络状态变化监听
 */
public interface NetStateChangeObserver {

    void onNetDisconnected();

    void onNetConnected(NetworkType networkType);
}
