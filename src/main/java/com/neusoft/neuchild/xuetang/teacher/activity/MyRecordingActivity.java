/*
 * Shows a student's recordings in a list, plays them through one AudioPlayer and lets the user
 * delete several at once. onCreate builds the action bar and the popup menu, resolves the student
 * id and asks TeacherRequest for the list, passing it the same records list that the
 * RecordingAdapter draws from. Choosing delete in the popup switches to DELETE selection mode. The
 * adapter then reports selection counts back through onPositionSelected, which enables the bottom
 * delete text. Confirming sends the selected records' getGrade values to the server; on success
 * the matching rows are removed and the mode returns to NONE.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.adapter.RecordingAdapter;
import com.neusoft.neuchild.xuetang.teacher.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.PositionSelectedListener;
import com.neusoft.neuchild.xuetang.teacher.data.Record;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.player.AudioPlayer;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;

import java.util.ArrayList;
import java.util.List;

public class MyRecordingActivity extends BaseActivity implements PositionSelectedListener {
  /**
   * Draws the records list, tracks the selected and playing positions, and shares the player with
   * this activity.
   */
  private RecordingAdapter adapter;

  private TeacherRequest recordingService;

  /**
   * The one player for the screen; it is paused in onPause, released in onDestroy and reset when a
   * deletion includes the record that is playing.
   */
  private AudioPlayer recordingStore;

  private UserInfoStore accountManager;

  private HamburgerMenu hamburgerMenu;

  private ListView recordingListView;

  private TextView bottomFloatingText;

  /**
   * Sent to requestRecordList as a decimal string.
   */
  private int studentId;

  /**
   * Shared by reference with the adapter and the list request, so removals here must be followed
   * by a notify on the adapter.
   */
  private List<Record> records;

  /**
   * NONE means normal browsing; any other value counts as edit mode in isEditMode.
   */
  private SelectionMode editMode = SelectionMode.NONE;

  /**
   * Runs from the popup's delete entry: it records DELETE, closes the popup, then applies the mode
   * to the bar, the adapter and the bottom text.
   */
  private View.OnClickListener deleteClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      editMode = SelectionMode.DELETE;
      hamburgerMenu.hideMenu();
      setEditMode(editMode);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xt_activity_my_recording);

    ActionBarUtils.applyDefaultStyle(getXtActionBar());
    getXtActionBar().setTitle(R.string.xt_my_recordings);
    setTitleBarShown(false);

    hamburgerMenu = new HamburgerMenu(this, deleteClickListener);
    showHamburgerButton();

    recordingService = new TeacherRequest(this, this);
    accountManager = new UserInfoStore(this);

    // An absent extra yields 0, which selects the fallback below.
    studentId = getIntent().getIntExtra("xt_intent_student_id", 0);
    if (studentId == 0) {
      // Without an explicit student, the subject id from the stored lesson detail is used as the
      // id for the request.
      studentId = accountManager.loadLessonDetail().getSubjectId();
    }
    // Uses records and adapter, so the views must already be set up at this point.
    loadRecordings();
  }

  @Override
  protected void findViews() {
    recordingListView = (ListView) findViewById(R.id.xtmyrecordingListView);
    bottomFloatingText = (TextView) findViewById(R.id.xtmyrecordingBottomFloatingTextView);
  }

  @Override
  protected void setupViews() {
    records = new ArrayList<Record>();
    recordingStore = new AudioPlayer();
    adapter = new RecordingAdapter(this, records, recordingListView, recordingStore);
    adapter.setCounter(this);
    recordingListView.setAdapter(adapter);
    // The delete text stays hidden until edit mode makes it visible.
    bottomFloatingText.setVisibility(View.INVISIBLE);
    bottomFloatingText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DeviceUtils.hideKeyboard(v.getContext());
        DialogUtils.showConfirmDialog(MyRecordingActivity.this,
            getString(R.string.xt_confirmation_for_delete_recording), new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                // Positions refer to the current records list and are read only when the user
                // confirms.
                List<Integer> selectedRecords = adapter.getSelectedPositions();

                if (selectedRecords != null) {
                  final int[] ids = new int[selectedRecords.size()];
                  for (int i = 0; i < selectedRecords.size(); i++) {
                    // Positions are turned into getGrade values before the request is sent,
                    // because the list can change while the call is in flight; removal below
                    // matches by value, not by position.
                    ids[i] = records.get(selectedRecords.get(i)).getGrade();
                  }
                  recordingService.deleteRecordings(ids, new ApiCallback.RequestCallback() {
                    @Override
                    public void onResult(int status, String msg) {
                      if (status == 0) {
                        // If a record being deleted is the one playing, the player is reset and
                        // the playing marker cleared before any rows move.
                        if (adapter.isCurrentSelected()) {
                          recordingStore.reset();
                          adapter.clearPlayingPosition();
                        }
                        // For each deleted value, only the first record with that value is
                        // removed, so a value sent twice removes two records. Example: ids {7, 9}
                        // over values [3, 7, 9] first drops index 1, then finds 9 at its new index
                        // 1.
                        for (int i = 0; i < ids.length; i++) {
                          for (int j = 0; j < records.size(); j++) {
                            if (records.get(j).getGrade() == ids[i]) {
                              // The adapter is told the index before the record is removed, while
                              // index j still refers to the same row.
                              adapter.onRecordRemoved(j);
                              records.remove(j);
                              break;
                            }
                          }
                        }
                        adapter.notifyDataSetChanged();
                        // Leaves delete mode, which also hides and disables the bottom text again.
                        setEditMode(SelectionMode.NONE);
                      }
                    }
                  });
                }
              }
            });
      }
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops playback when the screen leaves the foreground and redraws the rows so they stop
    // showing a playing state.
    recordingStore.pause();
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    recordingStore.release();
  }

  private void loadRecordings() {
    if (recordingService == null) {
      recordingService = new TeacherRequest(this, this);
    }
    recordingService.requestRecordList(studentId + "", records, new ApiCallback.RequestCallback() {
      @Override
      public void onResult(int resultState, String exceptionMsg) {
        // The list is only redrawn on status 0; on failure it stays as it was, empty on first
        // load.
        if (resultState == 0) {
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  @Override
  protected String getPageName() {
    return null;
  }

  /**
   * Puts the menu icon on the right of the action bar; its tap opens the popup under the icon.
   */
  private void showHamburgerButton() {
    getXtActionBar().addRightImageButton(R.drawable.xt_img_hamburger).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hamburgerMenu.showAt(v);
      }
    });
  }

  /**
   * Puts a cancel button on the right of the bar that returns to NONE mode.
   */
  private void showCancelButton() {
    getXtActionBar().addRightButton(R.string.cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setEditMode(SelectionMode.NONE);
      }
    });
  }

  private boolean isEditMode() {
    return editMode != SelectionMode.NONE;
  }

  /**
   * Swaps the right bar button, passes the mode to the adapter and shows the bottom text only in
   * edit mode. The text starts disabled on every change; onPositionSelected enables it once
   * something is selected.
   */
  private void setEditMode(SelectionMode mode) {
    editMode = mode;
    if (isEditMode()) {
      showCancelButton();
    } else {
      showHamburgerButton();
    }

    adapter.setMode(editMode);

    bottomFloatingText.setEnabled(false);
    bottomFloatingText.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onPositionSelected(int count) {
    // Called back by the adapter with the number of selected rows; deletion is possible only when
    // at least one is selected.
    bottomFloatingText.setEnabled(count > 0);
  }

  /**
   * Popup with a single delete entry, anchored under the menu button; taps on the entry are
   * forwarded to the delete action passed in.
   */
  private class HamburgerMenu implements View.OnClickListener{

    private PopupWindow popup;

    private TextView deleteText;

    private DisplayMetrics metrics;

    private View.OnClickListener deleteAction;

    public HamburgerMenu(Context context, View.OnClickListener deleteAction) {

      metrics = context.getResources().getDisplayMetrics();
      LayoutInflater inflater = LayoutInflater.from(context);
      View popupView = inflater.inflate(R.layout.xt_hamburger_my_recording, new RelativeLayout(
          context), false);

      int popupWidth = (int) getResources().getDimension(R.dimen.xt_hamburger_width);
      int popupHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
      // Focusable popup whose width comes from a dimension resource and whose height wraps its
      // content.
      popup = new PopupWindow(popupView, popupWidth, popupHeight, true);
      // A non-null background, here built from a null bitmap, together with outside touchability
      // lets a touch outside the popup dismiss it.
      popup.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
      popup.setOutsideTouchable(true);

      deleteText = (TextView) popupView.findViewById(R.id.xthamburgermenuDeleteTextView);
      deleteText.setOnClickListener(this);
      this.deleteAction = deleteAction;

    }

    public void showAt(View anchor) {
      // 20 dp converted to pixels for the horizontal offset; at a density of 2.0 that gives 40 px.
      int paddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
      popup.showAsDropDown(anchor, paddingRight, 0);
    }

    public void hideMenu() {
      popup.dismiss();
    }

    @Override
    public void onClick(View v) {
      DeviceUtils.hideKeyboard(v.getContext());
      // Dispatches by view id; only the delete entry has an action.
      switch (v.getId()) {
      case R.id.xthamburgermenuDeleteTextView:
        deleteAction.onClick(v);
        break;
      }
    }

  }

}
