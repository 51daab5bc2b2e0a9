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

/**
 * Static fields are shared by every chat screen and outlive any one activity.
 */
public abstract class BaseChatActivity extends BaseActivity
{
  public static boolean isEditing = false;
  public static boolean isSending = false;
  public static boolean isVoiceMode = false;
  public static int maxRecordSeconds = 0;
  public static int recordSeconds = 0;
  public static int selectedCount = 0;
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
   * Positions index into messages; the delete button is enabled exactly while this set is
   * non-empty.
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
  private PopupWindow menuPopup = null;
  private View menuView = null;
  private ImageView micView = null;
  private ProgressBar progressBar = null;
  private TextView statusView = null;
  private TextView timeView = null;
  private Runnable timerTask = new ChatNoopRunnable(this);
  View.OnTouchListener touchListener = new ChatTouchListener(this);
  
  private void handleCopyMenu(MenuItem paramMenuItem)
  {
    int j = paramMenuItem.getItemId();
    int i = paramMenuItem.getOrder();
    BaseMessage localBaseMessage = this.messages.get(i);
    if (j == 0) {
      copyMessage(localBaseMessage);
    } else if (j == 5) {
      removeMessage(localBaseMessage);
    } else if (j == 4) {
      enterSelectMode(i);
    }
  }
  
  private void handleGroup1Menu(MenuItem paramMenuItem)
  {
    int j = paramMenuItem.getItemId();
    int i = paramMenuItem.getOrder();
    BaseMessage localBaseMessage = this.messages.get(i);
    if (j == 5) {
      removeMessage(localBaseMessage);
    } else if (j == 4) {
      enterSelectMode(i);
    }
  }
  
  private void handleGroup2Menu(MenuItem paramMenuItem)
  {
    int j = paramMenuItem.getItemId();
    int i = paramMenuItem.getOrder();
    BaseMessage localBaseMessage = this.messages.get(i);
    if (j == 5) {
      removeMessage(localBaseMessage);
    } else if (j == 4) {
      enterSelectMode(i);
    }
  }
  
  private void handleGroup3Menu(MenuItem paramMenuItem)
  {
    int j = paramMenuItem.getItemId();
    int i = paramMenuItem.getOrder();
    this.messages.get(i);
    if (j == 4) {
      enterSelectMode(i);
    }
  }
  
  private void handleGroup4Menu(MenuItem paramMenuItem)
  {
    int j = paramMenuItem.getItemId();
    int i = paramMenuItem.getOrder();
    if (j == 4) {
      enterSelectMode(i);
    }
  }
  
  private void handleGroup5Menu(MenuItem paramMenuItem)
  {
    int j = paramMenuItem.getItemId();
    int i = paramMenuItem.getOrder();
    BaseMessage localBaseMessage = this.messages.get(i);
    if (j == 4) {
      enterSelectMode(i);
    } else if (j == 0) {
      copyMessage(localBaseMessage);
    }
  }
  
  private void handleGroup7Menu(MenuItem paramMenuItem)
  {
    int j = paramMenuItem.getItemId();
    int i = paramMenuItem.getOrder();
    this.messages.get(i);
    if (j == 4) {
      enterSelectMode(i);
    }
  }
  
  private void onPositionChanged(int paramInt) {}
  
  private void openImageProcessor(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setClass(this, ImageProcessorActivity.class);
    localIntent.putExtra("entirePath", paramString);
    localIntent.putExtra("savePath", AppPaths.imageCacheDir);
    startActivityForResult(localIntent, 10);
  }
  
  private void setupFooter()
  {
    this.footerView.setCallback(new ChatViewCallback(this));
  }
  
  /**
   * Pads each part to two digits: 75 gives "01:15" and 600 gives "10:00"; minutes are not wrapped
   * at 60.
   */
  private String formatTime(int paramInt)
  {
    String str2 = String.valueOf(paramInt / 60);
    String str1 = String.valueOf(paramInt % 60);
    if (Integer.parseInt(str2) < 10) {
      str2 = "0" + str2;
    }
    if (Integer.parseInt(str1) < 10) {
      str1 = "0" + str1;
    }
    return str2 + ":" + str1;
  }
  
  protected abstract List<BaseMessage> getMessageList();
  
  protected void onRecordTimeout() {}
  
  protected void startUpload(String paramString)
  {
    new MediaScanClient(this, paramString);
  }
  
  protected abstract void setMessages(List<BaseMessage> paramList);
  
