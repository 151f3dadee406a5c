/*
 * Shows one recording's title and lets the user play and pause it with a single button, whose
 * selected state stands for playing. The AudioPlayer is made in setupViews and is given the seek
 * bar and time view with each play call; its track-end callback clears the button. Leaving the
 * screen pauses playback and destroying it releases the player, so setupViews must have run before
 * onDestroy.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.player.AudioPlayer;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;

/**
 * Plays one recording handed in with a homework (extras "xt_intent_title" and
 * "xt_intent_record_url"): play and pause, the position on a seek bar and the time.
 */
public class RecordingInfoActivity extends BaseActivity {

    private TextView titleText;
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView timeText;
    private AudioPlayer player;
    private String recordUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_recording_info);
    }

    @Override
    protected void findViews() {
        // These lookups must come before setupViews, which uses every field set here.
        titleText = (TextView) findViewById(R.id.xtrecordinginfoTitleTextView);
        playButton = (ImageButton) findViewById(R.id.xtrecordinginfoPlayImageButton);
        seekBar = (SeekBar) findViewById(R.id.xtrecordinginfoSeekBar);
        timeText = (TextView) findViewById(R.id.xtrecordinginfoTimeTextView);
    }

    @Override
    protected void setupViews() {
        ActionBarUtils.applyDefaultStyle(getXtActionBar());
        getXtActionBar().setTitle(R.string.xt_recording_info);
        titleText.setText(getIntent().getStringExtra("xt_intent_title"));
        recordUrl = getIntent().getStringExtra("xt_intent_record_url");
        player = new AudioPlayer();
        player.setListener(new AudioPlayer.PlaybackListener() {
            // Only track end is acted on; the progress and time callbacks are left empty.
            @Override
            public void onProgressChanged2(int trackId, int progress) {
            }

            @Override
            public void onTimeChanged(int progress, String currentDuration, String totalDuration) {
            }

            @Override
            public void onTrackEnd(int trackId) {
                playButton.setSelected(false);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(v.getContext());
                // Selected means playing, so a tap pauses. Otherwise the tap starts the recording
                // from its url; a false return leaves the button unselected and shows a toast.
                if (playButton.isSelected()) {
                    player.pause();
                    playButton.setSelected(false);
                } else if (player.play(recordUrl, 0, seekBar, false, timeText)) {
                    playButton.setSelected(true);
                } else {
                    ToastUtils.show(RecordingInfoActivity.this, R.string.xt_recording_play_failed);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only while playing, so the recording does not go on after the screen is left, and
        // resets the button to match.
        if (playButton.isSelected()) {
            player.pause();
            playButton.setSelected(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Released before the base class's teardown; player is set only in setupViews.
        player.release();
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
