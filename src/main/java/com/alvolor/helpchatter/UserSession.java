/*
 * Sends chat traffic over a Socket.IO connection and routes its incoming events to listeners
 * supplied by the caller. Each outgoing payload carries bundleId, deviceId and userName from
 * setUserInfo, plus a hash from Utilities.signParams computed before any binary data is attached.
 * connect must run before setListeners, which registers on the socket connect created; disconnect
 * unregisters the listeners and drops the socket. Every emit except sendSocketInfo's is skipped
 * while connected is false. Attachments of 4096 bytes or more go out in rounds, each
 * acknowledgement asking for more triggering another signed emit, until a final reply reaches the
 * caller's Ack.
 */
package com.alvolor.helpchatter;

import lib.common.core.logging.SdkLogger;

import com.alvolor.helpchatter.listener.ProgressListener;
import com.alvolor.helpchatter.util.Utilities;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {
    /**
     * Custom event names; typingEvent serves both outgoing typing notices and the incoming typing
     * listener.
     */
    private final String socketInfoEvent = "socketInfo";
    private final String typingEvent = "typing";
    private final String backgroundStateEvent = "deviceBackgroundState";

    private Emitter.Listener connectListener;
    /**
     * Checked before emits; disconnect resets it to false.
     */
    public boolean connected = false;

    private static UserSession instance = null;
    /**
     * Static, so the typing throttle is shared by every instance; 0 means no typing notice has
     * been sent yet.
     */
    private static long lastTypingTime;
    private String serverUrl = "";
    private Socket socket;
    private String bundleId;
    private String userName;
    private String deviceId;

    /**
     * Kept so disconnect can pass these same listener objects to off.
     */
    private Emitter.Listener messageListener;
    private Emitter.Listener typingListener;
    private Emitter.Listener disconnectListener;
    private Emitter.Listener reconnectListener;

    /**
     * Field name of a chunked upload, taken from the upload's own fields, so uploads may overlap.
     */
    private static String binaryKeyFor(JSONObject param) {
        return "(video)".equals(param.optString("message")) ? "binaryVideo" : "binaryImage";
    }

    public static UserSession getInstance(){
        if(instance == null){
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Starts the next upload round. The previous round's binary field and hash are removed first,
     * so sendBinaryByProgress signs the fields without them and then attaches fresh data.
     */
    private void resendBinary(final JSONObject param,
                              final Attachment currentAttachment,
                              final ProgressListener progressListener,
                              final Ack ioCallback) {
        param.remove(binaryKeyFor(param));
        param.remove("hash");
        this.sendBinaryByProgress(param, currentAttachment, progressListener, ioCallback);
    }

    /**
     * Handles the server's reply to one upload round. A reply with receiveNext true schedules the
     * next round on the activity's UI thread; with no activity instance the upload stops there and
     * ioCallback is never called. Any other reply goes to ioCallback as the final result. Replies
     * that arrive after the socket is dropped or marked disconnected are ignored.
     */
    private void onBinaryAck(final JSONObject param,
                             final Attachment currentAttachment,
                             final ProgressListener progressListener,
                             final Ack ioCallback,
                             Object[] objects) {

        if (this.socket == null || !connected) {
            return;
        }

        JSONObject response = (JSONObject) objects[0];
        boolean hasReceiveNext = false;

        try {
            if (response.has("receiveNext")) {
                hasReceiveNext = response.getBoolean("receiveNext");
            }

            if (hasReceiveNext) {
                if (HelpchatterActivity.getActivityInstance() != null) {
                    HelpchatterActivity.getActivityInstance().runOnUiThread(() -> resendBinary(param, currentAttachment, progressListener, ioCallback));
                }
            } else {
                ioCallback.call(objects);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits one upload round: records the attachment's progressState, signs the fields, then adds
     * the bytes from readData under the key binaryKeyFor picks. A null read or a missing
     * connection ends the upload with nothing logged; other failures are logged. The listener
     * receives the percentage to one decimal in the default locale, e.g. progress 0.256 gives
     * 25.6%, plus a flag that is true only when progressState is 3.
     */
    private void sendBinaryByProgress(final JSONObject param,
                                      final Attachment attachment,
                                      final ProgressListener progressListener,
                                      final Ack ioCallback) {
        String error = "";
        try {
            if (this.socket == null || !connected) {
                return;
            }
            byte[] binary = attachment.readData();
            if (binary == null) {
                return;
            }

            param.put("progressState", attachment.progressState);
            param.put("hash", Utilities.getInstance().signParams(param));
            param.put(binaryKeyFor(param), binary);
            if (progressListener != null) {
                String progress = String.format(Locale.getDefault(), "%.1f%%", attachment.progress * 100.0F);
                progressListener.onProgress(progress, attachment.progressState == 3);
            }

            this.socket.emit("message",
                    new JSONObject[]{param},
                    (Ack) objects -> onBinaryAck(param, attachment, progressListener, ioCallback, objects));
        } catch (Exception e) {
            error = "sendBinaryDataByProgress emit error:" + e.getMessage();
            SdkLogger.error("Helpchatter", error);
            Utilities.getInstance().logError("SocketIoHelper", "sendBinaryDataByProgress emit error", e);
        }
    }

    /**
     * Sends a typing notice at most once per 2000 ms: after a send at 0, a call at 1500 is dropped
     * and one at 2100 goes out. The first call always sends.
     */
    public void sendTypingThrottled(){
        long nowTime = System.currentTimeMillis();
        long deltaTime = nowTime - lastTypingTime;
        if(lastTypingTime == 0 || deltaTime > 2000){
            lastTypingTime = System.currentTimeMillis();
            this.sendTyping();
        }
    }

    /**
     * Builds the photo payload, then either emits it whole for attachments under 4096 bytes or
     * hands it to the chunked path with the progress listener. A missing socket or connection is
     * only logged, and ioCallback is not called then. A JSON error while building is logged, but
     * sending still goes ahead with whatever fields were set.
     */
    public void sendImage(long sid, Attachment attachment, ProgressListener progressListener, Ack ioCallback){
        JSONObject param = new JSONObject();
        String error = "";

        try {
            param.put("sid", sid);
            param.put("bundleId", bundleId);
            param.put("deviceId", deviceId);
            param.put("userName", this.userName);
            param.put("message", "(photo)");
            param.put("imageType", attachment.type);

        } catch (JSONException e) {
            error = "sendImage error:" + e.getMessage();
            SdkLogger.error("Helpchatter", error);
            Utilities.getInstance().logError("SocketIoHelper", "sendImage error", e);
        }

        if (this.socket == null) {
            error = "sendImage error: socket=null";
        } else {
            if (!connected) {
                error = "sendImage error: isConnected=false";
            } else {
                // 4KByte
                if (attachment.size < 4096) {
                    try {
                        param.put("hash", Utilities.getInstance().signParams(param));
                        param.put("binaryImage", attachment.readData());
                        this.socket.emit("message", param, ioCallback);
                    } catch (Exception e) {
                        error = "sendImage emit error:" + e.getMessage();
                        SdkLogger.error("Helpchatter", error);
                        Utilities.getInstance().logError("SocketIoHelper", "sendImage emit error", e);
                    }
                } else {
                    // Big file, send by progress
                    this.sendBinaryByProgress(param, attachment, progressListener, ioCallback);
                }
                return;
            }
        }

        SdkLogger.error("Helpchatter", error);
        Utilities.getInstance().logInfo("SocketIoHelper", error);
    }

    /**
     * Sends a signed text message with ioCallback as the acknowledgement; while not connected
     * nothing is sent and ioCallback is not called.
     */
    public void sendMessage(long sid, String message, Ack ioCallback){
        JSONObject param = new JSONObject();
        try {
            param.put("sid", sid);
            param.put("bundleId", bundleId);
            param.put("deviceId", deviceId);
            param.put("userName", this.userName);
            param.put("message", message);
            param.put("hash", Utilities.getInstance().signParams(param));
        } catch (JSONException e) {
            String error = "sendMessage error:" + e.getMessage();
            SdkLogger.error("Helpchatter", error);
            Utilities.getInstance().logError("SocketIoHelper", "sendMessage error", e);
        }

        try {
            if (this.socket != null && connected) {
                this.socket.emit("message", param, ioCallback);
            }
        } catch (Exception e) {
            String error = "sendMessage emit error:" + e.getMessage();
            SdkLogger.error("Helpchatter", error);
            Utilities.getInstance().logError("SocketIoHelper", "sendMessage emit error", e);
        }
    }

    /**
     * Chooses the send path by message kind. An image without an attachment gets one rebuilt from
     * the message; a video gets no such fallback.
     */
    public void sendMessageEntry(final ChatMessage chatMessage,
                                 final ProgressListener progressListener,
                                 final Ack ioCallback) {
        if (chatMessage.isImage()) {
            Attachment attachment = chatMessage.getAttachment();
            if (attachment == null) {
                attachment = Attachment.fromMessage(chatMessage);
            }

            this.sendImage(chatMessage.getSid(), attachment, progressListener, ioCallback);
        } else if (chatMessage.isVideo()) {
            this.sendVideo(chatMessage.getSid(), chatMessage.getAttachment(), progressListener, ioCallback);
        } else {
            this.sendMessage(chatMessage.getSid(), chatMessage.getMessage(), ioCallback);
        }
    }

    /**
     * Creates a new websocket-only socket and connects it, retrying up to 30 times with 10 to 15
     * seconds between tries. The connect listener is registered before connect() so it receives
     * the first connection event, and it is kept for disconnect. An empty serverUrl falls back to
     * the default service address.
     */
    public void connect(Emitter.Listener connect){
        this.connectListener = connect;

        try {
            IO.Options options = new IO.Options();
            options.reconnection = true;
            options.reconnectionAttempts = 30;
            options.reconnectionDelay = 10000;
            options.reconnectionDelayMax = 15000;

            options.transports = new String[]{"websocket"};
            String url = serverUrl.isEmpty() ? "https://www.chat-service.example" : serverUrl;
            this.socket = IO.socket(url, options);
            this.socket.on("connect", connect);
            this.socket.connect();
        } catch (Exception e) {
            String error = "connect error:" + e.getMessage();
            SdkLogger.error("Helpchatter", error);
            Utilities.getInstance().logError("SocketIoHelper", "connect error", e);
        }
    }

    /**
     * Requires connect to have run first. With no socket, registration throws and the error is
     * caught and logged, while the listeners are still stored.
     */
    public void setListeners(Emitter.Listener message,
                             Emitter.Listener typing,
                             Emitter.Listener disconnect,
                             Emitter.Listener reconnect){
        this.messageListener = message;
        this.typingListener = typing;
        this.disconnectListener = disconnect;
        this.reconnectListener = reconnect;

        try {
            this.socket.on("message", message);
            this.socket.on(typingEvent, typing);
            this.socket.on("disconnect", disconnect);
            this.socket.on("reconnect", reconnect);
        } catch (Exception e) {
            String error = "setListener error:" + e.getMessage();
            SdkLogger.error("Helpchatter", error);
            Utilities.getInstance().logError("SocketIoHelper", "setListener error", e);
        }
    }

    public void setServerUrl(String url) {
        this.serverUrl = url;
    }

    /**
     * Also reads the device id from Helpchatter.getUDID, so later payloads carry it.
     */
    public void setUserInfo(String bundleId, String userName) {
        this.bundleId = bundleId;
        this.userName = userName;
        this.deviceId = Helpchatter.getUDID();
    }

    /**
     * Tells the server whether the app is in the background. It is sent without an acknowledgement
     * and skipped while not connected.
     */
    public void sendBackgroundState(boolean isBackground){
        JSONObject data = new JSONObject();
        try {
            data.put("bundleId", bundleId);
            data.put("deviceId", deviceId);
            data.put("userName", userName);
            data.put("isBackground", isBackground);
            data.put("hash", Utilities.getInstance().signParams(data));
        } catch (JSONException e) {
            String error = "sendBackgroundState error:" + e.getMessage();
            SdkLogger.error("Helpchatter", error);
            Utilities.getInstance().logError("SocketIoHelper", "sendBackgroundState error", e);
        }

        try {
            if (this.socket != null && connected) {
                this.socket.emit(backgroundStateEvent, data);
            }
        } catch (Exception e) {
            String error = "sendBackgroundState emit error:" + e.getMessage();
            SdkLogger.error("Helpchatter", error);
            Utilities.getInstance().logError("SocketIoHelper", "sendBackgroundState emit error", e);
        }
    }

    /**
     * Marks the session disconnected, unregisters the stored listeners and drops the socket, so a
     * later connect builds a new one. The disconnect listener is removed only after
     * socket.disconnect(), so it stays registered while the socket closes.
     */
    public void disconnect(){
        connected = false;
        if (this.socket != null) {
            this.socket.off("connect", this.connectListener);
            this.socket.off("message", this.messageListener);
            this.socket.off(typingEvent, this.typingListener);
            this.socket.off("reconnect", this.reconnectListener);
            this.socket.disconnect();
            this.socket.off("disconnect", this.disconnectListener);
            this.socket = null;
        }
    }

    /**
     * Same flow as sendImage, with video field names: attachment.type fills videoType, and on the
     * chunked path binaryKeyFor picks binaryVideo from the "(video)" message text.
     */
    public void sendVideo(long sid, Attachment attachment, ProgressListener progressListener, Ack ioCallback){
        JSONObject param = new JSONObject();

        String error = "";

        try {
            param.put("sid", sid);
            param.put("bundleId", bundleId);
            param.put("deviceId", deviceId);
            param.put("userName", this.userName);
            param.put("message", "(video)");
            param.put("videoType", attachment.type);

        } catch (JSONException e) {
            error = "sendVideo error:" + e.getMessage();
            SdkLogger.error("Helpchatter", error);
            Utilities.getInstance().logError("SocketIoHelper", "sendVideo error", e);
        }

        if (this.socket == null){
            error = "sendVideo error: socket=null";
        } else {
            if (!connected)
            {
                error = "sendVideo error: isConnected=false";
            } else {
                // 4KByte
                if (attachment.size < 4096) {
                    try {
                        param.put("hash", Utilities.getInstance().signParams(param));
                        param.put("binaryVideo", attachment.readData());
                        this.socket.emit("message", param, ioCallback);
                    } catch (Exception e) {
                        error = "sendVideo emit error:" + e.getMessage();
                        SdkLogger.error("Helpchatter", error);
                        Utilities.getInstance().logError("SocketIoHelper", "sendVideo emit error", e);
                    }
                } else {
                    this.sendBinaryByProgress(param, attachment, progressListener, ioCallback);
                }
                return;
            }
        }

        SdkLogger.error("Helpchatter", error);
        Utilities.getInstance().logInfo("SocketIoHelper", error);
    }

    /**
     * Changes only the name; bundleId and deviceId from setUserInfo stay as they are.
     */
    public void setUserName(String userName){
        this.userName = userName;
    }

    /**
     * Reports the user's identity and the client IP from ServerApiHelper on the socketInfo event.
     * Unlike the other sends, it emits whenever a socket exists, even when connected is false, and
     * logs emit errors only while connected.
     */
    public void sendSocketInfo(){
        JSONObject param = new JSONObject();
        try {
            param.put("bundleId", bundleId);
            param.put("deviceId", deviceId);
            param.put("userName", this.userName);
            param.put("ipAddress", ServerApiHelper.getInstance().getUserIP());
            param.put("hash", Utilities.getInstance().signParams(param));
        } catch (JSONException e) {
            String error = "sendSocketInfo error:" + e.getMessage();
            SdkLogger.error("Helpchatter", error);
            Utilities.getInstance().logError("SocketIoHelper", "sendSocketInfo error", e);
        }

        try
        {
            if (this.socket != null) {
                this.socket.emit(socketInfoEvent, param);
            }
        } catch (Exception e) {
            if(connected) {
                String error = "sendSocketInfo emit error:" + e.getMessage();
                SdkLogger.error("Helpchatter", error);
                Utilities.getInstance().logError("SocketIoHelper", "sendSocketInfo emit error", e);
            }
        }
    }

    /**
     * Unthrottled typing notice; sendTypingThrottled is the rate-limited entry point.
     */
    public void sendTyping(){
        JSONObject param = new JSONObject();
        try {
            param.put("bundleId", bundleId);
            param.put("deviceId", deviceId);
            param.put("userName", this.userName);
            param.put("hash", Utilities.getInstance().signParams(param));
        } catch (JSONException e) {
            String error = "sendTyping error:" + e.getMessage();
            SdkLogger.error("Helpchatter", error);
            Utilities.getInstance().logError("SocketIoHelper", "sendTyping error", e);
        }

        try {
            if (this.socket != null && connected) {
                this.socket.emit(typingEvent, param);
            }
        } catch (Exception e) {
            String error = "sendTyping emit error:" + e.getMessage();
            SdkLogger.error("Helpchatter", error);
            Utilities.getInstance().logError("SocketIoHelper", "sendTyping emit error", e);
        }
    }
}
