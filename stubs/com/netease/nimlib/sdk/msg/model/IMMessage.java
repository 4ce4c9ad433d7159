// Stand-in for the IM SDK's IMMessage, which no registry serves: the app only passes lists of them on.
package com.netease.nimlib.sdk.msg.model;

public interface IMMessage {
}
