/*
 * Runs the support chat screen: it loads stored messages, connects a chat socket, downloads new
 * and older messages and sends text, photo and video messages. Startup is a chain of callbacks:
 * reportMetaConnected leads to registerSocketListeners, the socket connect leads to fetchAppInfo,
 * then fetchNewMessages, then onMessagesReady, then resendPendingMessage, and finally
 * sendPendingPhoto. Message data lives in the MessageManager singleton, and the adapter is
 * re-notified after each change. Socket and network callbacks reach the views only through
 * runOnUiThread. Delayed retries and scrolls are tracked in pendingHandlers, and the typing
 * indicator runs on a Timer, so onDestroy can cancel both.
 */
package com.alvolor.helpchatter;

import sdk.core.util.logging.SdkLogger;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvolor.helpchatter.callback.ActionCallback;
import com.alvolor.helpchatter.util.Utilities;
import com.safedk.android.utils.Logger;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpchatterActivity extends Activity {
  /**
   * Request codes for the image and video choosers, matched again in onActivityResult.
   */
  private static final int REQUEST_IMAGE_PICK = 1;
  private static final int REQUEST_VIDEO_PICK = 2;
  /**
   * Values of pendingPermissionAction. They tell onRequestPermissionsResult which picker to open
   * once permission is granted.
   */
  private static final int ACTION_PHOTO = 1;
  private static final int ACTION_VIDEO = 2;
  /**
   * Interval of the typing-indicator Timer. It is used for both the first delay and the repeat
   * period.
   */
  private static final int TYPING_DURATION_MS = 200;
  /**
   * With 200 ms ticks, 50 ticks means the indicator hides about 10 seconds after the last typing
   * event. Each new event resets the count.
   */
  private static final int TYPING_MAX_TICKS = 50;
  private static final int SCROLL_RETRY_DELAY_MS = 100;
  /**
   * Delay before the connect metadata report is retried after it fails.
   */
  private static final int RETRY_DELAY_MS = 5000;
  /**
   * Set in onCreate and cleared in onDestroy. Toasts, the package-manager query and the retry
   * check use it, so it is null before creation and after destruction.
   */
  private static Activity currentActivity;
  private ProgressBar progressBar;
  private TextView noInternetText;
  private SwipeRefreshLayout swipeRefresh;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private MessageAdapter adapter;
  private LinearLayout chatbox;
  private FrameLayout photoButtonLayout;
  private FrameLayout videoButtonLayout;
  private EditText inputField;
  private ImageButton sendButton;
  private TextView typingText;
  private Timer typingTimer;
  /**
   * Number of Timer ticks since the last typing event. It reaches TYPING_MAX_TICKS only if no new
   * event resets it.
   */
  private int typingCount;
  /**
   * Which dot pattern the next tick shows, cycling 0, 1, 2.
   */
  private int typingPhase;
  /**
   * Last seen value of isLastPending. updateChatboxVisibility compares it with the new value to
   * act only on changes.
   */
  private boolean hasBlockingMessage;
  /**
   * Set when the socket connects. While it is false, a failed metadata report schedules a retry.
   */
  private boolean socketConnected;
  private int pendingPermissionAction;
  /**
   * Stops a second chooser from launching while one is open. onActivityResult clears it for both
   * request codes.
   */
  private boolean pickerOpen;
  /**
   * True from the start of a photo or video send until its completion callback. While true, the
   * pickers show a one-file toast instead of opening.
   */
  private boolean sendingFile;
  /**
   * Flips on every denied permission result, so the two toast messages alternate.
   */
  private boolean permissionDeniedOnce;
  /**
   * Handlers with delayed posts still pending. onDestroy removes their callbacks, and each
   * callback removes its own handler when it runs.
   */
  private List<Handler> pendingHandlers = new ArrayList<>();
  /**
   * These listeners forward socket events to methods of this instance. registerSocketListeners
   * hands them to UserSession.
   */
  private final Emitter.Listener connectListener = args -> this.onSocketConnect(args);
  private final Emitter.Listener messageListener = args -> this.onSocketMessageReceived(args);
  private final Emitter.Listener typingListener = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      try {
        // The first socket argument is expected to be a JSONObject. Any other type would throw
        // ClassCastException, which this catch does not handle.
        JSONObject data = (JSONObject) args[0];
        boolean valid = data.has("accountName");
        String bundleId = Helpchatter.getInstance().getBundleId();
        boolean bundleMatch = data.has("bundleId") && data.getString("bundleId").equals(bundleId);
        String udid = Helpchatter.getUDID();
        boolean deviceMatch = data.has("deviceId") && data.getString("deviceId").equals(udid);
        // Ignores typing events that lack an account name or that belong to a different bundle or
        // device.
        if (!valid || !bundleMatch || !deviceMatch) {
          return;
        }
        // Only the first event starts a Timer. Events that arrive while it runs just reset
        // typingCount, which extends the display instead of restarting the animation.
        if (typingTimer == null) {
          String format = getResources().getString(R.string.hc_message_list_typing_text);
          String display = "<b>" + data.getString("accountName") + " | " + Helpchatter.getInstance().getCompanyName() + "</b>";
          final String label = String.format(format, display);
          showTypingOnUi(label);
          typingTimer = new Timer();
          typingPhase = 0;
          // Cycles ".", "..", "..." and pads with &nbsp; so the line keeps the same width across
          // phases.
          typingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              // Runs on the Timer thread. Phase 0 appends one dot, phase 1 two and phase 2 three,
              // and the result reaches the view through showTypingOnUi.
              String line = label;
              if (typingPhase == 0) {
                line = line + ".&nbsp;&nbsp;";
              } else if (typingPhase == 1) {
                line = line + "..&nbsp;";
              }
              if (typingPhase == 2) {
                line = line + "...";
              }
              showTypingOnUi(line);
              typingCount++;
              typingPhase = (typingPhase + 1) % 3;
              // After 50 consecutive ticks with no reset, hideTypingIfActive posts stopTyping.
              // That cancels the Timer and nulls it, so the next event starts a fresh cycle.
              if (typingCount >= TYPING_MAX_TICKS) {
                hideTypingIfActive();
              }
            }
          }, TYPING_DURATION_MS, TYPING_DURATION_MS);
        } else {
          typingCount = 0;
        }
      } catch (JSONException e) {
        SdkLogger.error("Helpchatter", "socket onTyping error: " + e);
        Utilities.getInstance().logError("HelpchatterActivity", "socket onTyping error", e);
      }
    }
  };
  private final Emitter.Listener disconnectListener = args -> this.onSocketDisconnect(args);
  private final Emitter.Listener reconnectListener = args -> onSocketReconnect(args);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    currentActivity = this;
    if (getIntent().hasExtra("hcClick")) {
      Bundle hcClick = getIntent().getBundleExtra("hcClick");
      Helpchatter.getInstance().handleHcClick(this, hcClick);
      ServerApiHelper.getInstance().openPush();
    } else if (!Helpchatter.getInstance().isInit()) {
      finish();
      return;
    }

    setContentView(R.layout.activity_message_list);
    if (getActionBar() != null) {
      getActionBar().hide();
    }

    progressBar = findViewById(R.id.progressBar_loading);
    // The progress bar stays visible until onMessagesReadyUi hides it, or until a failed retry
    // swaps it for the no-internet text.
    progressBar.setVisibility(View.VISIBLE);
    noInternetText = findViewById(R.id.textView_no_internet);
    ActivityTracker.getInstance().start();
    swipeRefresh = findViewById(R.id.swipe_container);
    recyclerView = findViewById(R.id.recycler_view_message_list);
    adapter = new MessageAdapter(this, this, MessageManager.getInstance().messages);
    recyclerView.setAdapter(adapter);
    layoutManager = new LinearLayoutManager(this);
    // Stacking from the end keeps the newest messages at the bottom when the list is shorter than
    // the screen.
    layoutManager.setStackFromEnd(true);
    recyclerView.setLayoutManager(layoutManager);
    chatbox = findViewById(R.id.layout_chatbox);
    photoButtonLayout = findViewById(R.id.layout_chatbox_photo);
    videoButtonLayout = findViewById(R.id.layout_chatbox_video);
    inputField = findViewById(R.id.edittext_chatbox);
    sendButton = findViewById(R.id.button_chatbox_send);
    typingText = findViewById(R.id.textView_typing);
    setupRecyclerView();
    setupInputField();
    setupSendButton();
    setupPhotoButton();
    setupVideoButton();
    setupBackListeners();
    // Stored messages are loaded before the swipe setup, because setupRefresh reads the archived
    // count.
    MessageManager.getInstance().loadMessages();
    setupRefresh();
    reportMetaConnected();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saves messages and tells the session the app is in the background. onResume sends the
    // opposite state.
    MessageManager.getInstance().saveAll();
    UserSession.getInstance().sendBackgroundState(true);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-checks whether the last message is pending, since its state may have changed while the
    // screen was hidden.
    updateChatboxVisibility();
    UserSession.getInstance().sendBackgroundState(false);
  }

  @Override
  public void onDestroy() {
    // Tears down everything the screen started: the socket session, the tracker, the typing Timer
    // and every delayed handler post. Callbacks that arrive later find currentActivity null.
    super.onDestroy();
    UserSession.getInstance().disconnect();
    ActivityTracker.getInstance().stop();
    if (typingTimer != null) {
      typingTimer.cancel();
      typingTimer = null;
    }

    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
      noInternetText.setVisibility(View.GONE);
    }

    for (Handler handler : pendingHandlers) {
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
    }

    pendingHandlers.clear();
    currentActivity = null;
    pickerOpen = false;
    sendingFile = false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ContentResolver resolver = getContentResolver();
    if (requestCode == REQUEST_IMAGE_PICK) {
      pickerOpen = false;
      if (resultCode == RESULT_OK) {
        Uri uri = data.getData();
        if (uri == null) {
          return;
        }

        Attachment attachment = Attachment.image();
        // The memory check is given the attachment's size after validate. It runs the send
        // callback when there is room, and no callback otherwise.
        if (attachment.validate(uri, resolver) && attachment.isAllowed(this)) {
          Utilities.getInstance().checkAvailableMemory(this, attachment.size, () -> this.onPhotoPicked(attachment, uri, resolver), null);
        }
        return;
      }
    } else if (requestCode == REQUEST_VIDEO_PICK) {
      pickerOpen = false;
      if (resultCode == RESULT_OK) {
        Uri uri = data.getData();
        if (uri == null) {
          return;
        }

        Attachment attachment = Attachment.video();
        if (attachment.validate(uri, resolver) && attachment.isAllowed(this)) {
          Utilities.getInstance().checkAvailableMemory(this, attachment.size, () -> this.onVideoPicked(attachment, uri, resolver), null);
        }
        return;
      }
    } else {
      return;
    }
    sendingFile = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 111) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (pendingPermissionAction == ACTION_PHOTO) {
          openImagePicker();
        } else if (pendingPermissionAction == ACTION_VIDEO) {
          openVideoPicker();
        }
      } else {
        Toast.makeText(currentActivity, !permissionDeniedOnce ? R.string.hc_permission_notification_message : R.string.hc_permission_hint_permission_setting, Toast.LENGTH_SHORT).show();
        // true XOR the flag is its negation, so the flag toggles on every denial.
        permissionDeniedOnce = true ^ permissionDeniedOnce;
      }
    }

  }

  public static Activity getActivityInstance() {
    return currentActivity;
  }

  /**
   * Public entry point for a message's status change. The work is moved to the UI thread because
   * it touches the adapter and the chatbox.
   */
  public void onMessageStatusChanged(final ChatMessage message) {
    runOnUiThread(() -> this.handleArrivedMessage(message));
  }

  /**
   * Connects with connectListener first, then attaches the message, typing, disconnect and
   * reconnect listeners to the same session.
   */
  protected void registerSocketListeners() {
    UserSession.getInstance().connect(connectListener);
    UserSession.getInstance().setListeners(messageListener, typingListener, disconnectListener, reconnectListener);
  }

  private void setupBackListeners() {
    findViewById(R.id.button_chat_back).setOnClickListener(view -> this.onBackButtonClick(view));
    findViewById(R.id.layout_chat_back).setOnClickListener(view -> this.onLayoutBackClick(view));
  }

  private void setupRecyclerView() {
    Utilities.getInstance().setTapListener(recyclerView, () -> this.clearInputFocus());
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Reaching the top of the list (unable to scroll up) once scrolling stops triggers a load
        // of archived messages.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
          loadOldMessages();
        }
      }
    });
  }

  private void setupInputField() {
    inputField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke asks UserSession to send a typing event. The throttling is left to the
        // session.
        UserSession.getInstance().sendTypingThrottled();
      }

      @Override
      public void afterTextChanged(Editable s) {
        try {
          // Trim the input until its SQL-escaped form is at most 365 characters long.
          Editable editable = Editable.Factory.getInstance().newEditable(s);
          String source = editable.toString();

          // sqlEscapeString wraps the text in single quotes and doubles any inner quote. For 400
          // plain characters the escaped length is 402, so the loop removes one character at a
          // time until 363 remain and the escaped length is 365. Each quote in the text adds one
          // more to the escaped length, so fewer characters fit.
          for(int escapedLength = DatabaseUtils.sqlEscapeString(source).length(); escapedLength > 365; escapedLength = DatabaseUtils.sqlEscapeString(source).length()) {
            editable = editable.delete(source.length() - 1, source.length());
            source = editable.toString();
          }

          // Applies the trimmed length to the real Editable. When nothing was trimmed, the delete
          // range is empty and nothing changes.
          s.delete(source.length(), s.length());
          int sendColor;
          // The send button is tinted with the highlight color only when the text has a
          // non-whitespace character.
          if (s.length() > 0 && s.toString().trim().length() > 0) {
            sendColor = ContextCompat.getColor(getApplicationContext(), R.color.colorSendButtonHighlight);
            sendButton.setColorFilter(sendColor, PorterDuff.Mode.MULTIPLY);
          } else {
            sendColor = ContextCompat.getColor(getApplicationContext(), R.color.colorSendButton);
            sendButton.setColorFilter(sendColor, PorterDuff.Mode.MULTIPLY);
          }

        } catch (Exception e) {
          SdkLogger.error("Helpchatter", "HelpchatterActivity: afterTextChanged error = " + e);
          Utilities.getInstance().logError("HelpchatterActivity", "afterTextChanged error", e);
        }
      }
    });
    inputField.setOnFocusChangeListener((view, hasFocus) -> this.onInputFocusChanged(view, hasFocus));
  }

  private void setupSendButton() {
    findViewById(R.id.layout_chatbox_send).setOnClickListener(view -> this.onSendButtonClick(view));
  }

  private void setupPhotoButton() {
    // When image sending is disabled, the button is hidden and gets no click listener. The video
    // button works the same way below.
    boolean shown = Helpchatter.getInstance().canSendingImage();
    photoButtonLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
    if (shown) {
      findViewById(R.id.button_chatbox_photo).setOnClickListener(view -> this.onPhotoButtonClick(this, view));
    }
  }

  private void setupVideoButton() {
    boolean shown = Helpchatter.getInstance().canSendingVideo();
    videoButtonLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
    if (shown) {
      findViewById(R.id.button_chatbox_video).setOnClickListener(view -> this.onVideoButtonClick(this, view));
    }
  }

  private void setupRefresh() {
    swipeRefresh.setOnRefreshListener(() -> this.onRefreshSwipe());
    // Swipe-to-refresh, which asks the server for older messages, is enabled only once no locally
    // archived messages remain. refreshListOnUi enables it when the archive empties.
    swipeRefresh.setEnabled(MessageManager.getInstance().getArchivedCount() == 0);
  }

  private void onBackButtonClick(View view) {
    MessageManager.getInstance().saveAll();
    onBackPressed();
  }

  private void onLayoutBackClick(View view) {
    MessageManager.getInstance().saveAll();
    onBackPressed();
  }

  private void clearInputFocus() {
    Utilities.getInstance().hideKeyboard(this);
    inputField.clearFocus();
  }

  private void onInputFocusChanged(View view, boolean hasFocus) {
    if (hasFocus) {
      scrollToEnd();
    }
  }

  private void onSendButtonClick(View view) {
    // The field is cleared even when the text is blank. Whitespace-only input is dropped without
    // sending.
    String text = inputField.getText().toString();
    inputField.getText().clear();
    if (!text.isEmpty() && text.trim().length() > 0) {
      sendMessage(text, null, null);
    }

  }

  private void onPhotoButtonClick(Activity activity, View view) {
    // Records the intended action before any permission request, so the permission result can
    // resume it. With permission held, the picker opens only while external storage reports
    // "mounted".
    Context ctx = Helpchatter.getInstance().getContext();
    pendingPermissionAction = ACTION_PHOTO;
    PermissionHelper.PermissionType type = PermissionHelper.PermissionType.READ;
    if (!PermissionHelper.hasPermission(ctx, type)) {
      PermissionHelper.requestPermission(activity, type);
    } else if ("mounted".equals(Environment.getExternalStorageState())) {
      openImagePicker();
    } else {
      PermissionHelper.showStorageNotMounted();
    }

  }

  private void onVideoButtonClick(Activity activity, View view) {
    Context ctx = Helpchatter.getInstance().getContext();
    pendingPermissionAction = ACTION_VIDEO;
    PermissionHelper.PermissionType type = PermissionHelper.PermissionType.READ;
    if (!PermissionHelper.hasPermission(ctx, type)) {
      PermissionHelper.requestPermission(activity, type);
    } else if ("mounted".equals(Environment.getExternalStorageState())) {
      openVideoPicker();
    } else {
      PermissionHelper.showStorageNotMounted();
    }

  }

  private void onRefreshSwipe() {
    MessageManager manager = MessageManager.getInstance();
    // Requests server messages older than the first loaded message. With no messages, or with
    // archived ones still local, the spinner just stops.
    if (manager.getMessageCount() != 0 && manager.getArchivedCount() <= 0) {
      long ts = manager.messages.get(0).getTimestamp();
      ServerApiHelper.getInstance().getOldMessages(ts, (ok, data) -> this.onOldMessagesDownloaded(ok, data));
    } else {
      swipeRefresh.setRefreshing(false);
    }
  }

  private void onOldMessagesDownloaded(boolean isSuccess, String data) {
    try {
      Utilities.getInstance().handleMessage("downloadOldMessages: isSuccess=" + isSuccess + ",data=" + data);
      if (isSuccess && data != null && !data.isEmpty()) {
        JSONArray messages = new JSONArray(data);
        // The array is inserted from its last element down to index 0. The UI refresh and scroll
        // to the top run once all inserts are done.
        insertMessagesFrom(messages, messages.length() - 1, () -> refreshAfterLoadUi());
      } else {
        runOnUiThread(() -> this.stopRefreshing());
      }
    } catch (JSONException e) {
      SdkLogger.error("Helpchatter", "downloadOldMessages: " + e);
      Utilities.getInstance().logError("HelpchatterActivity", "downloadOldMessages", e);
      runOnUiThread(() -> this.hideRefreshing());
    }

  }

  private void refreshAfterLoadUi() {
    runOnUiThread(() -> this.refreshAndScrollAfterLoad());
  }

  private void insertMessagesFrom(JSONArray messages, int index, ActionCallback complete) {
    // Each insert starts only after MessageManager reports the previous one finished. For three
    // elements the order is index 2, 1, 0, then complete. A JSON error at any element runs
    // complete and skips the rest.
    try {
      if (index >= 0) {
        JSONObject messageInfo = messages.getJSONObject(index);
        MessageManager.getInstance().insertMessage(messageInfo, () -> continueInsertMessages(messages, index, complete));
      } else {
        complete.run();
      }
    } catch (JSONException e) {
      SdkLogger.error("Helpchatter", "onInsertMessage: " + e);
      Utilities.getInstance().logError("HelpchatterActivity", "onInsertMessage", e);
      complete.run();
    }

  }

  private void continueInsertMessages(JSONArray messages, int index, ActionCallback complete) {
    insertMessagesFrom(messages, index - 1, complete);
  }

  private void hideRefreshing() {
    swipeRefresh.setRefreshing(false);
  }

  private void stopRefreshing() {
    swipeRefresh.setRefreshing(false);
  }

  private void refreshAndScrollAfterLoad() {
    adapter.notifyDataSetChanged();
    scrollToTop();
    swipeRefresh.setRefreshing(false);
  }

  private void showProgressBar() {
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }

  }

  private void loadOldMessages() {
    // Loads at most 10 archived messages per trigger. With 25 archived, 10 are requested; with 4
    // archived, 4 are requested. The first visible position is captured now for the scroll after
    // the refresh.
    MessageManager manager = MessageManager.getInstance();
    int archived = manager.getArchivedCount();
    if (archived != 0) {
      int firstVisible = layoutManager.findFirstVisibleItemPosition();
      int loadCount = Math.min(archived, 10);
      manager.resendArchived(loadCount, () -> refreshListOnUi(manager, firstVisible, loadCount));
    }
  }

  private void refreshListOnUi(MessageManager manager, int firstVisible, int loadCount) {
    runOnUiThread(() -> {
      adapter.notifyDataSetChanged();
      if (manager.getArchivedCount() == 0) {
        swipeRefresh.setEnabled(true);
      }

      // Scrolls to position loadCount + 1, for example 11 after loading 10. This is skipped when
      // no item was visible or the list is too short.
      if (firstVisible != -1 && loadCount + 1 < layoutManager.getItemCount()) {
        layoutManager.scrollToPositionWithOffset(loadCount + 1, 0);
      }

    });
  }

  private void showOfflineState() {
    progressBar.setVisibility(View.GONE);
    noInternetText.setVisibility(View.VISIBLE);
  }

  private void onMessagesReady(MessageManager manager) {
    // A welcome message is added only when there are neither live nor archived messages, before
    // the list is first shown.
    if (manager.getMessageCount() == 0 && manager.getArchivedCount() == 0) {
      manager.addWelcomeMessage(this);
    }

    runOnUiThread(() -> this.onMessagesReadyUi());
  }

  private void onMessagesReadyUi() {
    adapter.notifyDataSetChanged();
    scrollToEnd();
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
      noInternetText.setVisibility(View.GONE);
    }

    // The progress bar is hidden before queued unsent messages are resent, which starts the resend
    // chain.
    resendPendingMessage();
  }

  private void scrollToTop() {
    recyclerView.scrollToPosition(0);
  }

  private void scrollToEnd() {
    // Index of the last message in MessageManager, which the adapter displays.
    int lastPosition = MessageManager.getInstance().getMessageCount() - 1;
    recyclerView.scrollToPosition(lastPosition);
  }

  private void scheduleScrollToEnd() {
    // The Handler is created on the calling thread. handleArrivedMessage calls this from the UI
    // thread, so the scroll runs there 100 ms later.
    final Handler handler = new Handler();
    handler.postDelayed(() -> this.onScrollRetry(handler), SCROLL_RETRY_DELAY_MS);
    pendingHandlers.add(handler);
  }

  private void onScrollRetry(Handler handler) {
    pendingHandlers.remove(handler);
    scrollToEnd();
  }

  private void loadMoreIfNoScroll() {
    // When the list fits on screen, no scroll can reach the top-of-list trigger in
    // setupRecyclerView, so archived messages are loaded directly.
    if (!recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
      loadOldMessages();
    }

  }

  private void updateChatboxVisibility() {
    // The chatbox is hidden while the last message is pending. Moving into that state hides the
    // typing indicator, and moving out of it refreshes the list.
    boolean wasBlocked = hasBlockingMessage;
    hasBlockingMessage = MessageManager.getInstance().isLastPending();
    chatbox.setVisibility(hasBlockingMessage ? View.GONE : View.VISIBLE);
    if (!wasBlocked && hasBlockingMessage && typingTimer != null) {
      hideTypingIfActive();
    }

    if (wasBlocked && !hasBlockingMessage) {
      runOnUiThread(() -> this.refreshListOnPendingChange());
    }

  }

  private void refreshListOnPendingChange() {
    adapter.notifyDataSetChanged();
    scrollToEnd();
  }

  private void showTypingOnUi(final String line) {
    // The null check is repeated on the UI thread, so updates already queued are dropped once
    // stopTyping has cleared the Timer.
    if (typingTimer != null) {
      runOnUiThread(() -> this.showTypingIndicator(line));
    }

  }

  private void showTypingIndicator(String line) {
    if (typingTimer != null) {
      typingText.setVisibility(View.VISIBLE);
      typingText.setText(Html.fromHtml(line));
    }

  }

  /**
   * Runs on the UI thread. It resets the dot cycle and the tick count and nulls the Timer, so the
   * next typing event starts a new one.
   */
  private void stopTyping() {
    typingText.setVisibility(View.GONE);
    typingCount = 0;
    typingPhase = 0;
    if (typingTimer != null) {
      typingTimer.cancel();
    }
    typingTimer = null;
  }

  private void hideTypingIfActive() {
    if (typingTimer != null) {
      runOnUiThread(() -> this.stopTyping());
    }

  }

  private void clearPhotoSendingFlag() {
    sendingFile = false;
  }

  private void fetchAppInfo() {
    ServerApiHelper.getInstance().getAppInfo((ok, data) -> this.onAppInfoLoaded(ok, data));
  }

  private void onAppInfoLoaded(boolean isSuccess, String data) {
    // New messages are fetched only after the app info is stored. If this request fails,
    // onMessagesReady is never reached from here.
    SdkLogger.info("Helpchatter", "getAppInfo: isSuccess=" + isSuccess + ",data=" + data);
    if (isSuccess && data != null && !data.isEmpty()) {
      Helpchatter.getInstance().setAppInfo(data);
      fetchNewMessages();
    }
  }

  private void fetchNewMessages() {
    MessageManager manager = MessageManager.getInstance();
    // Adds 1 to the last stored timestamp so that message is not fetched again. A last timestamp
    // of 1000 requests from 1001.
    long lastTimestamp = manager.getLastTimestamp();
    ServerApiHelper.getInstance().getNewMessages(lastTimestamp + 1L, (ok, data) -> this.onNewMessagesDownloaded(manager, ok, data));
  }

  private void onNewMessagesDownloaded(MessageManager manager, boolean isSuccess, String data) {
    try {
      Utilities.getInstance().handleMessage("downloadNewMessages: isSuccess=" + isSuccess + ",data=" + data);
      // A failed download, or an empty or malformed body, still calls onMessagesReady with the
      // stored messages, as a bad element does in downloadMessagesFrom.
      if (isSuccess && data != null) {
        JSONArray messages = new JSONArray(data);
        downloadMessagesFrom(messages, 0, () -> onMessagesReady(manager));
      } else {
        onMessagesReady(manager);
      }
    } catch (JSONException e) {
      SdkLogger.error("Helpchatter", "downloadNewMessages: " + e);
      Utilities.getInstance().logError("HelpchatterActivity", "downloadNewMessages", e);
      onMessagesReady(manager);
    }

  }

  private void downloadMessagesFrom(JSONArray messages, int index, ActionCallback complete) {
    // Walks the array forward, one element at a time, each after the previous onDownloadMessage
    // callback. A JSON error at any element stops the walk and runs complete.
    try {
      if (index < messages.length()) {
        JSONObject messageInfo = messages.getJSONObject(index);
        MessageManager.getInstance().onDownloadMessage(messageInfo, () -> continueDownloadMessages(messages, index, complete));
      } else {
        complete.run();
      }
    } catch (JSONException e) {
      SdkLogger.error("Helpchatter", "onDownloadMessage: " + e);
      Utilities.getInstance().logError("HelpchatterActivity", "onDownloadMessage", e);
      complete.run();
    }

  }

  private void continueDownloadMessages(JSONArray messages, int index, ActionCallback complete) {
    downloadMessagesFrom(messages, index + 1, complete);
  }

  private void sendPendingPhoto() {
    // A photo left in ShakePhotoStore is sent as "(photo)". The store is cleared before sending so
    // the same photo is not queued twice. Either way, loadMoreIfNoScroll runs afterwards.
    if (ShakePhotoStore.path != null) {
      Utilities.getInstance().handleMessage("sendShakePopupMessage");
      Attachment attachment = Attachment.fromPath(ShakePhotoStore.path);
      ShakePhotoStore.clear();
      sendMessage("(photo)", attachment, () -> loadMoreFromPhotoSend());
    } else {
      loadMoreIfNoScroll();
    }
  }

  private void loadMoreFromPhotoSend() {
    loadMoreIfNoScroll();
  }

  private void sendMessage(String text, Attachment attachment, ActionCallback complete) {
    // The message is added locally with the device time. handleSendMessageEnd later replaces it
    // with the server timestamp. The first callback updates the message's status in the adapter,
    // and the second handles the server's reply.
    ChatMessage message = MessageManager.getInstance().addClientMessage(System.currentTimeMillis(), text, attachment);
    UserSession.getInstance().sendMessageEntry(message, (data, ok) -> updateMessageResult(message, data, ok), args -> onUploadResponse(message, complete, attachment, args));
    runOnUiThread(() -> refreshListOnQueue());
  }

  private void updateMessageResult(ChatMessage message, String data, boolean ok) {
    message.setSendStatus(data);
    adapter.updateMessageStatus(message, ok);
  }

  private void onUploadResponse(ChatMessage message, ActionCallback complete, Attachment attachment, Object[] args) {
    // Order matters: the message is updated from the reply first, then the caller's completion
    // runs (for example clearing sendingFile), and only then is the attachment released.
    handleSendMessageEnd(message, (JSONObject) args[0]);
    if (complete != null) {
      complete.run();
    }

    if (attachment != null) {
      attachment.release();
    }

  }

  private void updateSentMessage(ChatMessage message, String data, boolean ok) {
    message.setSendStatus(data);
    adapter.updateMessageStatus(message, ok);
  }

  private void refreshListOnQueue() {
    adapter.notifyDataSetChanged();
    scrollToEnd();
  }

  private void onPhotoPicked(Attachment attachment, Uri uri, ContentResolver resolver) {
    // sendingFile is set only if the image loaded. If loadImage fails, nothing is sent and the
    // flag stays unchanged.
    if (attachment.loadImage(uri, resolver)) {
      sendingFile = true;
      sendMessage("(photo)", attachment, () -> clearPhotoSendingFlag());
    }

  }

  private void onVideoPicked(Attachment attachment, Uri uri, ContentResolver resolver) {
    if (attachment.loadVideo(uri, resolver)) {
      sendingFile = true;
      sendMessage("(video)", attachment, () -> clearVideoSendingFlag());
    }

  }

  private void clearVideoSendingFlag() {
    sendingFile = false;
  }

  private void openImagePicker() {
    // A send in progress takes precedence and shows a toast. Otherwise the chooser opens only when
    // no chooser is open and some activity handles GET_CONTENT for images. When no activity
    // matches, nothing happens.
    if (sendingFile) {
      Toast.makeText(currentActivity, R.string.hc_message_list_only_can_send_one_file, Toast.LENGTH_SHORT).show();
    } else if (!pickerOpen) {
      PackageManager packageManager = currentActivity.getPackageManager();
      Intent query = new Intent("android.intent.action.GET_CONTENT");
      query.setType("image/*");
      if (packageManager.queryIntentActivities(query, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
        pickerOpen = true;
        Intent picker = new Intent("android.intent.action.GET_CONTENT").setType("image/*");
        safeDkStartActivityForResult(this,Intent.createChooser(picker, getResources().getString(R.string.hc_photo_size_alert_title)), REQUEST_IMAGE_PICK);
      }
    }

  }

  private void openVideoPicker() {
    if (sendingFile) {
      Toast.makeText(currentActivity, R.string.hc_message_list_only_can_send_one_file, Toast.LENGTH_SHORT).show();
    } else if (!pickerOpen) {
      PackageManager packageManager = currentActivity.getPackageManager();
      Intent query = new Intent("android.intent.action.GET_CONTENT");
      query.setType("video/*");
      if (packageManager.queryIntentActivities(query, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
        pickerOpen = true;
        Intent picker = new Intent("android.intent.action.GET_CONTENT").setType("video/*");
        safeDkStartActivityForResult(this,Intent.createChooser(picker, getResources().getString(R.string.hc_video_size_alert_title)), REQUEST_VIDEO_PICK);
      }
    }

  }

  private void updateStateAndRefresh() {
    updateChatboxVisibility();
    adapter.notifyDataSetChanged();
    scrollToEnd();
  }

  private void refreshStateOnUi() {
    runOnUiThread(() -> this.updateStateAndRefresh());
  }

  private void handleSocketMessage(JSONObject data) {
    // MessageManager adds the incoming message, then the UI thread re-checks the chatbox state and
    // scrolls to the end.
    MessageManager.getInstance().addMessage(data, () -> refreshStateOnUi());
  }

  private void onSocketMessageReceived(Object[] args) {
    Utilities.getInstance().handleMessage("socket onMessage: " + args[0]);
    handleSocketMessage((JSONObject) args[0]);
    // An incoming message ends any typing indicator that is showing.
    hideTypingIfActive();
  }

  private void handleArrivedMessage(ChatMessage message) {
    updateChatboxVisibility();
    adapter.notifyDataSetChanged();
    // Only an update to the last message schedules a scroll. The 100 ms delay is handled by
    // scheduleScrollToEnd.
    if (MessageManager.getInstance().isLastMessage(message)) {
      scheduleScrollToEnd();
    }
  }

  private void reportMetaConnected() {
    ServerApiHelper.getInstance().logMetaData(true, (ok, data) -> this.onConnectMetaLogged(ok, data));
  }

  private void onConnectMetaLogged(boolean isSuccess, String data) {
    // Once the connect metadata is reported, the socket is connected. On failure, and while the
    // socket has never connected, a retry is posted after 5 seconds.
    if (isSuccess) {
      registerSocketListeners();
    } else if (!socketConnected) {
      final Handler handler = new Handler();
      handler.postDelayed(() -> this.onRetryTimeout(handler), RETRY_DELAY_MS);
      pendingHandlers.add(handler);
    }

  }

  private void onRetryTimeout(Handler handler) {
    runOnUiThread(() -> this.onRetryRemoved(handler));
  }

  private void onRetryRemoved(Handler handler) {
    pendingHandlers.remove(handler);
    // The retry still runs after a failure, but it only acts while this screen exists and the API
    // helper is offline. It then shows the no-internet text and reports again, so retries repeat
    // every 5 seconds until one succeeds or the screen goes away.
    if (currentActivity != null && !ServerApiHelper.getInstance().isConnected() && progressBar != null) {
      progressBar.setVisibility(View.GONE);
      noInternetText.setVisibility(View.VISIBLE);
      reportMetaConnected();
    }

  }

  private void reportMetaDisconnected() {
    ServerApiHelper.getInstance().logMetaData(false, (ok, data) -> this.onDisconnectLogged(ok, data));
  }

  private void onDisconnectLogged(boolean isSuccess, String data) {
    // The offline message is shown only when the disconnect report also fails and the API helper
    // is offline. Otherwise the progress bar from onSocketDisconnect remains.
    if (!isSuccess && !ServerApiHelper.getInstance().isConnected()) {
      runOnUiThread(() -> this.showOfflineState());
    }

  }

  private void onSocketConnect(Object[] args) {
    SdkLogger.info("Helpchatter", "socket connect success");
    // Marks both this screen and the session as connected, sends socket info, then starts the
    // app-info and new-messages fetch.
    socketConnected = true;
    UserSession.getInstance().connected = true;
    UserSession.getInstance().sendSocketInfo();
    fetchAppInfo();
  }

  private void onSocketDisconnect(Object[] args) {
    SdkLogger.info("Helpchatter", "socket onDisconnect: " + args[0]);
    UserSession.getInstance().connected = false;
    runOnUiThread(() -> this.showProgressBar());
    reportMetaDisconnected();
  }

  /**
   * Static, so it touches only the session's connected flag and none of this screen's views.
   */
  private static void onSocketReconnect(Object[] args) {
    SdkLogger.info("Helpchatter", "socket onReconnect: " + args[0]);
    UserSession.getInstance().connected = true;
  }

  /**
   * Marks the message as sent with the server timestamp. It returns false when the reply lacks a
   * timestamp, which stops the resend chain in onResendMessageResult.
   */
  private boolean resendMessage(ChatMessage message, JSONObject data) {
    MessageManager manager = MessageManager.getInstance();

    try {
      manager.markSent(message, data.getLong("timestamp"));
      return true;
    } catch (JSONException e) {
      SdkLogger.error("Helpchatter", "onResendMessage error: " + e);
      Utilities.getInstance().logError("HelpchatterActivity", "onResendMessage error", e);
      return false;
    }
  }

  private void onResendMessageResult(ChatMessage message, Object[] args) {
    if (resendMessage(message, (JSONObject) args[0])) {
      resendPendingMessage();
    }
  }

  /**
   * Sends unsent messages one at a time, each started from the previous reply. When getFirstUnsent
   * returns null, the list is refreshed and any pending photo is sent.
   */
  private void resendPendingMessage() {
    ChatMessage message = MessageManager.getInstance().getFirstUnsent();
    if (message != null) {
      Utilities.getInstance().handleMessage("resendFailedMessage");
      UserSession.getInstance().sendMessageEntry(message, (data, ok) -> this.updateSentMessage(message, data, ok), args -> this.onResendMessageResult(message, args));
    } else {
      runOnUiThread(() -> this.refreshListAfterResend());
      sendPendingPhoto();
    }

  }

  private void handleSendMessageEnd(ChatMessage message, JSONObject data) {
    MessageManager manager = MessageManager.getInstance();

    try {
      // The reply's "video" field is passed on when present, and an empty string otherwise. A
      // missing timestamp skips the update, but the refresh below still runs.
      manager.updateMessage(message, data.getLong("timestamp"), data.has("video") ? data.getString("video") : "");
    } catch (JSONException e) {
      SdkLogger.error("Helpchatter", "onSendMessageEnd error: " + e);
      Utilities.getInstance().logError("HelpchatterActivity", "onSendMessageEnd error", e);
    }

    runOnUiThread(() -> this.refreshListAfterSend());
  }

  private void refreshListAfterSend() {
    adapter.notifyDataSetChanged();
    scrollToEnd();
  }

  private void refreshListAfterResend() {
    adapter.notifyDataSetChanged();
    scrollToEnd();
  }

  /**
   * Logs a fixed trace line, then starts the activity for a result. A null intent is ignored.
   */
  public static void safeDkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
    if (intent == null) {
      return;
    } else {
      activity.startActivityForResult(intent, requestCode);
    }
  }
}
