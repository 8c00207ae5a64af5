/*
 * Connects to the chat room's path under the API base URL as soon as it is constructed, using a
 * fresh OkHttpClient. disconnect sends close code 1000, a normal closure.
 */
package com.calteto.syrifen_kernel.utils;

import com.calteto.syrifen_kernel.rest.ApiManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The WebSocket of a station's chat room, opened on creation.
 */
public class ChatSocketHelper {

    private final WebSocket webSocket;

    public ChatSocketHelper(String roomId) {
        // For example, roomId r1 gives the base URL followed by chat/r1.
        Request request = new Request.Builder().url(ApiManager.baseUrl() + "chat/" + roomId).build();
        webSocket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
        });
    }

    public void disconnect() {
        webSocket.close(1000, null);
    }
}
