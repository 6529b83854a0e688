/*
 * Feeds a shared message list to a RecyclerView: getItemViewType picks a layout for each entry,
 * onCreateViewHolder inflates it, and onBindViewHolder fills whatever text views that layout
 * holds. The list is kept by reference, so changes made elsewhere show up once a row is notified.
 */
package com.alvolor.helpchatter;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.helpchatter.util.Utilities;

import java.util.List;

/**
 * The chat list's rows: a day separator, a message of the user (with its send state) or one of
 * support (with the sender's name).
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.RowHolder> {
    private static final int TYPE_DATE = 0;
    private static final int TYPE_SENT = 1;
    private static final int TYPE_RECEIVED = 2;

    private final Context context;
    private final Activity activity;
    private final List<ChatMessage> messages;

    public MessageAdapter(Context context, Activity activity, List<ChatMessage> messages) {
        this.context = context;
        this.activity = activity;
        this.messages = messages;
    }

    /**
     * Lookups return null for ids the inflated layout lacks. onBindViewHolder tests name and
     * status for null to tell the row kinds apart.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView body;
        final TextView name;
        final TextView time;
        final TextView status;

        RowHolder(View view) {
            super(view);
            body = view.findViewById(R.id.hc_text_message_body);
            name = view.findViewById(R.id.hc_text_message_name);
            time = view.findViewById(R.id.hc_text_message_time);
            status = view.findViewById(R.id.hc_text_message_status);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        // Separator entries are checked before origin, so they always get the date layout.
        if (message.isTimestamp()) {
            return TYPE_DATE;
        }
        // Every origin other than Client is drawn as a received row.
        return message.getOrigin() == ChatMessage.Origin.Client ? TYPE_SENT : TYPE_RECEIVED;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_DATE ? R.layout.hc_item_message_date
                : viewType == TYPE_SENT ? R.layout.hc_item_message_sent : R.layout.hc_item_message_received;
        return new RowHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        ChatMessage message = messages.get(position);
        Utilities utilities = Utilities.getInstance();
        // Date rows set only the body. Sent and received layouts must contain the time view,
        // because it is used below without a null check.
        if (message.isTimestamp()) {
            holder.body.setText(utilities.getDateLabel(message.getTimestamp()));
            return;
        }
        holder.body.setText(utilities.linkifyToHtml(message.getMessage()));
        // Makes the links produced by linkifyToHtml respond to taps.
        holder.body.setMovementMethod(LinkMovementMethod.getInstance());
        // An unsent message has no server timestamp yet (it is 0), so it shows the current time,
        // taken afresh on each bind.
        long time = message.isUnsent() ? System.currentTimeMillis() : message.getTimestamp();
        holder.time.setText(utilities.formatTime(time));
        if (holder.name != null) {
            holder.name.setText(message.getSender().getUsername());
        }
        if (holder.status != null) {
            bindStatus(holder.status, message);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Redraws the row of a message whose upload moved on; finished is true with its last chunk.
     */
    public void updateMessageStatus(final ChatMessage message, boolean finished) {
        activity.runOnUiThread(() -> {
            // The position is looked up when the posted block runs, so it reflects the list at
            // that moment. A result of -1 means the message has left the list, and nothing is
            // redrawn.
            int position = messages.indexOf(message);
            if (position != -1) {
                notifyItemChanged(position);
            }
        });
    }

    private void bindStatus(TextView status, ChatMessage message) {
        // A sent message always shows the sent label. While a message is unsent, a non-empty send
        // status text takes precedence over the default sending label.
        if (!message.isUnsent()) {
            status.setText(R.string.hc_message_status_sent);
        } else if (!message.getSendStatus().isEmpty()) {
            status.setText(message.getSendStatus());
        } else {
            status.setText(R.string.hc_message_status_sending);
        }
    }
}