  /**
   * Counts one second per call and caps the display at 60. Every call at or past 60 shows "01:00"
   * and repeats onRecordTimeout and the toast.
   */
  private void updateTimer()
  {
    int i;
    if (++this.elapsedSeconds >= 60) {
      i = 60;
    } else {
      i = this.elapsedSeconds;
    }
    this.timeView.setText(formatTime(i));
    if (i == 60)
    {
      onRecordTimeout();
      ToastUtils.show(StringIds.recordTimeLimit);
    }
  }
  
  /**
   * Enables delete only on the 0 to 1 change; duplicate positions leave the set size unchanged.
   */
  public void addSelected(int paramInt)
  {
    this.selectedPositions.add(Integer.valueOf(paramInt));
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
    this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 16000);
    this.recorder.startRecording();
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
    byte[] arrayOfByte = new byte[16000];
    this.voiceData.add(Arrays.copyOf(arrayOfByte, this.recorder.read(arrayOfByte, 0, arrayOfByte.length, AudioRecord.READ_NON_BLOCKING)));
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
    readClip();
    releaseRecorder();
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
  
  void updateRecordTime(Integer paramInteger)
  {
    this.elapsedSeconds = paramInteger.intValue() - 1;
    if (this.timeView != null) {
      updateTimer();
    }
  }
  
  @SuppressLint({"NewApi"})
  protected void copyMessage(BaseMessage paramBaseMessage)
  {
    String str = paramBaseMessage.getExtraInfo();
    ((ClipboardManager)getSystemService("clipboard")).setText(str);
  }
  
  /**
   * Removes from the highest position down so each removal leaves the remaining lower indices
   * valid. Example: positions {2, 5} remove 5 first, then 2.
   */
  protected void deleteSelected()
  {
    ArrayList<Integer> localArrayList = new ArrayList<Integer>(this.selectedPositions);
    Collections.sort(localArrayList);
    int i = localArrayList.size() - 1;
    while (i >= 0)
    {
      int j = localArrayList.get(i).intValue();
      BaseMessage localBaseMessage = this.messages.remove(j);
      getDataManager().removeMessage(localBaseMessage);
      i -= 1;
    }
    exitSelectMode();
  }
  
  protected void enterSelectMode(int paramInt)
  {
    this.isSelectMode = true;
    this.footerView.hidePanel();
    this.footerView.setVisibility(8);
    this.selectBar.setVisibility(0);
    this.messageAdapter.setSelectMode(true);
    this.messageAdapter.setCheckedPosition(paramInt);
    this.messageAdapter.notifyDataSetChanged();
    addSelected(paramInt);
  }
  
