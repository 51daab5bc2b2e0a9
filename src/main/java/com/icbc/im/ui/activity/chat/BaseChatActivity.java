/*
 * Base screen for a chat: a pull-to-refresh message list, an input footer, and a select bar for
 * picking messages to delete. Subclasses supply the ChatSession through getDataManager and the
 * message list through getMessageList and setMessages. Long-press menu choices arrive in
 * onContextItemSelected, where the group id picks a handler and the item order gives the message
 * position; handlers copy, remove or enter select mode. Select mode keeps positions in
 * selectedPositions, ties the Delete button to them, and deleteSelected removes those messages
 * from both the list and the session. Voice recording runs from startRecording through per-second
 * clips in voiceData until stopRecording or cancelRecording, and images come back through
 * onActivityResult from the gallery, the camera and ImageProcessorActivity.
 */
package com.icbc.im.ui.activity.chat;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icbc.core.listener.BindListener;
import com.icbc.im.application.AppContext;
import com.icbc.im.config.AppPaths;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.datastruct.message.ImageMessage;
import com.icbc.im.datastruct.message.VoiceMessage;
import com.icbc.im.ui.activity.BaseActivity;
import com.icbc.im.ui.activity.chat.adapter.MessageAdapter;
import com.icbc.im.ui.chatview.ChatViewListener;
import com.icbc.im.ui.chatview.ChatFooterView;
import com.icbc.im.ui.support.RefreshListView;
import com.icbc.im.utils.android.ActivityUtils;
import com.icbc.im.utils.android.ToastUtils;
import com.icbc.im.utils.image.BitmapUtils;
import com.icbc.im.utils.common.ChatCacheUtil;
import com.icbc.res.StringIds;
import com.icbc.res.ViewIds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public abstract class BaseChatActivity extends BaseActivity
{
  /**
   * Static, so these flags and counters are shared by every instance of any chat screen and
   * outlive each one.
   */
  public static boolean isEditing = false;
  public static boolean isSending = false;
  public static boolean isVoiceMode = false;
  public static int maxRecordSeconds = 0;
  public static int recordSeconds = 0;
  public static int selectedCount = 0;
  /**
   * Seconds of the current recording: updateTimer advances it, startRecording and cancelRecording
   * reset it, and updateRecordTime sets it.
   */
  private int elapsedSeconds;
  protected RelativeLayout rootLayout;
  protected List<BaseMessage> messages;
  protected TextView titleView;
  protected RefreshListView listView;
  protected MessageAdapter messageAdapter;
  protected ChatFooterView footerView;
  protected LinearLayout selectBar;
  protected Button leftButton;
  protected Button deleteButton;
  protected PowerManager.WakeLock wakeLock = null;
  /**
   * Holds positions into messages, not message objects, so entries go stale if messages is
   * reordered or shrunk; the HashSet ignores a repeated position.
   */
  protected HashSet<Integer> selectedPositions = new HashSet<Integer>();
  protected boolean isSelectMode = false;
  protected View hintView = null;
  protected TextView hintTextView = null;
  protected String pendingText = null;
  protected boolean isLoading = false;
  protected boolean isPlaying = false;
  protected boolean isRecordingVoice = false;
  /** The recording has ended; the voice message is closed once its start is acknowledged. */
  protected boolean isRecordEnded = false;
  protected boolean isRefreshing = false;
  protected boolean isScrolling = false;
  /**
   * One byte array per clip of 16-bit mono PCM at 8000 Hz; cancelRecording clears it, but
   * stopRecording does not.
   */
  protected ArrayList<byte[]> voiceData = new ArrayList<byte[]>();
  protected int pageSize = 0;
  protected int pageIndex = 0;
  protected int loadedCount = 0;
  protected SensorManager sensorManager = null;
  protected Handler handler = new ChatMessageHandler(this);
  private SensorEventListener sensorListener = new ChatSensorListener(this);
  public ChatViewListener chatEventListener = new DefaultChatViewListener(this);
  private VoiceMessage currentVoice = null;
  protected AudioRecord recorder = null;
  private BindListener bindListener = new ChatEventAdapter(this);
  private Runnable delayTask = new ScrollStateSaver(this);
  /**
   * Reused as the popup that shows the recording time: startRecording creates it and
   * releaseRecorder dismisses it.
   */
  private PopupWindow menuPopup = null;
  private View menuView = null;
  private ImageView micView = null;
  private ProgressBar progressBar = null;
  private TextView statusView = null;
  private TextView timeView = null;
  private Runnable timerTask = new ChatNoopRunnable(this);
  View.OnTouchListener touchListener = new ChatTouchListener(this);
  
  /**
   * Group 0 menu: item 0 copies the message text, 5 removes the message, and 4 enters select mode
   * with that message chosen; any other id does nothing. The item order holds the message's index
   * in messages.
   */
  private void handleCopyMenu(MenuItem item)
  {
    int itemId = item.getItemId();
    int position = item.getOrder();
    BaseMessage message = this.messages.get(position);
    if (itemId == 0) {
      copyMessage(message);
    } else if (itemId == 5) {
      removeMessage(message);
    } else if (itemId == 4) {
      enterSelectMode(position);
    }
  }
  
  /**
   * Same as group 0 without copying: only ids 5 and 4 act.
   */
  private void handleGroup1Menu(MenuItem item)
  {
    int itemId = item.getItemId();
    int position = item.getOrder();
    BaseMessage message = this.messages.get(position);
    if (itemId == 5) {
      removeMessage(message);
    } else if (itemId == 4) {
      enterSelectMode(position);
    }
  }
  
  private void handleGroup2Menu(MenuItem item)
  {
    int itemId = item.getItemId();
    int position = item.getOrder();
    BaseMessage message = this.messages.get(position);
    if (itemId == 5) {
      removeMessage(message);
    } else if (itemId == 4) {
      enterSelectMode(position);
    }
  }
  
  private void handleGroup3Menu(MenuItem item)
  {
    int itemId = item.getItemId();
    int position = item.getOrder();
    this.messages.get(position);
    if (itemId == 4) {
      enterSelectMode(position);
    }
  }
  
  /**
   * Group 4 offers only select mode and never reads messages, so the position is used as given.
   */
  private void handleGroup4Menu(MenuItem item)
  {
    int itemId = item.getItemId();
    int position = item.getOrder();
    if (itemId == 4) {
      enterSelectMode(position);
    }
  }
  
  /**
   * Group 5 allows select mode (4) and copy (0), but not removal.
   */
  private void handleGroup5Menu(MenuItem item)
  {
    int itemId = item.getItemId();
    int position = item.getOrder();
    BaseMessage message = this.messages.get(position);
    if (itemId == 4) {
      enterSelectMode(position);
    } else if (itemId == 0) {
      copyMessage(message);
    }
  }
  
  private void handleGroup7Menu(MenuItem item)
  {
    int itemId = item.getItemId();
    int position = item.getOrder();
    this.messages.get(position);
    if (itemId == 4) {
      enterSelectMode(position);
    }
  }
  
  private void onPositionChanged(int position) {}
  
  private void openImageProcessor(String imageUri)
  {
    Intent intent = new Intent();
    intent.setClass(this, ImageProcessorActivity.class);
    intent.putExtra("entirePath", imageUri);
    intent.putExtra("savePath", AppPaths.imageCacheDir);
    startActivityForResult(intent, 10);
  }
  
  private void setupFooter()
  {
    this.footerView.setCallback(new ChatViewCallback(this));
  }
  
  /**
   * Formats seconds as zero-padded mm:ss: 125 gives 2 and 5, padded to "02:05". Minutes are not
   * capped, so 6000 gives "100:00".
   */
  private String formatTime(int totalSeconds)
  {
    String minutes = String.valueOf(totalSeconds / 60);
    String seconds = String.valueOf(totalSeconds % 60);
    if (Integer.parseInt(minutes) < 10) {
      minutes = "0" + minutes;
    }
    if (Integer.parseInt(seconds) < 10) {
      seconds = "0" + seconds;
    }
    return minutes + ":" + seconds;
  }
  
  protected abstract List<BaseMessage> getMessageList();
  
  /**
   * Called by updateTimer whenever the shown time is 60; empty here, for subclasses to override.
   */
  protected void onRecordTimeout() {}
  
  /**
   * Creates a MediaScanClient for the file path; onActivityResult uses it for a camera shot before
   * opening the image processor.
   */
  protected void startUpload(String path)
  {
    new MediaScanClient(this, path);
  }
  
  protected abstract void setMessages(List<BaseMessage> messages);
  
  /**
   * Pre-increments elapsedSeconds and shows it capped at 60, so the display stops at "01:00". From
   * then on, every call fires onRecordTimeout and the time-limit toast again.
   */
  private void updateTimer()
  {
    int seconds;
    if (++this.elapsedSeconds >= 60) {
      seconds = 60;
    } else {
      seconds = this.elapsedSeconds;
    }
    this.timeView.setText(formatTime(seconds));
    if (seconds == 60)
    {
      onRecordTimeout();
      ToastUtils.show(StringIds.recordTimeLimit);
    }
  }
  
  /**
   * The Delete button turns on when the set goes from empty to one entry; removeSelected turns it
   * off again at zero.
   */
  public void addSelected(int position)
  {
    this.selectedPositions.add(Integer.valueOf(position));
    if (this.selectedPositions.size() == 1) {
      this.deleteButton.setEnabled(true);
    }
  }
  
  /**
   * Records from the microphone (8000 Hz, 16-bit mono) and shows the time in a popup; timerTask
   * takes the sound as one clip a second.
   */
  void startRecording()
  {
    // A 16000-byte buffer holds one second of audio here: 8000 samples a second times 2 bytes per
    // 16-bit mono sample.
    this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 16000);
    this.recorder.startRecording();
    // Clears the state left by an earlier recording; the first timer run is posted one second
    // later.
    this.isRecordEnded = false;
    this.elapsedSeconds = 0;
    this.timeView = new TextView(this);
    this.timeView.setText(formatTime(0));
    this.menuPopup = new PopupWindow(this.timeView, -2, -2);
    // 17 is Gravity.CENTER.
    this.menuPopup.showAtLocation(this.rootLayout, 17, 0, 0);
    this.handler.postDelayed(this.timerTask, 1000L);
  }
  
  /**
   * Each second of recording: a clip, the next second shown (22), and the next run of timerTask.
   */
  void recordClip()
  {
    readClip();
    this.handler.obtainMessage(22, Integer.valueOf(this.elapsedSeconds + 1)).sendToTarget();
    this.handler.postDelayed(this.timerTask, 1000L);
  }
  
  /**
   * Keeps what was recorded since the last clip in voiceData.
   */
  private void readClip()
  {
    // The read is non-blocking, so it takes only what has already been captured, up to the
    // one-second buffer, and copyOf trims the clip to the count returned.
    byte[] buffer = new byte[16000];
    this.voiceData.add(Arrays.copyOf(buffer, this.recorder.read(buffer, 0, buffer.length, AudioRecord.READ_NON_BLOCKING)));
  }
  
  private void releaseRecorder()
  {
    this.recorder.stop();
    this.recorder.release();
    this.recorder = null;
    this.menuPopup.dismiss();
  }
  
  void cancelRecording()
  {
    // Removes any pending run of timerTask before the recorder is released; the clips recorded so
    // far are discarded and the counter is reset.
    this.handler.removeCallbacks(this.timerTask);
    this.isRecordEnded = false;
    this.voiceData.clear();
    this.elapsedSeconds = 0;
    releaseRecorder();
  }
  
  /**
   * Ends the recording and sends the voice message: the clips are sent once its start is
   * acknowledged (ChatMessageListener.onVoiceStatus).
   */
  void stopRecording()
  {
    this.handler.removeCallbacks(this.timerTask);
    this.isRecordEnded = true;
    // The last partial clip is read before releaseRecorder, which stops the recorder and drops it.
    readClip();
    releaseRecorder();
    // Creates the voice message, stores it in the session with addMessage, sends it, and appends
    // it to the visible list.
    this.currentVoice = new VoiceMessage(getDataManager());
    this.currentVoice.setTimestamp(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
    this.currentVoice.setSentTime(getDataManager().resolveChatId(getDataManager()));
    this.currentVoice.setSendStatus(1);
    // Sent as the voice type 1 at 8000 Hz (headers 10 and 19 of the start).
    this.currentVoice.setEndTime(1L);
    this.currentVoice.setDateTime(8000L);
    getDataManager().addMessage(this.currentVoice, true);
    getDataManager().sendMessage(this.currentVoice);
    this.messages.add(this.currentVoice);
    this.messageAdapter.notifyDataSetChanged();
  }
  
  void updateRecordTime(Integer seconds)
  {
    // Stores one less than the given value because updateTimer pre-increments, so a call with 7
    // shows "00:07". Without a timeView, only the counter changes.
    this.elapsedSeconds = seconds.intValue() - 1;
    if (this.timeView != null) {
      updateTimer();
    }
  }
  
  @SuppressLint({"NewApi"})
  protected void copyMessage(BaseMessage message)
  {
    // The copied text is the message's getExtraInfo value; "clipboard" is
    // Context.CLIPBOARD_SERVICE.
    String text = message.getExtraInfo();
    ((ClipboardManager)getSystemService("clipboard")).setText(text);
  }
  
  protected void deleteSelected()
  {
    // Positions are sorted and removed from the highest down, so each removal leaves the lower
    // indices valid: {1, 3} removes index 3, then index 1. Each removed message is also dropped
    // from the session.
    ArrayList<Integer> positions = new ArrayList<Integer>(this.selectedPositions);
    Collections.sort(positions);
    int i = positions.size() - 1;
    while (i >= 0)
    {
      int position = positions.get(i).intValue();
      BaseMessage message = this.messages.remove(position);
      getDataManager().removeMessage(message);
      i -= 1;
    }
    // exitSelectMode then clears the selection and restores the footer.
    exitSelectMode();
  }
  
  protected void enterSelectMode(int position)
  {
    // Swaps the footer (panel closed, then GONE, 8) for the select bar (VISIBLE, 0). It marks the
    // pressed message checked in the adapter before recording it as selected.
    this.isSelectMode = true;
    this.footerView.hidePanel();
    this.footerView.setVisibility(8);
    this.selectBar.setVisibility(0);
    this.messageAdapter.setSelectMode(true);
    this.messageAdapter.setCheckedPosition(position);
    this.messageAdapter.notifyDataSetChanged();
    addSelected(position);
  }
  
  protected void exitSelectMode()
  {
    // Clears the flag that selectAll sets on each selected message. The size check skips positions
    // past the end, as happens after deleteSelected shortens the list.
    for (Integer selectedPosition : this.selectedPositions)
    {
      int position = selectedPosition.intValue();
      if (position < this.messages.size())
      {
        BaseMessage message = this.messages.get(position);
        if (message != null) {
          message.setVisible(false);
        }
      }
    }
    this.isSelectMode = false;
    this.selectedPositions.clear();
    this.selectBar.setVisibility(8);
    this.footerView.setVisibility(0);
    this.footerView.resetInput();
    this.messageAdapter.setSelectMode(false);
    this.messageAdapter.notifyDataSetChanged();
  }
  
  @Override
  public void handleBack()
  {
    // Back first closes an open footer panel. Only when none is open does it leave select mode and
    // call onReady.
    if (this.footerView.isPanelShown()) {
      this.footerView.hidePanel();
    } else {
      resetState();
    }
  }
  
  public void onReady() {}
  
  protected void openCamera()
  {
    // "output" is MediaStore.EXTRA_OUTPUT: the camera writes to a new file in cameraDir, named by
    // the current time, and the directory is created if missing. The URI is kept in
    // AppContext.cameraUri because onActivityResult, request 2, reads the file from there.
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    String dir = AppPaths.cameraDir;
    String fileName = System.currentTimeMillis() + ".jpg";
    File dirFile = new File(dir);
    if (!dirFile.exists()) {
      dirFile.mkdirs();
    }
    AppContext.cameraUri = Uri.fromFile(new File(dir, fileName));
    intent.putExtra("output", AppContext.cameraUri);
    startActivityForResult(intent, 2);
  }
  
  protected void openGallery()
  {
    // Request code 1 marks a gallery pick in onActivityResult.
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction("android.intent.action.GET_CONTENT");
    startActivityForResult(intent, 1);
  }
  
  /**
   * Removes by object, so only the first equal entry in messages goes; the same message is then
   * removed from the session.
   */
  public void removeMessage(BaseMessage message)
  {
    this.messages.remove(message);
    getDataManager().removeMessage(message);
    this.messageAdapter.notifyDataSetChanged();
  }
  
  public void removeSelected(int position)
  {
    this.selectedPositions.remove(Integer.valueOf(position));
    if (this.selectedPositions.size() == 0) {
      this.deleteButton.setEnabled(false);
    }
  }
  
  @Override
  protected void resetState()
  {
    // Leaves select mode only if it is active, then runs onReady, which is empty here, for
    // subclasses.
    if (this.isSelectMode) {
      exitSelectMode();
    }
    onReady();
  }
  
  public void scrollToBottom()
  {
    if (this.listView != null)
    {
      int count = this.listView.getCount();
      if (count > 0) {
        // Runs only when the list has rows; the task is posted with the row count, so it runs
        // later from the list's message queue.
        this.listView.post(new ScrollToPreviousTask(this, count));
      }
    }
  }
  
  protected void refreshMessages()
  {
    // Loads the next page from the session, ends the refresh animation, and rebinds the adapter to
    // the subclass's list. Once that list holds as many messages as the session counts,
    // pull-to-refresh is turned off.
    setMessages(getDataManager().loadMoreMessages());
    this.listView.onRefreshComplete();
    this.messageAdapter.setMessages(getMessageList());
    this.messageAdapter.notifyDataSetChanged();
    if (getMessageList().size() == getDataManager().getMessageCount()) {
      this.listView.disableRefresh();
    }
  }
  
  protected synchronized void onRefresh() {}
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // -1 is RESULT_OK, so cancelled results are ignored. Requests 1 (gallery) and 2 (camera) both
    // open the image processor under request 10, and that result builds the image message.
    if (-1 == resultCode) {
      switch (requestCode)
      {
      case 1:
        openImageProcessor(data.getData().toString());
        break;
      case 2:
        // The camera result carries no data here, so the file path comes from
        // AppContext.cameraUri, set in openCamera.
        startUpload(AppContext.cameraUri.getPath());
        openImageProcessor(AppContext.cameraUri.toString());
        break;
      case 10:
      {
        String entirePath = data.getStringExtra("entirePath");
        if (entirePath != null)
        {
          Uri uri = Uri.parse(entirePath);
          // Makes two compressed copies of the same image: one with the arguments 75, 200, 200 for
          // the thumbnail file, and one with 75, 800, 800 used as the image bytes.
          byte[] thumbBytes = BitmapUtils.compress(this, uri, 75, 200, 200);
          byte[] imageBytes = BitmapUtils.compress(this, uri, 75, 800, 800);
          String thumbPath = AppPaths.imageCacheDir + String.valueOf(System.currentTimeMillis() + "Thumb.jpg");
          try
          {
            // A failed thumbnail save is only printed; the message is still created with
            // thumbPath.
            ChatCacheUtil.saveBitmap(this, BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length, BitmapUtils.decodeOptions()), thumbPath);
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
          // Column 1 of the first row is taken as the file path; when the resolver returns no
          // cursor, the URI's own path is used instead.
          Cursor cursor = getContentResolver().query(uri, null, null, null, null);
          String imagePath;
          if (cursor != null)
          {
            cursor.moveToFirst();
            imagePath = cursor.getString(1);
            cursor.close();
          }
          else
          {
            imagePath = uri.getPath();
          }
          // createImageMessage gets both paths, the larger bytes and an empty string; the new
          // message is shown at once.
          ImageMessage imageMessage = getDataManager().createImageMessage(imagePath, thumbPath, imageBytes, "");
          this.messages.add(imageMessage);
          this.messageAdapter.notifyDataSetChanged();
        }
        break;
      }
      default:
        break;
      }
    }
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // The group id tells which set of choices the menu offered. Group 6 and groups above 7 are
    // ignored, and false is returned in every case.
    super.onContextItemSelected(item);
    int groupId = item.getGroupId();
    if (groupId == 0) {
      handleCopyMenu(item);
    } else if (groupId == 1) {
      handleGroup1Menu(item);
    } else if (groupId == 2) {
      handleGroup2Menu(item);
    } else if (groupId == 3) {
      handleGroup3Menu(item);
    } else if (groupId == 4) {
      handleGroup4Menu(item);
    } else if (groupId == 5) {
      handleGroup5Menu(item);
    } else if (groupId == 7) {
      handleGroup7Menu(item);
    }
    return false;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ActivityUtils.initialize();
    // 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, so the keyboard stays closed on entry.
    getWindow().setSoftInputMode(3);
    this.rootLayout = ((RelativeLayout)findViewById(ViewIds.chatRoot));
    this.titleView = ((TextView)findViewById(ViewIds.title));
    this.listView = ((RefreshListView)findViewById(ViewIds.list));
    this.footerView = ((ChatFooterView)findViewById(ViewIds.chatFooter));
    // The footer is bound to this activity and gets its callback in setupFooter.
    this.footerView.bindActivity(this);
    this.selectBar = ((LinearLayout)findViewById(ViewIds.selectBar));
    this.leftButton = ((Button)findViewById(ViewIds.leftButton));
    this.deleteButton = ((Button)findViewById(ViewIds.deleteButton));
    this.listView.setOnTouchListener(this.touchListener);
    setupFooter();
    // The sensor manager is only stored here; onResume registers the listener and onPause removes
    // it.
    this.sensorManager = ((SensorManager)getSystemService("sensor"));
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    this.sensorManager.unregisterListener(this.sensorListener);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Sensor type 8 is TYPE_PROXIMITY and rate 3 is SENSOR_DELAY_NORMAL. onPause unregisters the
    // listener, so it runs only while the screen is in front.
    this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(8), 3);
  }
  
  protected void selectAll()
  {
    // Marks every message and adds every index, then enables Delete and redraws; exitSelectMode
    // later clears each of these flags.
    int i = 0;
    while (i < this.messages.size())
    {
      this.messages.get(i).setVisible(true);
      this.selectedPositions.add(Integer.valueOf(i));
      i += 1;
    }
    this.deleteButton.setEnabled(true);
    this.messageAdapter.notifyDataSetChanged();
  }
  
  /**
   * Subclasses supply the session used for sending, storing, removing and paging messages.
   */
  protected abstract ChatSession getDataManager();
}
