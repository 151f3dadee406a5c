/*
 * Drives a lesson reading screen where the user records audio for a lesson into a local file,
 * optionally over looping background music, then plays it back, re-records or uploads it, while a
 * server record loaded separately can be played, shared or deleted. onCreate reads the lesson id
 * and user, then builds the recorder, player, upload dialog and request helpers, and loadRecord
 * fills a Record whose result decides whether the server-record panel shows. Recording state
 * arrives as messages at weakHandler, which is handed to the recorder when recording starts; it
 * switches the UI, runs a one-second chronometer and resets the controls. The background-music
 * choice is shared through a preferences key that MusicAdapter writes and the record path reads.
 * One AudioPlayer serves both the server record and the local file, so each play path first stops
 * a player holding the other source.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.net.NetworkCallback;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ShareUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.RecordShareProvider;
import com.neusoft.neuchild.xuetang.teacher.common.SharePopup;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.Record;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfo;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.fragment.ConfirmationDialog;
import com.neusoft.neuchild.xuetang.teacher.fragment.UploadingDialogFragment;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.network.UploadHelper;
import com.neusoft.neuchild.xuetang.teacher.player.AudioPlayer;
import com.neusoft.neuchild.xuetang.teacher.player.DurationFormatter;
import com.neusoft.neuchild.xuetang.teacher.util.AudioRecorder;
import com.neusoft.neuchild.xuetang.teacher.util.FileSuffix;
import com.neusoft.neuchild.xuetang.teacher.util.WeakHandler;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for every button wired in setupViews; onClick dispatches on the
 * view id.
 */
