package com.neusoft.neuchild.xuetang.teacher.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

/**
 * Records the microphone into a lesson's recording file (FileSuffix.getRecordPath). The handler
 * hears what happens: message 0 when recording has begun, 1 when it has ended, -8 when it could
 * not begin (no microphone or no permission), and -8 before 1 when it ended before any sound was
 * taken.
 */
public class AudioRecorder {

    public static final int MSG_STARTED = 0;
    public static final int MSG_STOPPED = 1;
    public static final int MSG_FAILED = -8;

    private MediaRecorder mediaRecorder;
    private Handler handler;
    private String outputPath;

    /**
     * @param context the recording screen
     */
    public AudioRecorder(Context context) {
    }

    /**
     * Starts recording the lesson, over any earlier recording of it.
     */
    public void start(String lessonId, Handler handler) {
        stop();
        this.handler = handler;
        File file = new File(FileSuffix.getRecordPath(lessonId));
        file.getParentFile().mkdirs();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            handler.sendEmptyMessage(MSG_FAILED);
            return;
        }
        mediaRecorder = recorder;
        outputPath = file.getAbsolutePath();
        handler.sendEmptyMessage(MSG_STARTED);
    }

    /**
     * Ends the recording, if one runs, and keeps its file unless nothing was recorded.
     */
    public void stop() {
        if (mediaRecorder == null) {
            return;
        }
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was taken: the file is not usable
            stopped = false;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        if (!stopped && outputPath != null) {
            new File(outputPath).delete();
        }
        if (handler != null) {
            if (!stopped) {
                handler.sendEmptyMessage(MSG_FAILED);
            }
            handler.sendEmptyMessage(MSG_STOPPED);
        }
    }

    public boolean isRecording() {
        return mediaRecorder != null;
    }

    public void deleteFile(String path) {
        new File(path).delete();
    }
}
