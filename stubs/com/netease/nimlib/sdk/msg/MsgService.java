// Stand-in for the IM SDK's MsgService, which no registry serves (NIMClient.Service implements it).
package com.netease.nimlib.sdk.msg;

public interface MsgService {
    int getTotalUnreadCount();
}