  /**
   * Recorded positions can point past the end after deleteSelected, so those are skipped.
   * setVisible(false) clears the check mark on the rest.
   */
  protected void exitSelectMode()
  {
    for (Integer localInteger : this.selectedPositions)
    {
      int i = localInteger.intValue();
      if (i < this.messages.size())
      {
        BaseMessage localBaseMessage = this.messages.get(i);
        if (localBaseMessage != null) {
          localBaseMessage.setVisible(false);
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
  
  /**
   * The first back press only closes an open footer panel; the next one resets the screen.
   */
  @Override
  public void handleBack()
  {
    if (this.footerView.isPanelShown()) {
      this.footerView.hidePanel();
    } else {
      resetState();
    }
  }
  
  public void onReady() {}
  
  /**
   * The file name comes from the current time in milliseconds. The URI is kept in
   * AppContext.cameraUri because the result arrives later in onActivityResult.
   */
  protected void openCamera()
  {
    Intent localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
    String str1 = AppPaths.cameraDir;
    String str = System.currentTimeMillis() + ".jpg";
    File localFile = new File(str1);
    if (!localFile.exists()) {
      localFile.mkdirs();
    }
    AppContext.cameraUri = Uri.fromFile(new File(str1, str));
    localIntent.putExtra("output", AppContext.cameraUri);
    startActivityForResult(localIntent, 2);
  }
  
  protected void openGallery()
  {
    Intent localIntent = new Intent();
    localIntent.setType("image/*");
    localIntent.setAction("android.intent.action.GET_CONTENT");
    startActivityForResult(localIntent, 1);
  }
  
  public void removeMessage(BaseMessage paramBaseMessage)
  {
    this.messages.remove(paramBaseMessage);
    getDataManager().removeMessage(paramBaseMessage);
    this.messageAdapter.notifyDataSetChanged();
  }
  
  /**
   * Disables delete once the last position is removed.
   */
  public void removeSelected(int paramInt)
  {
    this.selectedPositions.remove(Integer.valueOf(paramInt));
    if (this.selectedPositions.size() == 0) {
      this.deleteButton.setEnabled(false);
    }
  }
  
  @Override
  protected void resetState()
  {
    if (this.isSelectMode) {
      exitSelectMode();
    }
    onReady();
  }
  
  /**
   * Posted so the scroll runs after the list has laid out; nothing happens when the list is empty.
   */
  public void scrollToBottom()
  {
    if (this.listView != null)
    {
      int i = this.listView.getCount();
      if (i > 0) {
        this.listView.post(new ScrollToPreviousTask(this, i));
      }
    }
  }
  
  /**
   * Pull-to-refresh is turned off once every stored message is loaded.
   */
  protected void refreshMessages()
  {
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
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    // -1 is RESULT_OK; cancelled results are ignored. Request codes: 1 gallery, 2 camera, 10 image
    // processor.
    if (-1 == paramInt2) {
      switch (paramInt1)
      {
      case 1:
        openImageProcessor(paramIntent.getData().toString());
        break;
      case 2:
        startUpload(AppContext.cameraUri.getPath());
        openImageProcessor(AppContext.cameraUri.toString());
        break;
      case 10:
      {
        String str = paramIntent.getStringExtra("entirePath");
        if (str != null)
        {
          Uri localUri = Uri.parse(str);
          // Quality 75: a 200x200 thumbnail and an 800x800 image are made from the same source.
          byte[] thumbBytes = BitmapUtils.compress(this, localUri, 75, 200, 200);
          byte[] arrayOfByte = BitmapUtils.compress(this, localUri, 75, 800, 800);
          // The thumbnail name is the current time in milliseconds followed by "Thumb.jpg", in the
          // image cache directory.
          String thumbPath = AppPaths.imageCacheDir + String.valueOf(System.currentTimeMillis() + "Thumb.jpg");
          try
          {
            if (false) {
              throw (IOException)null;
            }
            ChatCacheUtil.saveBitmap(this, BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length, BitmapUtils.decodeOptions()), thumbPath);
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
          }
          Cursor localCursor = getContentResolver().query(localUri, null, null, null, null);
          String imagePath;
          if (localCursor != null)
          {
            localCursor.moveToFirst();
            // Column 1 of the content query is taken as the image path.
            imagePath = localCursor.getString(1);
            localCursor.close();
          }
          else
          {
            imagePath = localUri.getPath();
          }
          ImageMessage localImageMessage = getDataManager().createImageMessage(imagePath, thumbPath, arrayOfByte, "");
          this.messages.add(localImageMessage);
          this.messageAdapter.notifyDataSetChanged();
        }
        break;
      }
      default:
        break;
      }
    }
  }
  
  /**
   * The group id picks the handler, the item order carries the message position, and the item id
   * picks the action: 0 copy, 4 select mode, 5 remove. Other groups are ignored.
   */
  @Override
  public boolean onContextItemSelected(MenuItem paramMenuItem)
  {
    super.onContextItemSelected(paramMenuItem);
    int i = paramMenuItem.getGroupId();
    if (i == 0) {
      handleCopyMenu(paramMenuItem);
    } else if (i == 1) {
      handleGroup1Menu(paramMenuItem);
    } else if (i == 2) {
      handleGroup2Menu(paramMenuItem);
    } else if (i == 3) {
      handleGroup3Menu(paramMenuItem);
    } else if (i == 4) {
      handleGroup4Menu(paramMenuItem);
    } else if (i == 5) {
      handleGroup5Menu(paramMenuItem);
    } else if (i == 7) {
      handleGroup7Menu(paramMenuItem);
    }
    return false;
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    ActivityUtils.initialize();
    // 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, so the keyboard starts hidden.
    getWindow().setSoftInputMode(3);
    this.rootLayout = ((RelativeLayout)findViewById(ViewIds.chatRoot));
    this.titleView = ((TextView)findViewById(ViewIds.title));
    this.listView = ((RefreshListView)findViewById(ViewIds.list));
    this.footerView = ((ChatFooterView)findViewById(ViewIds.chatFooter));
    this.footerView.bindActivity(this);
    this.selectBar = ((LinearLayout)findViewById(ViewIds.selectBar));
    this.leftButton = ((Button)findViewById(ViewIds.leftButton));
    this.deleteButton = ((Button)findViewById(ViewIds.deleteButton));
    this.listView.setOnTouchListener(this.touchListener);
    setupFooter();
    this.sensorManager = ((SensorManager)getSystemService("sensor"));
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // Paired with onResume so the sensor is only listened to while in the foreground.
    this.sensorManager.unregisterListener(this.sensorListener);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Sensor type 8 is the proximity sensor, and rate 3 is SENSOR_DELAY_NORMAL.
    this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(8), 3);
  }
  
  /**
   * Marks every message, records every position and enables delete.
   */
  protected void selectAll()
  {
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
  
  protected abstract ChatSession getDataManager();
}
