/*
 * Binds recording records to list rows with play, delete, share and checkbox controls, all sharing
 * one AudioPlayer. playingPosition is the list index of the record loaded into the player, and
 * playbackProgress is its last reported progress. The playback listener and bindViewHolder use
 * both so that only the row for that record shows playing state. setMode starts a fresh
 * selectedPositions list, which checkbox clicks fill and the counter listener reports. Deleting
 * asks the server first, then removes the record locally and shifts playingPosition so it still
 * points at the same record.
 */
package com.neusoft.neuchild.xuetang.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.neusoft.neuchild.adapter.BaseRecordAdapter;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ShareUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.PositionSelectedListener;
import com.neusoft.neuchild.xuetang.teacher.common.RecordShareProvider;
import com.neusoft.neuchild.xuetang.teacher.common.SharePopup;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.Record;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.player.AudioPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordingAdapter extends BaseRecordAdapter<RecordingAdapter.RecordingViewHolder> implements RecordingSelector {

    private Context context;
    private SelectionMode mode;
    /**
     * Last progress reported for the playing record, reapplied when its row is rebound after
     * scrolling; it is set back to 0 on track end and on each new play.
     */
    private int playbackProgress;
    /**
     * Index into records of the record handed to the player, or -1 when none is loaded.
     */
    private int playingPosition;
    private AudioPlayer player;
    private ListView listView;
    private List<Record> records;
    private SharePopup popupManager;
    /**
     * Positions checked in selection mode, and null outside it; isCurrentSelected reads it without
     * a null check, so it needs selection mode.
     */
    private List<Integer> selectedPositions;
    /**
     * Told the number of checked positions after each checkbox click; it must be set through
     * setCounter before any checkbox is clicked, because the click handler calls it directly.
     */
    private PositionSelectedListener counter;

    /**
     * Player callbacks carry a record grade, and the listener compares it with the playing
     * record's grade, so a late callback for a record that is no longer playing leaves every row
     * untouched.
     */
    private AudioPlayer.PlaybackListener
            playbackListener = new AudioPlayer.PlaybackListener() {

        // Returns null when nothing is playing, when the grade belongs to a different record, or
        // when the playing row is scrolled off screen.
        private RecordingViewHolder findVisibleHolder(int grade) {
            if (playingPosition < 0 || playingPosition >= records.size()) {
                return null;
            }

            if (records.get(playingPosition).getGrade() != grade) {
                return null;
            }

            int firstPosition = listView.getFirstVisiblePosition();
            int lastPosition = listView.getLastVisiblePosition();

            if (playingPosition < firstPosition || playingPosition > lastPosition) {
                return null;
            }

            // Children are indexed from the first visible row: with position 7 playing and
            // position 5 first visible, child 2 is read.
            return (RecordingViewHolder) listView.getChildAt(playingPosition - firstPosition).getTag();
        }

        @Override
        public void onProgressChanged2(int grade, int progress) {
            // Stored even when the row is off screen, so bindViewHolder can restore it later.
            playbackProgress = progress;
            RecordingViewHolder holder = findVisibleHolder(grade);
            if (null != holder) {
                holder.progressBar.setProgress(progress);
            }
        }

        @Override
        public void onTimeChanged(int progress, String timeElapsed, String timeTotal) {
        }

        @Override
        public void onTrackEnd(int grade) {
            playbackProgress = 0;
            RecordingViewHolder holder = findVisibleHolder(grade);
            if (null != holder) {
                holder.playButton.setSelected(false);
                holder.progressBar.setOnSeekBarChangeListener(null);
            }

            // Cleared only after the holder lookup, because findVisibleHolder reads
            // playingPosition.
            playingPosition = -1;
        }
    };

    /**
     * The same records list is also removed from in place when a record is deleted.
     */
    public RecordingAdapter(Context context, List<Record> records, ListView listView, AudioPlayer
            player) {
        super(records);
        this.context = context;
        this.popupManager = new SharePopup(context);
        this.mode = SelectionMode.NONE;
        this.playingPosition = -1;
        this.player = player;
        this.listView = listView;
        this.records = records;
    }

    @Override
    public RecordingViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.xt_cell_my_recording, parent, false);

        return new RecordingViewHolder(view);
    }

    @Override
    public void bindViewHolder(final RecordingViewHolder holder, final int position) {
        // Rows are recycled, so each bind must set button, progress and seek listener for
        // non-playing rows, or a reused view would show another record's state.
        if (playingPosition == position) {
            // A selected button means playing; a paused record keeps its progress but shows an
            // unselected button.
            holder.playButton.setSelected(!player.isPaused());
            holder.progressBar.setProgress(playbackProgress);
        } else {
            holder.playButton.setSelected(false);
            holder.progressBar.setProgress(0);
            holder.progressBar.setOnSeekBarChangeListener(null);
        }

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DeviceUtils.hideKeyboard(v.getContext());
                // An unselected button starts playback of this row; a selected one pauses the
                // player.
                if (!v.isSelected()) {

                    Map<String, String> map = new HashMap<>();
                    Context context = v.getContext();
                    Record record = records.get(position);
                    map.put("课程名称", context.getString(R.string.xt_which_unit_lesson, record.getUnitNo(), record.getLessonNo()));
                    AnalyticsUtils.onEventWithParams(context, "课程·朗读子模块", "【播放】点击", map);

                    // find the current holder
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    int lastVisiblePosition = listView.getLastVisiblePosition();
                    // Resets the previously playing row, if it is still visible, before switching
                    // to this one.
                    if (playingPosition >= firstVisiblePosition && playingPosition <=
                            lastVisiblePosition) {
                        View view = listView.getChildAt(
                                playingPosition - firstVisiblePosition);
                        RecordingViewHolder pHolder = (RecordingViewHolder) view.getTag();
                        pHolder.playButton.setSelected(false);
                        pHolder.progressBar.setOnSeekBarChangeListener(null);
                    }
                    playbackProgress = 0;
                    // The player is reset only when switching records; if nothing was loaded, or
                    // the same record is played again after a pause, play is called without a
                    // reset. Example: with 3 playing, clicking 5 resets; clicking 3 again does
                    // not.
                    if (playingPosition == -1 || playingPosition == position) {
                        // do nothing
                    } else {
                        player.reset();
                    }
                    playingPosition = position;

                    // Registered on every play, so the player reports back to this adapter.
                    player.setListener(playbackListener);
                    boolean playing = player.play(records.get(position).getUrl(), records.get
                                    (position).getGrade(),
                            (SeekBar) holder.progressBar, false);
                    // When play returns false the button stays unselected and a toast is shown.
                    if (playing) {
                        v.setSelected(true);
                    } else {
                        ToastUtils.show(v.getContext(), "不能播放这个录音");
                    }
                } else {
                    v.setSelected(false);
                    player.pause();
                }
            }
        });

        // A confirm dialog comes first, then a server delete by grade; only status code 0 changes
        // local state.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DeviceUtils.hideKeyboard(v.getContext());
                // Casts the adapter's context, so this adapter must be built with an Activity.
                DialogUtils.showConfirmDialog(((Activity) context), context.getString
                                (R.string.xt_confirmation_for_delete_recording),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeviceUtils.hideKeyboard(v.getContext());

                                Map<String, String> map = new HashMap<>();
                                Context context = v.getContext();
                                Record record = records.get(position);
                                map.put("课程名称", context.getString(R.string
                                        .xt_which_unit_lesson, record
                                        .getUnitNo(), record.getLessonNo()));
                                AnalyticsUtils.onEventWithParams(context, "课程·朗读子模块", "【删除】点击", map);

                                TeacherRequest request = new TeacherRequest(RecordingAdapter
                                        .this.context,
                                        RecordingAdapter.this.context);
                                request.deleteRecordings(new int[]{records.get(position)
                                        .getGrade()}, new ApiCallback.RequestCallback() {
                                    @Override
                                    public void onResult(int statusCode, String content) {
                                        if (statusCode == 0) {
                                            // Deleting the playing record stops the player.
                                            // Otherwise the index shifts down if it came after the
                                            // deleted one, e.g. playing 4 and deleting 2 gives 3.
                                            if (playingPosition == position) {
                                                player.reset();
                                                playingPosition = -1;
                                            } else {
                                                onRecordRemoved(position);
                                            }

                                            records.remove(position);
                                            // Rebinding refreshes the positions captured by every
                                            // row's listeners after the removal.
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
            }
        });

        holder.titleView.setText(holder.titleView.getContext().getString(R.string
                        .xt_which_unit_lesson_record,
                records.get(position).getUnitNo(), records.get(position).getLessonNo()));

        // Checkboxes appear only in DOWNLOAD or DELETE mode.
        holder.checkBox.setVisibility((isSelectionMode()) ? View.VISIBLE : View.GONE);
        //当前位置在 selectedPositions 中时为选中
        holder.checkBox.setChecked(selectedPositions != null && selectedPositions.contains(position));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyboard(v.getContext());
                // Adds or removes this position, then reports the new count.
                setItemChecked(null, position, ((CheckBox) v).isChecked());
                counter.onPositionSelected(selectedPositions != null ?
                        selectedPositions.size() : 0);
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DeviceUtils.hideKeyboard(v.getContext());
                // Stays selected while the share popup is open and is cleared in onDismiss.
                v.setSelected(true);
                // A missing lesson detail gives a null image URL to the share provider.
                LessonDetail lesson = (new UserInfoStore(v.getContext())).loadLessonDetail();
                // Only a successful share is sent to analytics; cancel and error do nothing.
                popupManager.setShareListener(new ShareUtils.ShareListener() {
                    @Override
                    public void onShareSuccess(ShareUtils.ShareChannel channel) {
                        Map<String, String> map = new HashMap<>();
                        map.put("分享方式", channel.toString());
                        Context context = v.getContext();
                        Record record = records.get(position);
                        map.put("课程名称", context.getString(R.string.xt_which_unit_lesson, record.getUnitNo(), record.getLessonNo()));
                        AnalyticsUtils.onEventWithParams(context, "课程·朗读子模块", "分享成功", map);
                    }

                    @Override
                    public void onShareCancel(ShareUtils.ShareChannel channel) {

                    }

                    @Override
                    public void onShareError(ShareUtils.ShareChannel channel, Throwable error) {

                    }
                });
                popupManager.setShareProvider(
                        new RecordShareProvider(v.getContext(), lesson != null ? lesson
                                .getImageUrl() : null,
                                records.get(position)));

                popupManager.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        v.setSelected(false);
                    }
                });
                popupManager.show(v);
            }
        });
    }

    //返回List存放了所有选中的录音的位置
    public List<Integer> getSelectedPositions() {
        // Returns the live list held by the adapter, and null outside selection mode.
        return selectedPositions;
    }

    @Override
    public void setMode(SelectionMode mode) {
        this.mode = mode;
        // Any mode change drops earlier selections: a new empty list for DOWNLOAD or DELETE, null
        // for NONE.
        selectedPositions = isSelectionMode() ? new ArrayList<Integer>() : null;
        notifyDataSetChanged();
    }

    @Override
    public boolean isSelectionMode() {
        return mode != SelectionMode.NONE;
    }

    public boolean isCurrentSelected() {
        // True when the playing record's position is among the checked ones; each Integer is
        // unboxed for the comparison.
        for (Integer position : selectedPositions) {
            if (playingPosition == position) {
                return true;
            }
        }
        return false;
    }

    public void clearPlayingPosition() {
        // Clears only the index; the player and the row views are left as they are.
        playingPosition = -1;
    }

    /**
     * Keeps the playing position on its record when the record at the given position is removed.
     */
    public void onRecordRemoved(int position) {
        // Example: with 5 playing, removing 2 gives 4 and removing 7 leaves 5; removing the
        // playing record itself is handled by the caller.
        if (playingPosition > position) {
            playingPosition--;
        }
    }

    @Override
    public void setItemChecked(View v, int position, boolean selected) {
        // The view argument is unused. Outside selection mode nothing is recorded.
        if (null != selectedPositions) {
            if (selected) {
                selectedPositions.add(position);
            } else {
                // The cast selects remove(Object), which removes the value, instead of
                // remove(int), which would remove by index.
                selectedPositions.remove((Integer) position);
            }
        }
    }

    @Override
    public boolean isItemChecked(int position) {
        // Always false outside selection mode.
        return selectedPositions != null ? selectedPositions.contains(position) : false;
    }

    public void setCounter(PositionSelectedListener counter) {
        this.counter = counter;
    }

    /**
     * Row views are looked up once per inflated row; the listener and click code read the holder
     * back from each row's view tag.
     */
    public static class RecordingViewHolder extends BaseViewHolder {
        public TextView titleView;
        public ImageButton shareButton;
        public CheckBox checkBox;
        public ImageButton playButton;
        public SeekBar progressBar;
        public ImageButton deleteButton;

        public RecordingViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.xtcellmyrecordingTitleTxtView);
            shareButton = (ImageButton) itemView.findViewById(R.id.xtmyrecordingShareImageButton);
            checkBox = (CheckBox) itemView.findViewById(R.id.xtcellmyrecordingCheckBox);
            playButton = (ImageButton) itemView.findViewById(R.id
                    .xtcellmyrecordingPlaybackImageButton);
            progressBar = (SeekBar) itemView.findViewById(R.id.xtcellmyrecordingResultSeekBar);
            deleteButton = (ImageButton) itemView.findViewById(R.id.xtmyrecordingDeleteImageButton);
        }
    }
}
