package com.valronor.universal.model;

/**
 * 网络类型, as NetworkUtil reports it. Callers compare name() with "NETWORK_WIFI".
 */
public enum NetworkType {
    /**
     * Callers compare name() with strings, so renaming a constant, NETWORK_WIFI especially, breaks
     * them without a compile error.
     */
    NETWORK_ETHERNET,
    NETWORK_WIFI,
    NETWORK_5G,
    NETWORK_4G,
    NETWORK_3G,
    NETWORK_2G,
    NETWORK_UNKNOWN,
    NETWORK_NO
}
