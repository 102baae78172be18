// Stand-in for OkGo (com.lzy.okgo, 3.x API): the cache modes; the app only uses NO_CACHE.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
