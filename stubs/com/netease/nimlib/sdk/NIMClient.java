// Stand-in for the IM SDK's NIMClient, which no registry serves: hands out one in-memory message
// service (no network) that keeps the receive observers and counts what arrives as unread.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NIMClient {

    private static final Service sService = new Service();

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(sService);
    }

    public static class Service implements MsgService, MsgServiceObserve {

        private final Set<Observer<List<IMMessage>>> mObservers = new LinkedHashSet<>();
        private int mUnread;

        @Override
        public int getTotalUnreadCount() {
            return mUnread;
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            if (register) {
                mObservers.add(observer);
            } else {
                mObservers.remove(observer);
            }
        }

        /**
         * Where the network would hand over incoming messages: they count as unread and go to
         * every registered observer.
         */
        public void receive(List<IMMessage> messages) {
            mUnread += messages.size();
            for (Observer<List<IMMessage>> observer : new ArrayList<>(mObservers)) {
                observer.onEvent(messages);
            }
        }
    }
}
