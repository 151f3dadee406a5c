package com.neusoft.neuchild.xuetang.teacher.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.neusoft.neuchild.net.RequestSender;

/**
 * Plays one recording at a time, from the server or from a local file, and drives a seek bar
 * with its progress; the bar can also be dragged to seek. A track is named by an id the caller
 * picks (a record id, or -1), which the listener gets back.
 */
public class AudioPlayer {

    /**
     * Hears the progress of the track being played.
     */
    public interface PlaybackListener {
        /**
         * @param trackId  the id given to play
         * @param progress the position in milliseconds
         */
        void onProgressChanged2(int trackId, int progress);

        void onTimeChanged(int progress, String currentDuration, String totalDuration);

        void onTrackEnd(int trackId);
    }

    private static final int PROGRESS_INTERVAL = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlaybackListener listener;
    private String currentPath;
    private int currentId;
    private SeekBar seekBar;
    private TextView timeView;
    private boolean prepared;
    private boolean paused = true;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                if (seekBar != null) {
                    seekBar.setProgress(position);
                }
                if (timeView != null) {
                    timeView.setText(DurationFormatter.format(position));
                }
                if (listener != null) {
                    listener.onProgressChanged2(currentId, position);
                    listener.onTimeChanged(position, DurationFormatter.format(position), getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean play(String path, int id, SeekBar seekBar) {
        return play(path, id, seekBar, false);
    }

    public boolean play(String path, int id, SeekBar seekBar, boolean local) {
        return play(path, id, seekBar, local, null);
    }

    /**
     * Plays the track, or goes on with it when it is the paused one. Returns false when it cannot
     * be opened.
     *
     * @param local    true for a file on this device, false for a path on the server
     * @param timeView shows the time played, when given
     */
    public boolean play(String path, int id, SeekBar seekBar, boolean local, TextView timeView) {
        if (path == null) {
            return false;
        }
        bindSeekBar(seekBar);
        this.timeView = timeView;
        if (mediaPlayer != null && path.equals(currentPath) && currentId == id) {
            // Still preparing, the track starts once it is prepared.
            paused = false;
            if (prepared) {
                mediaPlayer.start();
                handler.post(progressUpdater);
            }
            return true;
        }
        stop();
        currentPath = path;
        currentId = id;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(local ? path : RequestSender.toUrl(path));
        } catch (Exception e) {
            stop();
            return false;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (AudioPlayer.this.seekBar != null) {
                    AudioPlayer.this.seekBar.setMax(mp.getDuration());
                }
                if (!paused) {
                    mp.start();
                    handler.post(progressUpdater);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                paused = true;
                handler.removeCallbacks(progressUpdater);
                if (AudioPlayer.this.seekBar != null) {
                    AudioPlayer.this.seekBar.setProgress(0);
                }
                if (listener != null) {
                    listener.onTrackEnd(currentId);
                }
            }
        });
        paused = false;
        mediaPlayer.prepareAsync();
        return true;
    }

    private void bindSeekBar(SeekBar bar) {
        seekBar = bar;
        if (bar == null) {
            return;
        }
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null && prepared) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Ends the track and forgets it.
     */
    public void stop() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        paused = true;
        currentPath = null;
        currentId = -1;
    }

    /**
     * Ends the track and puts its seek bar back at the start.
     */
    public void reset() {
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        stop();
    }

    public void release() {
        stop();
        listener = null;
        seekBar = null;
        timeView = null;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * The length of the current track, "00:00" while none is open.
     */
    public String getDuration() {
        return DurationFormatter.format(mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0);
    }
}
