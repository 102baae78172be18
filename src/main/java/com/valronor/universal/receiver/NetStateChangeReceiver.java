package com.valronor.universal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valronor.universal.model.NetworkType;
import com.valronor.universal.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 网络状态广播. One receiver is registered on the application context while any context has asked
 * for it, so each broadcast arrives once. Observers hear only a change between connected and not
 * connected; the sticky broadcast delivered on registration shows no change and is ignored.
 */
public class NetStateChangeReceiver extends BroadcastReceiver {

    private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();

    /**
     * The contexts that asked for the receiver. It stays registered while this set is non-empty.
     */
    private static final Set<Context> contexts = new HashSet<>();
    private static final List<NetStateChangeObserver> observers = new ArrayList<>();

    private static Context appContext;
    /**
     * The last known state, seeded at registration, so later broadcasts notify only on a real
     * change.
     */
    private static boolean connected;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkType type = NetworkUtil.getNetworkType(context);
        boolean nowConnected = type != NetworkType.NETWORK_NO;
        // Drops the sticky broadcast and any switch between two connected types. For example, wifi
        // to mobile notifies no one.
        if (nowConnected == connected) {
            return;
        }
        connected = nowConnected;
        // Iterates over a copy so an observer may unregister itself inside its callback.
        for (NetStateChangeObserver observer : new ArrayList<>(observers)) {
            if (nowConnected) {
                observer.onNetConnected(type);
            } else {
                observer.onNetDisconnected();
            }
        }
    }

    /**
     * Registering the same context again does nothing.
     */
    public static void registerReceiver(Context context) {
        if (contexts.add(context) && contexts.size() == 1) {
            // Registered on the application context, so it is not tied to the lifetime of the
            // first asking context.
            appContext = context.getApplicationContext();
            connected = NetworkUtil.getNetworkType(appContext) != NetworkType.NETWORK_NO;
            appContext.registerReceiver(INSTANCE, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void unRegisterReceiver(Context context) {
        if (contexts.remove(context) && contexts.isEmpty()) {
            // Only the last removal unregisters. An unknown context does nothing.
            appContext.unregisterReceiver(INSTANCE);
        }
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        // Null and duplicate observers are ignored, so each observer is called once per change.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unRegisterObserver(NetStateChangeObserver observer) {
        observers.remove(observer);
    }
}
