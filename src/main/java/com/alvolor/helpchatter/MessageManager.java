/*
 * Keeps the chat's in-memory message lists and saves them through SdkInitializer key-value
 * storage. messages is the displayed list, with date-separator entries from
 * ChatMessage.createTimestamp placed before the first message of each day; unsentMessages,
 * savedMessages and archivedMessages hold the same ChatMessage objects for resending, saving and
 * paging back in. Server messages enter through addMessage, onDownloadMessage or insertMessage,
 * and client messages through addClientMessage followed by markSent or updateMessage. loadMessages
 * rebuilds all four lists from storage and trims the displayed list, and saveAll writes them back;
 * lastTimestamp drives every separator decision.
 */
package com.alvolor.helpchatter;

import lib.common.core.storage.SdkInitializer;
import lib.common.core.logging.SdkLogger;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alvolor.helpchatter.listener.ActionCallback;
import com.alvolor.helpchatter.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message manager for this SDK
 *
 */
public class MessageManager {
    /**
     * Created on the first getInstance call, so every caller shares the lists below.
     */
    private static MessageManager instance = null;
    /**
     * Timestamp of the most recently appended message. insertTimestampIfNeeded compares against
     * it, so each append path updates it only after that call.
     */
    private long lastTimestamp;
    /**
     * Displayed list, oldest first, mixing chat messages with day-separator entries; unsent client
     * messages stay in it as well.
     */
    public List<ChatMessage> messages = new ArrayList<>();
    /**
     * Messages trimmed off the front by loadMessages, oldest first; resendArchived takes from the
     * end to page them back in.
     */
    public List<ChatMessage> archivedMessages = new ArrayList<>();
    /**
     * Messages to be written under the hcMsg keys, in the order they were added; saveMessages
     * keeps only the last 100.
     */
    private List<ChatMessage> savedMessages = new ArrayList<>();
    /**
     * Client messages not yet acknowledged, in creation order; the same objects also sit in
     * messages.
     */
    private List<ChatMessage> unsentMessages = new ArrayList<>();
    private String welcomeMessage = "";

    // Name shown for support replies; defaults to a string resource when empty
    private String supportName = "";

    /**
     * Removes the first unsent message with this sid from both the unsent and displayed lists;
     * nothing changes when no sid matches.
     */
    private void removeUnsentById(long sid){
        for (int index = 0; index < unsentMessages.size(); index++){
            ChatMessage message = unsentMessages.get(index);
            if(sid == message.getSid()) {
                unsentMessages.remove(index);
                messages.remove(message);
                break;
            }
        }
    }

