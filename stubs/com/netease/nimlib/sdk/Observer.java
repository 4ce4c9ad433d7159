// Stand-in for the IM SDK's Observer, which no registry serves: told of each event it was registered for.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