public class RecordingActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView avatarView;
    private SeekBar resultSeekBar;
    private RelativeLayout recordingLayout;
    private ImageButton playbackButton;
    private ImageButton deleteButton;
    private TextView userNameText;
    private TextView titleText;
    private TextView chronometerText;
    private SeekBar playbackSeekBar;
    private ImageButton bottomPlaybackButton;
    private ImageView waveformView;
    /**
     * Frame animation taken from waveformView's drawable in setupViews; it is started on message 0
     * and stopped in stopRecording.
     */
    private AnimationDrawable waveformAnimation;
    private TextView dateText;
    private ImageButton shareButton;
    private SharePopup sharePopup;
    private ImageButton musicButton;
    private ImageButton recordButton;
    private ImageButton reRecordButton;
    private ImageButton uploadButton;
    private RelativeLayout bgMusicBar;
    private RecyclerView bgMusicList;
    private ImageButton bgMusicConfirmButton;
    private MusicAdapter musicAdapter;

    private AudioRecorder recorder;
    private AudioPlayer player;
    /**
     * Plays the chosen background track, both as a preview from the music list and looped during
     * recording; it is released on pause, on confirm, on stop and before each new selection.
     */
    private MediaPlayer mediaPlayer;
    private UploadingDialogFragment uploadProgressDialog;

    private SharedPreferences prefs;
    private Animation diskAnimation;
    /**
     * Wall-clock start of the current recording, set on message 0; the timer subtracts it from the
     * current time.
     */
    private long recordStartTime;

    /**
     * False until the first loadRecord callback returns, whatever its result; the upload button
     * refuses to act while it is false.
     */
    private boolean recordReady;

    private String lessonId;
    private TeacherRequest recordRepository;
    private Record record;
    private int userId;
    private String userName;
    private UploadHelper uploader;
    /**
     * Id returned by uploadLessonFile, which the cancel listener uses to delete the upload; set to
     * -1 after a successful cancel.
     */
    private int uploadTaskId;

    /**
     * The index into this array is what the preference key xt_preferences_key_recording_music
     * stores; entry 0 has musicRawRes 0 and stands for no background music, while the other four
     * carry a raw track.
     */
    private final MusicItem[] musicItems = {
            new MusicItem(R.drawable.xt_selector_recording_music_item_00, R.string.xt_recording_music_item_title_00, 0),
            new MusicItem(R.drawable.xt_selector_recording_music_item_01, R.string.xt_recording_music_item_title_01, R.raw.classical),
            new MusicItem(R.drawable.xt_selector_recording_music_item_02, R.string.xt_recording_music_item_title_02, R.raw.love),
            new MusicItem(R.drawable.xt_selector_recording_music_item_03, R.string.xt_recording_music_item_title_03, R.raw.engagement),
            new MusicItem(R.drawable.xt_selector_recording_music_item_04, R.string.xt_recording_music_item_title_04, R.raw.river)
    };

    /**
     * Called by MusicAdapter after it has saved the new position to preferences; it previews the
     * chosen track at once.
     */
    private MusicItemClickListener musicItemClickListener = new MusicItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // stop playback if any
            if (position != 0) {
                stopPlayback();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // Entry 0 shows the generic music icon instead of its own list icon; for example,
            // position 2 shows musicItems[2].iconRes.
            int iconRes = (position == 0) ? R.drawable.xt_img_recording_music : musicItems[position].iconRes;
            musicButton.setImageResource(iconRes);
            // start playing music if user chose one
            int music = musicItems[position].musicRawRes;
            if (music != 0) {
                // A new player is created for each selection and is not looped, unlike the
                // recording path, which sets looping.
                mediaPlayer = MediaPlayer.create(RecordingActivity.this, music);
                mediaPlayer.start();
            }
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 1000 ms on the main-looper handler until message 1 removes it.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long timeAsCounting = System.currentTimeMillis() - recordStartTime;
            // Adds one second so the display starts at the first second: with 2500 ms elapsed, the
            // formatter receives 3500 ms.
            chronometerText.setText(DurationFormatter.format(timeAsCounting + 1000)); // 1 second as start
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Handles status messages by msg.what; codes other than 1, -8 and 0 fall through the switch
     * and change nothing.
     */
    private WeakHandler<RecordingActivity> weakHandler = new WeakHandler<RecordingActivity>(RecordingActivity.this) {
        @Override
        public void handleMessage(RecordingActivity activity, Message msg) {
            switch (msg.what) {
                case 1:
                    // Code 1 runs the full stop sequence: the window flag, animations and music
                    // are undone, the chronometer halts, and resetRecordingUi re-enables the
                    // record button that stopRecording disabled.
                    stopRecording(recordButton);
                    handler.removeCallbacks(timerRunnable);
                    resetRecordingUi();
                    break;
                case -8:
                    // Code -8 only shows a toast asking the user to check recording permission;
                    // the UI is left as it was.
                    ToastUtils.show(RecordingActivity.this, "录音失败\n请检查录音权限！");
                    break;
                case 0:
                    //update UI
                    musicButton.setEnabled(false);
                    reRecordButton.setVisibility(View.GONE);
                    uploadButton.setVisibility(View.GONE);
                    // Spins the music disk only when a background track, meaning an index other
                    // than 0, is saved.
                    if (prefs.getInt("xt_preferences_key_recording_music", 0) != 0) {
                        musicButton.startAnimation(diskAnimation);
                    }
                    waveformAnimation.start();
                    // onClick reads this selected state to decide whether the next record tap
                    // starts or stops.
                    recordButton.setSelected(true);
                    // start timer
                    recordStartTime = System.currentTimeMillis();
                    handler.post(timerRunnable);
                    break;
            }
        }
    };

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * Binds each field to its view in the layout set in onCreate; an id missing from that layout
     * leaves the field null.
     */
    @Override
    protected void findViews() {
        avatarView = (CircleImageView) findViewById(R.id.xtrecordingAvatarImageView);
        resultSeekBar = (SeekBar) findViewById(R.id.xtrecordingResultSeekBar);
        recordingLayout = (RelativeLayout) findViewById(R.id.xtrecordingRecordingRLayout);
        playbackButton = (ImageButton) findViewById(R.id.xtrecordingPlaybackImageButton);
        deleteButton = (ImageButton) findViewById(R.id.xtrecordingDeleteImageButton);
        userNameText = (TextView) findViewById(R.id.xtrecordingUserNameTxtView);
        titleText = (TextView) findViewById(R.id.xtrecordingResultRecordTitleTxtView);
        chronometerText = (TextView) findViewById(R.id.xtrecordingChronometer);
        playbackSeekBar = (SeekBar) findViewById(R.id.xtrecordingPlaybackSeekBar);
        bottomPlaybackButton = (ImageButton) findViewById(R.id.xtrecordingBottomPlaybackImageButton);
        waveformView = (ImageView) findViewById(R.id.xtrecordingWaveformImageView);
        dateText = (TextView) findViewById(R.id.xtrecordingResultDateTextView);
        shareButton = (ImageButton) findViewById(R.id.xtrecordingShareImageButton);
        musicButton = (ImageButton) findViewById(R.id.xtrecordingMusicImageButton);
        recordButton = (ImageButton) findViewById(R.id.xtrecordingRecordingImageButton);
        reRecordButton = (ImageButton) findViewById(R.id.xtrecordingReRecordImageButton);
        uploadButton = (ImageButton) findViewById(R.id.xtrecordingUploadImageButton);
        bgMusicBar = (RelativeLayout) findViewById(R.id.xtrecordingbgmusicBottomBarRLayout);
        bgMusicList = (RecyclerView) findViewById(R.id.xtrecordingbgmusicRecyclerView);
        bgMusicConfirmButton = (ImageButton) findViewById(R.id.xtrecordingbgmusicConfirmImageButton);
    }

    @Override
    protected void setupViews() {
        // action bar
        ActionBarUtils.applyDefaultStyle(getXtActionBar());
        UserInfo userInfo = new UserInfoStore(this).loadUserInfo();
        // The avatar keeps the default from initAvatar when no user info is stored; gender 1 picks
        // the boy placeholder, and any other value picks the girl one.
        StringUtils.initAvatar(this, avatarView);
        if (userInfo != null) {
            ImageLoader.getInstance().displayImage(userInfo.getAvatarUrl(), avatarView,
                    userInfo.getGender() == 1?
                            ImageLoader.ImageType.XT_AVATAR_BOY
                            :ImageLoader.ImageType.XT_AVATAR_GIRL);
        }
        // userName is assigned in onCreate, so setupViews has to run after that assignment.
        userNameText.setText(userName);
        // result view
        recordingLayout.setVisibility(View.GONE);
        playbackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        reRecordButton.setOnClickListener(this);
        bgMusicConfirmButton.setOnClickListener(this);
        bottomPlaybackButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Reveals the local-recording controls only when a file for this lesson already exists.
        updateButtonVisibility();
        chronometerText.setText(DurationFormatter.format(0));
        Intent intent = getIntent();
        if (intent != null) {
            // Both the action bar and the result title use the lesson index from the intent; a
            // missing extra reaches the format string as null.
            getXtActionBar().setTitle(getString(R.string.xt_which_lesson_record, intent.getStringExtra("xt_intent_lesson_index")));
            titleText.setText(getString(R.string.xt_which_lesson_record, intent.getStringExtra("xt_intent_lesson_index")));
        }
        // Shows today's date until loadRecord replaces it with the record's date.
        dateText.setText(StringUtils.getCurrentDate("."));
        shareButton.setSelected(false);
        // music list
        musicAdapter = new MusicAdapter(RecordingActivity.this, musicItems, musicItemClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RecordingActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bgMusicList.setLayoutManager(linearLayoutManager);
        bgMusicList.setAdapter(musicAdapter);
        // share
        sharePopup = new SharePopup(RecordingActivity.this);
        // Dismissing the popup in any way clears the selected look that the share button gets when
        // the popup opens.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shareButton.setSelected(false);
            }
        });
        // Restores the saved background-music choice; the index goes straight into musicItems, so
        // it must stay within 0 to 4.
        final int musicIndex = prefs.getInt("xt_preferences_key_recording_music", 0);
        musicButton.setImageResource(musicIndex == 0 ? R.drawable.xt_img_recording_music : musicItems[musicIndex].iconRes);
        // recording
        recordButton.setSelected(false);
        // The waveform drawable must be an AnimationDrawable or this cast fails; stopping it keeps
        // the waveform idle until message 0.
        waveformAnimation = (AnimationDrawable) waveformView.getDrawable();
        waveformAnimation.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared here so the upload button stays blocked until loadRecord's callback sets the
        // flag.
        recordReady = false;
        super.onCreate(savedInstanceState);
        // prefs, lessonId and userName are set before setContentView; setupViews reads prefs and
        // userName, so these assignments must come before it runs.
        prefs = getSharedPreferences("xt_preferences_config", MODE_PRIVATE);
        diskAnimation = AnimationUtils.loadAnimation(this, R.anim.xt_rotate_music_disk);
        // get intent data
        lessonId = (getIntent() != null) ? getIntent().getStringExtra("xt_intent_lesson_id") : null;
        UserInfo userInfo = new UserInfoStore(this).loadUserInfo();
        userId = userInfo.getUserId();
        userName = userInfo.getUserName();
        // setup views
        setContentView(R.layout.xt_activity_recording);
        setFullScreen(false);
        // setup audio recorder and player
        initRecorder();
        initPlayer();
        // setup uploading dialog
        uploadProgressDialog = new UploadingDialogFragment();
        // Cancelling the upload dialog asks the server to delete the in-progress lesson upload
        // identified by uploadTaskId; a loading dialog stays up until the result, and status 0
        // counts as success.
        uploadProgressDialog.setListener(new UploadingDialogFragment.UploadCancelListener() {
            @Override
            public void onCancel() {
                DialogUtils.showLoading(RecordingActivity.this);
                uploader.deleteStudentLesson(uploadTaskId, userId, DeviceUtils.parseId(lessonId), new NetworkCallback.NetCallback() {
                    @Override
                    public void onResult(int statusCode, String message) {
                        if (statusCode == 0) {
                            uploadTaskId = -1;
                            ToastUtils.show(RecordingActivity.this, "取消成功");
                        } else {
                            ToastUtils.show(RecordingActivity.this, "取消失败");
                        }
                        DialogUtils.dismissLoading();
                    }
                });
            }
        });
        // setup data manager
        record = new Record();
        recordRepository = new TeacherRequest(RecordingActivity.this, this);
        uploader = new UploadHelper(this);
        // load saved record
        loadRecord();
    }

    /**
     * Fetches the user's saved record for this lesson into record; doUpload calls it again after a
     * successful upload to refresh the panel.
     */
    private void loadRecord() {
        // setup data manager
        if (recordRepository == null) {
            recordRepository = new TeacherRequest(RecordingActivity.this, RecordingActivity.this);
        }
        // load data
        recordRepository.requestLessonRecord("" + userId, lessonId, record, new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int result, String errorMessage) {
                // Set on every callback, failures included, so the upload button works after any
                // response.
                recordReady = true;
                // The panel appears only for a successful load with a positive grade; for example,
                // result 0 with grade 0 keeps it hidden.
                if (result == 0 && record.getGrade() > 0) {
                    recordingLayout.setVisibility(View.VISIBLE);
                    dateText.setText(StringUtils.formatDate(record.getThumbnail()));
                }
            }
        });
    }

    /**
     * Asks for confirmation, then logs analytics, stops server-record playback and deletes the
     * record on the server; the panel hides only on status 0.
     */
    private void confirmDelete() {
        if (recordRepository == null) {
            recordRepository = new TeacherRequest(RecordingActivity.this, RecordingActivity.this);
        }
        DialogUtils.showConfirmDialog(RecordingActivity.this, getString(R.string.xt_confirmation_for_delete_recording), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils.playClickSound(view.getContext());
                //麦点：课程·朗读子模块
                Map<String, String> eventMap = new HashMap<String, String>();
                if (getIntent() != null) {
                    eventMap.put("课程名称", getString(R.string.xt_which_unit_lesson, getIntent().getStringExtra("xt_intent_unit_index"),getIntent().getStringExtra("xt_intent_lesson_index")));
                }
                AnalyticsUtils.onEventWithParams(RecordingActivity.this, "课程·朗读子模块", "【删除】点击", eventMap);
                stopPlayback();
                // The request carries a one-element array holding record.getGrade(); the local
                // recording file is left untouched.
                recordRepository.deleteRecordings(new int[]{record.getGrade()}, new ApiCallback.RequestCallback() {
                    @Override
                    public void onResult(int statusCode, String message) {
                        if (statusCode == 0) {
                            recordingLayout.setVisibility(View.GONE);
                        }
                    }
                }); // delete recording
            }
        });
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops any recording and pauses playback, and both play buttons are
        // deselected to match the paused player.
        super.onPause();
        recorder.stop();
        player.pause();
        playbackButton.setSelected(false);
        bottomPlaybackButton.setSelected(false);
        // Background music is released rather than paused, so returning to the screen does not
        // resume it.
        if(mediaPlayer!=null)
            mediaPlayer.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any upload in flight before stopping the recorder and releasing the player.
        uploader.cancel();
        recorder.stop();
        player.release();
    }

    /**
     * This method only ever shows controls; re-record and message 0 are what hide them.
     */
    private void updateButtonVisibility() {
        // show re-record, playback and upload controls
        if (getIntent() != null && FileSuffix.hasRecord(lessonId)) {
            reRecordButton.setVisibility(View.VISIBLE);
            bottomPlaybackButton.setVisibility(View.VISIBLE);
            playbackSeekBar.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.VISIBLE);
        }
    }

    private void initRecorder() {
        recorder = new AudioRecorder(RecordingActivity.this);
    }

    private void initPlayer() {
        // One player is shared by both play buttons, and its listener updates the chronometer only
        // for the bottom button.
        player = new AudioPlayer();
        player.setListener(new AudioPlayer.PlaybackListener() {
            @Override
            public void onProgressChanged2(int progress, int duration) {

            }

            @Override
            public void onTimeChanged(int timerCounter, String currentDuration, String totalDuration) {
                // The chronometer follows playback time only while the bottom button, which plays
                // the local file, is selected; server-record playback leaves it unchanged.
                if (bottomPlaybackButton.isSelected()) {
                    chronometerText.setText(currentDuration);
                }
            }

            @Override
            public void onTrackEnd(int duration) {
                if (bottomPlaybackButton.isSelected()) {
                    // At the end of the local file the chronometer shows the full duration; both
                    // buttons are deselected because either source may have ended.
                    chronometerText.setText(player.getDuration());
                }
                bottomPlaybackButton.setSelected(false);
                playbackButton.setSelected(false);
            }
        });
    }

    /**
     * Stops and rewinds the activity's disk animation, the same steps the music button takes
     * before opening the list.
     */
    public void cancelDiskAnimation() {
        diskAnimation.cancel();
        diskAnimation.reset();
    }

    /**
     * Recording needs a lesson id because the recorder is started with it; without one this
     * returns false and leaves the recorder untouched.
     */
    private boolean startRecordingIfLessonSet() {
        if (lessonId == null) {
            return false;
        }
        // start recording
        recorder.start(lessonId, weakHandler);
        return true;
    }

    /**
     * Restores the idle layout after a recording: every local-file control is shown because a file
     * now exists, and the record button is re-enabled.
     */
    private void resetRecordingUi() {
        musicButton.setEnabled(true);
        bottomPlaybackButton.setVisibility(View.VISIBLE);
        playbackSeekBar.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.VISIBLE);
        reRecordButton.setVisibility(View.VISIBLE);
        recordButton.setSelected(false);
        recordButton.setEnabled(true);
    }

    /**
     * Stops the player only when it holds the server record's URL, so local-file playback keeps
     * going; the top play button is deselected either way.
     */
    private void stopPlayback() {
        if (player.getCurrentPath() != null && player.getCurrentPath().equals(record.getUrl())) {
            player.stop();
        }
        // update UI
        playbackButton.setSelected(false);
    }

    /**
     * Runs the same check against the local record path derived from lessonId; re-record calls it
     * before deleting that file.
     */
    private void stopLessonPlayback() {
        if (player.getCurrentPath() != null && player.getCurrentPath().equals(FileSuffix.getRecordPath(lessonId))) {
            player.stop();
        }
        // update UI
        playbackButton.setSelected(false);
    }

    /**
     * Pauses whichever source is playing but changes only the top button's state.
     */
    private void pauseRecordedPlayback() {
        // update UI
        playbackButton.setSelected(false);
        player.pause();
    }

    /**
     * Pauses whichever source is playing but changes only the bottom button's state.
     */
    private void pauseBottomPlayback() {
        // update UI
        bottomPlaybackButton.setSelected(false);
        player.pause();
    }

    @Override
    public void onClick(View view) {
        // Every button except record plays a click sound first.
        if (view.getId() != R.id.xtrecordingRecordingImageButton) {
            DeviceUtils.playClickSound(view.getContext());
        }
        switch (view.getId()) {
            case R.id.xtrecordingPlaybackImageButton:
                // Playback of the server record is refused while a recording is in progress.
                if(recorder.isRecording()){
                    ToastUtils.show(this, "请先完成录音，再进行播放");
                    break;
                }
                if (!playbackButton.isSelected()) {
                    // analytics
                    Map<String, String> eventMap = new HashMap<String, String>();
                    if (getIntent() != null) {
                        eventMap.put("课程名称", getString(R.string.xt_which_unit_lesson, getIntent().getStringExtra("xt_intent_unit_index"),getIntent().getStringExtra("xt_intent_lesson_index")));
                    }
                    AnalyticsUtils.onEventWithParams(RecordingActivity.this, "课程·朗读子模块", "【播放】点击", eventMap);
                    // The button is disabled and a loading dialog shown until the delayed play
                    // attempt finishes, so repeated taps cannot queue another play.
                    DialogUtils.showLoading(this);
                    playbackButton.setEnabled(false);
                    try {
                        // Only a player holding a different source is stopped; a player already on
                        // this URL is left for player.play to handle.
                        if (player.getCurrentPath() != null && !player.getCurrentPath().equals(record.getUrl())) {
                            player.stop();
                        }
                        bottomPlaybackButton.setSelected(false);
                    } catch (IllegalStateException ex) {
                    }
                    // Any background-music preview is released and the list's disk animation
                    // stopped, so only the recording is heard.
                    if(mediaPlayer != null) {
                        mediaPlayer.release();
                        musicAdapter.stopAnimation();
                    }
                    // Play runs 150 ms later on the current thread's looper; both outcomes
                    // re-enable the button and dismiss the loading dialog.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackButton.setEnabled(true);
                            // The -1 and resultSeekBar are passed straight to play; success marks
                            // the button selected so the next tap pauses.
                            if (player.play(record.getUrl(),
                                    -1,
                                    resultSeekBar)) {
                                DialogUtils.dismissLoading();
                                playbackButton.setSelected(true);
                            }
                            else {
                                DialogUtils.dismissLoading();
                                ToastUtils.show(RecordingActivity.this, "不能播放这个录音");
                            }
                        }
                    }, 150);
                } else {
                    pauseRecordedPlayback();
                }
                break;
            case R.id.xtrecordingDeleteImageButton:
                confirmDelete();
                break;
            case R.id.xtrecordingMusicImageButton:
                //麦点：课程·朗读子模块
                AnalyticsUtils.onEvent(RecordingActivity.this, "课程·朗读子模块", "【背景音乐】点击");
                // Opens the music list in place of the playback seek bar and stops the disk spin;
                // the confirm button closes the list again.
                playbackSeekBar.setVisibility(View.GONE);
                bgMusicBar.setVisibility(View.VISIBLE);
                diskAnimation.cancel();
                diskAnimation.reset();
                break;
            case R.id.xtrecordingRecordingImageButton:
                // A selected button means a recording is in progress, since message 0 sets that
                // state.
                if (!view.isSelected()) { // start recording
                    stopPlayback();
                    // Recording starts 150 ms after server-record playback is stopped; the
                    // keep-screen-on flag and looping background music are applied only if a
                    // lesson id exists.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (startRecordingIfLessonSet()) {
                                // disable screen lock
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                // setup intro bg music
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    musicAdapter.stopAnimation();
                                }
                                // The saved index picks the track; index 0 has no raw resource, so
                                // recording proceeds without music.
                                int musicRaw = musicItems[prefs.getInt("xt_preferences_key_recording_music", 0)].musicRawRes;
                                if (musicRaw != 0) {
                                    mediaPlayer = MediaPlayer.create(RecordingActivity.this, musicRaw);
                                    // Looping lets the music run for the whole recording, however
                                    // long; stopRecording releases it.
                                    mediaPlayer.setLooping(true);
                                    mediaPlayer.start();
                                }
                            }
                        }
                    }, 150);
                    Map<String, String> eventMap = new HashMap<String, String>();
                    // The analytics event is sent at tap time, before the delayed start, with the
                    // title of the saved music choice.
                    eventMap.put("音乐名", getString(musicItems[prefs.getInt("xt_preferences_key_recording_music", 0)].titleRes));
                    AnalyticsUtils.onEventWithParams(RecordingActivity.this, "课程·朗读子模块", "录音时的背景音乐", eventMap);
                } else { // stop recording
                    // Stops the recorder directly, and stopRecording disables the button; it is
                    // re-enabled only when message 1 reaches resetRecordingUi.
                    recorder.stop();
                    stopRecording(view);
                }
                break;
            case R.id.xtrecordingReRecordImageButton:
                //麦点：课程·朗读子模块
                AnalyticsUtils.onEvent(RecordingActivity.this, "课程·朗读子模块", "【重录】点击");
                // Returns to the state before recording: stops local playback, deletes the local
                // file, resets the chronometer to zero and hides every control that needs the
                // file.
                stopLessonPlayback();
                recorder.deleteFile(FileSuffix.getRecordPath(lessonId));
                chronometerText.setText(DurationFormatter.format(0));
                reRecordButton.setVisibility(View.GONE);
                uploadButton.setVisibility(View.GONE);
                bottomPlaybackButton.setSelected(false);
                bottomPlaybackButton.setVisibility(View.GONE);
                playbackSeekBar.setVisibility(View.GONE);
                break;
            case R.id.xtrecordingShareImageButton:
                // Sharing is refused while a recording is in progress.
                if(recorder.isRecording()){
                    ToastUtils.show(this, "请先完成录音，在进行分享");
                    break;
                }
                shareButton.setSelected(true);
                // The sharer's name comes from stored user info and may be null; the provider also
                // receives the shared record instance.
                UserInfo userInfo = new UserInfoStore(this).loadUserInfo();
                sharePopup.setShareListener(new ShareUtils.ShareListener() {
                    @Override
                    public void onShareSuccess(ShareUtils.ShareChannel channel) {
                        //麦点：课程·朗读子模块
                        Map<String, String> eventMap = new HashMap<String, String>();
                        // Only a successful share is logged; cancel and error do nothing.
                        eventMap.put("分享方式", channel.toString());
                        if (getIntent() != null) {
                            eventMap.put("课程名称", getString(R.string.xt_which_unit_lesson, getIntent().getStringExtra("xt_intent_unit_index"),getIntent().getStringExtra("xt_intent_lesson_index")));
                        }
                        AnalyticsUtils.onEventWithParams(RecordingActivity.this, "课程·朗读子模块", "分享成功", eventMap);
                    }

                    @Override
                    public void onShareCancel(ShareUtils.ShareChannel channel) {
                    }

                    @Override
                    public void onShareError(ShareUtils.ShareChannel channel, Throwable error) {
                    }
                });
                sharePopup.setShareProvider(new RecordShareProvider(RecordingActivity.this,
                        userInfo != null ? userInfo.getUserName() : null,
                        record));
                sharePopup.show(view);
                break;
            case R.id.xtrecordingBottomPlaybackImageButton:
                if (!bottomPlaybackButton.isSelected()) {
                    bottomPlaybackButton.setEnabled(false);
                    try {
                        // Mirrors the top button: a player holding a different source is stopped,
                        // the top button is deselected, and play is tried 150 ms later.
                        if (player.getCurrentPath() != null &&!player.getCurrentPath().equals(FileSuffix.getRecordPath(lessonId))) {
                            player.stop();
                        }
                        playbackButton.setSelected(false);
                    } catch (IllegalStateException ex) {
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomPlaybackButton.setEnabled(true);
                            // Passing chronometerText lets the player drive the time display; a
                            // null lessonId goes straight to the failure toast.
                            if (lessonId != null && player.play(FileSuffix.getRecordPath(lessonId), -1, playbackSeekBar, true, chronometerText)) {
                                bottomPlaybackButton.setSelected(true);
                            }
                            else {
                                ToastUtils.show(RecordingActivity.this, "不能播放这个录音");
                            }
                        }
                    }, 150);
                } else {
                    pauseBottomPlayback();
                }
                break;
            case R.id.xtrecordingUploadImageButton:
                // Upload waits for the first loadRecord response, because the confirmation text
                // depends on whether the server panel is showing.
                if(recordReady)
                    uploadRecording();
                else
                    ToastUtils.show(RecordingActivity.this, "录音文件获取中，请稍后再试");
                break;
            case R.id.xtrecordingbgmusicConfirmImageButton:
                // Closing the list stops any preview and the list's disk animation; the saved
                // choice stays in preferences for the next recording.
                bgMusicBar.setVisibility(View.GONE);
                musicAdapter.stopAnimation();
                if(mediaPlayer!=null)
                    mediaPlayer.release();
                break;
        }
    }

    private void stopRecording(View view) {
        // Undoes what the start path set up; the record button stays disabled until
        // resetRecordingUi runs.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // allow screen lock again
        view.setEnabled(false);
        waveformAnimation.stop();
        // clearAnimation removes the disk spin that message 0 started.
        musicButton.clearAnimation();
        if ( mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    private void uploadRecording() {
        // A visible server panel means a record already exists, so the dialog asks to replace it;
        // otherwise it asks to upload.
        String dialogContent = recordingLayout.getVisibility() == View.VISIBLE ?
                getString(R.string.xt_confirm_to_replace_recording):
                getString(R.string.xt_confirm_to_upload_recording);
        new ConfirmationDialog().showConfirmation(getFragmentManager(), "", dialogContent, new ConfirmationDialog.ConfirmationListener() {
            @Override
            public void onConfirm() {
                AnalyticsUtils.onEvent(RecordingActivity.this, "课程·朗读子模块", "【上传】点击");
                // Server-record playback is stopped before the file is sent.
                stopPlayback();
                doUpload();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void doUpload() {
        // The upload id is stored at once, so the dialog's cancel can refer to it while the upload
        // runs.
        uploadTaskId = uploader.uploadLessonFile(FileSuffix.getRecordPath(lessonId),
                "" + userId,
                lessonId,
                new UploadHelper.UploadListener() {
                    @Override
                    public void onStart() {
                        uploadProgressDialog.show(getFragmentManager(), "");
                    }

                    @Override
                    public void onProgress(long num, long sum) {
                        if (uploadProgressDialog.isAdded()) {
                            // Turns bytes into a percent: 512 of 2048 gives 512f / 2048 * 100 =
                            // 25. A sum of 0 yields NaN or infinity, which the int cast turns into
                            // 0 or Integer.MAX_VALUE; updates are skipped while the dialog is not
                            // attached.
                            uploadProgressDialog.setProgress((int) (Float.valueOf(num) / sum * 100));
                        }
                    }

                    @Override
                    public void onComplete(Object obj) {
                        uploadProgressDialog.dismiss();
                        // Reloading makes the new record visible; the re-record click then deletes
                        // the local file just uploaded, resets the controls and also logs a
                        // re-record event.
                        loadRecord(); // reload
                        reRecordButton.performClick(); // return initial state
                    }

                    @Override
                    public void onCancelled() {
                        uploadProgressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        uploadProgressDialog.dismiss();
                        ToastUtils.show(RecordingActivity.this, msg);
                    }

                    @Override
                    public void onIdAssigned(String id) {

                    }
                });
    }

    /**
     * Horizontal list of music choices whose selection lives in the shared preferences key, not in
     * the adapter; each tap saves the position and rebinds all rows so only the saved row is
     * activated.
     */
    private static class MusicAdapter extends RecyclerView.Adapter {

        private MusicItem[] musicItems;

        private Context context;
        private SharedPreferences prefs;
        /**
         * Set by refreshSelection and cleared after the first bind of the saved row, so the spin
         * plays once per tap instead of on every later rebind.
         */
        private boolean needsAnimation;
        /**
         * The adapter's own disk animation, separate from the activity's; stopAnimation acts only
         * on this one.
         */
        private Animation diskAnimation;
        private MusicItemClickListener itemClickListener;

        public MusicAdapter(Context context,
                            MusicItem[] musicItems,
                            MusicItemClickListener clickListener) {
            super();
            this.context = context;
            this.musicItems = musicItems;
            this.itemClickListener = clickListener;
            prefs = context.getSharedPreferences("xt_preferences_config", MODE_PRIVATE);
            diskAnimation = AnimationUtils.loadAnimation(this.context, R.anim.xt_rotate_music_disk);
        }

        @Override
        public int getItemCount() {
            return musicItems.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MusicViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMusicViewHolder(parent, viewType);
        }

        public void bindItem(MusicViewHolder holder, final int position) {
            holder.diskButton.setImageResource(musicItems[position].iconRes);
            holder.titleText.setText(musicItems[position].titleRes);
            // position is captured at bind time; the full rebind after each tap keeps every row's
            // captured value current.
            holder.diskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());
                    // commit writes synchronously, so the activity's next preferences read sees
                    // the new index.
                    prefs.edit().putInt("xt_preferences_key_recording_music", position).commit();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                    refreshSelection();
                }
            });
            // reset selection state
            holder.diskButton.setActivated(false);
            int selectedPos = prefs.getInt("xt_preferences_key_recording_music", 0);
            if (selectedPos == position) {
                if (needsAnimation) {
                    holder.diskButton.startAnimation(diskAnimation);
                    needsAnimation = false; // escape unnecessary animation
                }
                holder.diskButton.setActivated(true);
            }
        }

        public MusicViewHolder createMusicViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.xt_cell_recording_bg_music, parent, false));
        }

        public void refreshSelection() {
            needsAnimation = true;
            notifyDataSetChanged();
        }

        public void stopAnimation() {
            diskAnimation.cancel();
            diskAnimation.reset();
        }

        private class MusicViewHolder extends RecyclerView.ViewHolder {

            ImageButton diskButton;
            TextView titleText;

            public MusicViewHolder(View itemView) {
                super(itemView);
                diskButton = (ImageButton) itemView.findViewById(R.id.xtcellrecordingbgmusicDiskImageButton);
                titleText = (TextView) itemView.findViewById(R.id.xtcellrecordingbgmusicTitleTextView);
                // MusicViewHolder is an inner class, so this writes the adapter's needsAnimation
                // flag; creating a holder clears any pending spin.
                needsAnimation = false;
            }
        }
    }

    /**
     * Lets the activity react to a choice after the adapter has stored it.
     */
    private interface MusicItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Holds the icon, title and raw-track resource ids for one list entry.
     */
    private class MusicItem {
        int iconRes;
        int titleRes;
        int musicRawRes; // 0 if none
        public MusicItem(int iconRes, int titleRes, int musicRawRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.musicRawRes = musicRawRes;
        }
    }
}