    /**
     * Scans the displayed list from the end, skipping separators, for an entry with exactly this
     * sid and timestamp. It returns false as soon as it meets an entry whose sid and timestamp are
     * both larger: searching sid 5 at time 100, an entry with sid 6 at time 150 ends the search,
     * while one with sid 6 at time 90 is passed over.
     */
    private boolean containsMessage(long sid, long timestamp) {
        for (int index = messages.size() - 1; index >= 0 ; index--) {
            ChatMessage chatMessage = messages.get(index);
            if(chatMessage.isTimestamp()) {
                continue;
            }

            long messageSid = chatMessage.getSid();
            long messageTimestamp = chatMessage.getTimestamp();

            if ((sid < messageSid) && (timestamp < messageTimestamp)){
                return false;
            }

            if ((sid == messageSid) && (timestamp == messageTimestamp)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Continuation for resendArchived: keeps paging while remaining is positive, otherwise
     * completes the handler.
     */
    private void retrySend(int remaining, ActionCallback handler) {
        if (remaining > 0) {
            resendArchived(remaining, handler);
        } else {
            handler.onComplete();
        }
    }

    public static MessageManager getInstance(){
        if(instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * Runs after the message has been appended, so the separator goes just before it at size - 1.
     * A separator is added when the message falls on a different day than lastTimestamp. Unsent
     * messages are compared using the current time instead of their stored timestamp.
     */
    private void insertTimestampIfNeeded(@NonNull ChatMessage chatMessage) {
        int total = messages.size();
        long timestamp = chatMessage.getTimestamp();
        if (chatMessage.isUnsent())
            timestamp = System.currentTimeMillis();
        if(total == 0 || !Utilities.getInstance().isSameDay(timestamp, lastTimestamp))
            messages.add(messages.size() - 1, ChatMessage.createTimestamp(timestamp));
    }

    /**
     * Rewrites the unsent queue as hcMsgUnsent0 to hcMsgUnsent(count-1) and stores count in
     * hcMsgUnsentCount. Invalid entries are first removed from both lists, walking backwards so a
     * removal never shifts an index still to be visited. Higher keys left from an earlier, larger
     * save stay stored, but loadMessages reads only count entries.
     */
    private void saveUnsentMessages(){
        int count = 0;

        // Remove invalid unsent messages
        for (int i = unsentMessages.size() - 1; i >= 0; i--){
            ChatMessage chatMessage = unsentMessages.get(i);
            if(chatMessage.isInvalid()) {
                unsentMessages.remove(i);
                messages.remove(chatMessage);
            }
        }

        for (int i = 0; i < unsentMessages.size(); i++){
            ChatMessage chatMessage = unsentMessages.get(i);
            if(chatMessage.isInvalid()) {
                continue;
            }

            String jsonString = chatMessage.toJsonString();
            // The key uses count rather than i, so the stored entries stay contiguous.
            SdkInitializer.putString("hcMsgUnsent"+ count, jsonString);
            count++;
        }
        SdkInitializer.putInt("hcMsgUnsentCount", count);
        SdkInitializer.save();
    }

    /**
     * Creates a client message with timestamp 0 and appends it to the displayed and unsent lists;
     * markSent or updateMessage later give it the server time. A pending rating request is
     * answered first, because after this append it is no longer last and isLastPending could not
     * find it.
     */
    public ChatMessage addClientMessage(long sid, String message, Attachment attachment) {
        ChatMessage chatMessage = new ChatMessage(sid, message, new Sender(Helpchatter.getInstance().getUsername()), 0L,
                ChatMessage.Origin.Client, attachment, 0, 0);

        sendLastPendingMessage();

        messages.add(chatMessage);
        unsentMessages.add(chatMessage);

        return chatMessage;
    }

    /**
     * Answers an unrated rating request at the end of the list: marks it rated and reports it to
     * the server with no callback. Each append path calls this before adding, since the check
     * looks only at the last entry.
     */
    public void sendLastPendingMessage() {
        if (this.isLastPending()){
            ChatMessage last = messages.get(messages.size() - 1);
            last.markRated();
            ServerApiHelper.getInstance().ratingConversation(last.getConversationId(), last.getTimestamp(), null);
        }
    }

    /**
     * Pages archived messages back in one at a time, newest first, each placed at the top of
     * messages. After each message's prepare finishes, retrySend continues with remaining - 1.
     * Example: remaining 3 with 5 archived moves 3 and leaves 2; with 1 archived it moves that one
     * and then completes on the empty-archive check.
     */
    public void resendArchived(int remaining, ActionCallback onSend) {
        int total = this.archivedMessages.size();
        if(total == 0) {
            onSend.onComplete();
            return;
        }
        // Taking from the end while inserting at index 0 keeps the pulled-back messages oldest
        // first.
        final ChatMessage message = this.archivedMessages.get(total - 1);
        this.archivedMessages.remove(message);
        this.insertMessageAtStart(message);
        final int finalRemaining = remaining - 1;
        message.prepare(() -> retrySend(finalRemaining, onSend));
    }

    /**
     * Appends the configured welcome text as a server message and does nothing when no text is
     * set. The support name falls back to the string resource only when empty, and the fallback is
     * stored so later calls reuse it.
     */
    public void addWelcomeMessage(Context context) {
        if (welcomeMessage.isEmpty()) {
            return;
        }

        if (supportName.isEmpty()) {
            supportName = context.getResources().getString(R.string.hc_message_list_customer_support_name);
        }

        ChatMessage chatMessage = ChatMessage.create(welcomeMessage, supportName, ChatMessage.Origin.Server);
        messages.add(chatMessage);

        insertTimestampIfNeeded(chatMessage);
        savedMessages.add(chatMessage);
        lastTimestamp = chatMessage.getTimestamp();
    }

    /**
     * Puts a separator and then the message at the top. If the former first entry was a separator
     * for the same day, it is now third and redundant, so it is removed and the new separator
     * heads that day's group.
     */
    public void insertMessageAtStart(ChatMessage chatMessage) {
        long timestamp = chatMessage.getTimestamp();
        messages.add(0, ChatMessage.createTimestamp(timestamp));
        messages.add(1, chatMessage);

        // If the inserted message is same day as the first message, need to remove the first timestamp
        ChatMessage second = messages.get(2);
        if (second != null && second.isTimestamp() && Utilities.getInstance().isSameDay(timestamp, second.getTimestamp()) ) {
            messages.remove(2);
        }
    }

    /**
     * Gives a sent message its server time, takes it off the unsent queue and moves it to the end
     * of the list, after any messages that arrived while it was pending. It is then tracked for
     * saving and becomes the reference for the next separator check.
     */
    public void markSent(ChatMessage chatMessage, long timestamp){
        chatMessage.setTimestamp(timestamp);

        unsentMessages.remove(chatMessage);
        messages.remove(chatMessage);
        messages.add(chatMessage);
        insertTimestampIfNeeded(chatMessage);
        savedMessages.add(chatMessage);

        lastTimestamp = chatMessage.getTimestamp();
    }

    /**
     * Like markSent, but the message keeps its place in the displayed list; an empty resourceId
     * leaves the existing resource id unchanged.
     */
    public void updateMessage(ChatMessage chatMessage, long timestamp, String resourceId) {
        chatMessage.setTimestamp(timestamp);
        if (!resourceId.isEmpty()) {
            chatMessage.setResourceId(resourceId);
        }
        chatMessage.markAsSent();

        unsentMessages.remove(chatMessage);
        insertTimestampIfNeeded(chatMessage);
        savedMessages.add(chatMessage);

        lastTimestamp = chatMessage.getTimestamp();
    }

    public void setWelcomeMessage(String message) {
        welcomeMessage = message;
    }

    public void setWelcome(String message, String name) {
        welcomeMessage = message;
        supportName = name;
    }

    /**
     * Parses a server message and places it at the top of the list. Any exception is logged and
     * onSend still completes, so a chain of inserts can go on.
     */
    public void insertMessage(JSONObject data, ActionCallback onSend){
        try {
            ChatMessage chatMessage = new ChatMessage(data, true);
            insertMessageAtStart(chatMessage);
            chatMessage.prepare(onSend);
        } catch (Exception e) {
            SdkLogger.error("Helpchatter", "insertMessage error: " + e);
            Utilities.getInstance().logError("MessageManager", "insertMessage error", e);
            onSend.onComplete();
        }
    }

    /**
     * Handles a downloaded message, with timestamp defaulting to 0 when absent. Once the sid
     * parses, any unsent copy with that sid is dropped. A new message is appended as in addMessage
     * and prepare receives onSend; for a duplicate only lastTimestamp moves. A duplicate or a JSON
     * error ends with onSend completed directly.
     */
    public void onDownloadMessage(JSONObject data, ActionCallback onSend){
        try {
            long sid = data.getLong("sid");
            long timestamp = data.optLong("timestamp", 0);

            final boolean isAlreadyExist = containsMessage(sid, timestamp);
            removeUnsentById(sid);

            if(!isAlreadyExist) {
                final ChatMessage chatMessage = new ChatMessage(data, true);
                sendLastPendingMessage();
                messages.add(chatMessage);

                insertTimestampIfNeeded(chatMessage);
                savedMessages.add(chatMessage);
                lastTimestamp = chatMessage.getTimestamp();
                chatMessage.prepare(onSend);
                return;
            }
            lastTimestamp = timestamp;
        } catch (JSONException e) {
            SdkLogger.error("Helpchatter", "onDownloadMessage error: " + e);
            Utilities.getInstance().logError("MessageManager", "onDownloadMessage error", e);
        }
        onSend.onComplete();
    }

    /**
     * True only when the last displayed entry is a rating request not yet rated; false for an
     * empty list.
     */
    public boolean isLastPending() {
        int total = messages.size();
        if(total > 0){
            ChatMessage last = messages.get(total - 1);
            if (last.isRatingRequest() && !last.isRated()){
                return true;
            }
        }
        return false;
    }

    /**
     * Compares references, so only the same object counts, not an equal copy.
     */
    public boolean isLastMessage(ChatMessage chatMessage) {
        int total = messages.size();
        return total > 0 && chatMessage == messages.get(messages.size() - 1);
    }

    /**
     * Oldest unsent message, or null when the queue is empty.
     */
    public ChatMessage getFirstUnsent(){
        if(unsentMessages.size() > 0){
            return unsentMessages.get(0);
        }

        return null;
    }

    /**
     * A saved index of -1 means the message is tied to no storage slot. Otherwise the index is
     * cleared and the message is rewritten into the hcMsg slot it was loaded from, so the stored
     * copy carries -1 as well.
     */
    public void clearSavedIndex(ChatMessage chatMessage){
        int index = chatMessage.getSavedIndex();
        if(index != -1){
            chatMessage.setSavedIndex(-1);
            String jsonString = chatMessage.toJsonString();
            // override the existing value
            SdkInitializer.putString("hcMsg" + index, jsonString);
            SdkInitializer.save();
        }
    }

    /**
     * Appends a live server message: answers any pending rating, adds the message with a day
     * separator if needed, tracks it for saving and hands onSend to prepare. On any exception the
     * error is logged and onSend completes directly.
     */
    public void addMessage(JSONObject data, ActionCallback onSend){
        try {
            ChatMessage chatMessage = new ChatMessage(data, true);
            sendLastPendingMessage();
            messages.add(chatMessage);

            insertTimestampIfNeeded(chatMessage);
            savedMessages.add(chatMessage);
            lastTimestamp = chatMessage.getTimestamp();
            chatMessage.prepare(onSend);
        } catch (Exception e) {
            SdkLogger.error("Helpchatter", "addMessage error: " + e);
            Utilities.getInstance().logError("MessageManager", "addMessage error", e);
            onSend.onComplete();
        }
    }

    public int getArchivedCount() {
        return archivedMessages.size();
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public int getMessageCount() {
        return messages.size();
    }

    /**
     * Rebuilds all four lists from storage, with hcMsgVer choosing the layout. Version 0 keeps
     * only the unsent messages from the hcMsg slots; version 1 restores every hcMsg entry with day
     * separators, then appends the hcMsgUnsent queue after them. Any other version leaves the
     * lists empty, and empty or missing slots are logged and skipped.
     */
    public void loadMessages(){
        messages.clear();
        archivedMessages.clear();
        savedMessages.clear();
        unsentMessages.clear();
        lastTimestamp = 0;
        int localStorageVer = SdkInitializer.getInt("hcMsgVer");

        // This is to handle old save
        if(localStorageVer == 0){
            int oldMsgCount = SdkInitializer.getInt("hcMsgCount");
            for (int i = 0; i < oldMsgCount; i++){
                String jsonString = SdkInitializer.getString("hcMsg"+i);
                if (jsonString != null && !jsonString.isEmpty()){
                    ChatMessage chatMessage = ChatMessage.fromJson(jsonString);
                    if(chatMessage != null){
                        // The slot number is kept so clearSavedIndex can later overwrite that same
                        // slot.
                        chatMessage.setSavedIndex(i);
                        if(chatMessage.isUnsent()) {
                            messages.add(chatMessage);
                            unsentMessages.add(chatMessage);
                        }
                    }
                } else {
                    String note = "oldMsgCount=" + oldMsgCount + ",i=" + i + ",jsonString=" + jsonString + ",recordVer=" + localStorageVer;
                    SdkLogger.error("Helpchatter", "loadMessages PREFERENCES_SAVE: " + note);
                    Utilities.getInstance().logInfo("MessageManager.loadMessages PREFERENCES_SAVE", note);
                }
            }
        }
        else if(localStorageVer == 1)
        {
            int oldMsgCount = SdkInitializer.getInt("hcMsgCount");
            for (int i = 0; i < oldMsgCount; i++){
                String jsonString = SdkInitializer.getString("hcMsg"+i);
                if (jsonString != null && !jsonString.isEmpty()){
                    ChatMessage chatMessage = ChatMessage.fromJson(jsonString);
                    if(chatMessage != null){
                        chatMessage.setSavedIndex(i);
                        messages.add(chatMessage);
                        insertTimestampIfNeeded(chatMessage);
                        savedMessages.add(chatMessage);
                        lastTimestamp = chatMessage.getTimestamp();
                    }
                } else {
                    String note = "oldMsgCount=" + oldMsgCount + ",jsonString=" + jsonString + ",recordVer=" + localStorageVer;
                    SdkLogger.error("Helpchatter", "loadMessages PREFERENCES_SAVE: " + note);
                    Utilities.getInstance().logInfo("MessageManager.loadMessages PREFERENCES_SAVE", note);
                }
            }

            int oldUnsentCount = SdkInitializer.getInt("hcMsgUnsentCount");
            for (int i = 0; i < oldUnsentCount; i++){
                String jsonString = SdkInitializer.getString("hcMsgUnsent"+i);
                if (jsonString != null && !jsonString.isEmpty()){
                    ChatMessage chatMessage = ChatMessage.fromJson(jsonString);
                    if(chatMessage != null){
                        messages.add(chatMessage);
                        unsentMessages.add(chatMessage);
                    }
                } else {
                    String note = "oldMsgCount=" + oldUnsentCount + ",jsonString=" + jsonString;
                    SdkLogger.error("Helpchatter", "loadMessages PREFERENCES_UNSENT: " + note);
                    Utilities.getInstance().logInfo("MessageManager.loadMessages PREFERENCES_UNSENT", note);
                }
            }
        }

        // Trims the front until at most 10 entries remain: messages move to the archive and
        // separators are dropped. Trimming stops early at an unsent message, so queued messages
        // stay displayed. Example: 14 entries with none unsent loses the first 4.
        while (messages.size() > 10) {
            ChatMessage next = messages.get(0);
            if (next.isUnsent()) break;
            if (!next.isTimestamp()) {
                archivedMessages.add(next);
            }
            messages.remove(0);
        }
    }

    /**
     * Order matters: the pending rating is answered first, so saveMessages writes its rated state.
     */
    public void saveAll(){
        sendLastPendingMessage();
        saveMessages();
        saveUnsentMessages();
    }

    /**
     * Writes hcMsgVer 1 first, then the last 100 tracked messages from hcMsg0 onward. Example: 130
     * tracked gives start 30, so entries 30 to 129 land in hcMsg0 to hcMsg99 with a count of 100.
     * With nothing tracked, the stored count and entries are left as they were.
     */
    public void saveMessages(){
        SdkInitializer.putInt("hcMsgVer", 1);
        SdkInitializer.save();

        int total = savedMessages.size();
        if(total > 0)
        {
            int start = 0;
            final int maxCount = 100;
            if(total > maxCount) {
                start = total - maxCount;
                total = maxCount;
            }
            //Save message count
            SdkInitializer.putInt("hcMsgCount", total);
            //Save each message
            for (int i = 0; i < total; i++) {
                ChatMessage next = savedMessages.get(start + i);
                String jsonString = next.toJsonString();
                SdkInitializer.putString("hcMsg"+i, jsonString);
            }
            SdkInitializer.save();
        }
    }
}
