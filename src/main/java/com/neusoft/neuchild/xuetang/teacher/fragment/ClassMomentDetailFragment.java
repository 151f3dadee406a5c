/*
 * Shows one class moment, by id, in a vertical list and reloads it after a comment is posted.
 * onCreate reads the moment id and role from the arguments. bindViews styles the action bar by
 * role. setupViews builds the current-user record from stored profile data, wires the list adapter
 * and starts the first load. loadMoments fills the shared momentPage and copies its items into the
 * moments list the adapter draws from, so each change to that list is followed by an adapter
 * notification. Pending requests are cancelled when the view is destroyed.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.moment.adapter.CollectionListAdapter;
import com.neusoft.neuchild.xuetang.teacher.common.ActivityResultListener;
import com.neusoft.neuchild.xuetang.teacher.common.IndexListener;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StateCallback;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;
import com.neusoft.neuchild.xuetang.teacher.data.PackageData;
import com.neusoft.neuchild.xuetang.teacher.data.TaskDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

public class ClassMomentDetailFragment extends SplitFragment implements StateCallback, IndexListener, ActivityResultListener {
    public final String tag = ClassMomentDetailFragment.class.getSimpleName();

    private Role role;

    private RecyclerView recyclerView;

    /**
     * Reused as the output container for every request; loadMoments reads its items only after a
     * success state.
     */
    private PackageData momentPage;
    private List<BaseItem> moments;
    private CollectionListAdapter adapter;
    /**
     * Identity passed to the adapter and the request: resource id, display title, and an enabled
     * flag that is true for a teacher and false for a student.
     */
    private MediaResource currentUser;
    private BookInfo teacher;
    private LessonDetail student;
    private TeacherRequest loader;
    /**
     * Zero is the default when the argument is absent, and it makes setupViews throw.
     */
    private int momentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        momentId = getArguments().getInt("xt_intent_moment_id", 0);
        role = (Role) getArguments().getSerializable("xt_intent_role_type");
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_class_moment_detail, container, false);
    }

    @Override
    public void bindViews(View view) {
        // setupViews uses this list view, so this method has to run before it.
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_moment);

        XtActionBar bar = getActionBar();
        // A teacher on a phone gets the teacher background; a teacher on a tablet keeps the bar as
        // it is apart from the title.
        if (role == Role.TEACHER) {
            if (!DeviceUtils.isTablet(getActivity())) {
                getActionBar().setBackgroundResource(ActionBarUtils.TEACHER_BACKGROUND);
            }
        } else if (role == Role.STUDENT) {
            ActionBarUtils.applyStudentStyle(bar);
        }
        bar.setTitle(R.string.xt_class_moment_detail);
    }

    @Override
    public void setupViews(View view) {
        currentUser = new MediaResource();
        momentPage = new PackageData();
        if (role == Role.TEACHER) {
            teacher = new UserInfoStore(getActivity()).loadBookInfo();
            // The teacher id arrives as a string and is converted with StringUtils.toInt.
            currentUser.setResourceId(StringUtils.toInt(teacher.getAuthor()));
            currentUser.setTitle(teacher.getSubtitle());
            currentUser.setEnabled(true);
        } else if (role == Role.STUDENT) {
            student = new UserInfoStore(getActivity()).loadLessonDetail();
            currentUser.setResourceId(student.getSubjectId());
            currentUser.setTitle(student.getImageUrl());
            currentUser.setEnabled(false);
        } else {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }

        if (momentId == 0) {
            throw new IllegalArgumentException("必须传递MomentId!!!");
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        moments = new ArrayList<BaseItem>();
        adapter = new CollectionListAdapter(getActivity(), moments, role, currentUser, this, this, this, null, null);
        recyclerView.setAdapter(adapter);

        loader = new TeacherRequest(getActivity(), this);

        loadMoments();
    }

    private void loadMoments() {
        // The role value sent follows the enabled flag: true sends the TEACHER value and false
        // sends the STUDENT value.
        loader.requestMoment(momentId, currentUser.getResourceId(), currentUser.isEnabled() ? Role.TEACHER.getValue() : Role.STUDENT.getValue(), momentPage, new RequestCallback() {
            @Override
            public void onResult(int state, String message) {
                // Only state 0 updates the list; any other state leaves the previous contents on
                // screen.
                if (state == 0) {
                    List<TaskDetail> result = momentPage.getItems();
                    // Clearing before adding replaces the contents instead of appending, so
                    // repeated reloads do not duplicate entries.
                    moments.clear();
                    moments.addAll(result);
                    adapter.notifyDataSetChanged();
                }


            }
        });
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onStateRestored(Bundle arguments) {
        getCallback().showFragmentWithMode(AlbumFragment.class.getName(), arguments, TransitionMode.SingleTask);

    }

    @Override
    public void onIndexChanged(int index) {
        // Removing the entry and notifying that same index lets the adapter update only that row.
        moments.remove(index);
        adapter.notifyItemRemoved(index);
    }

    @Override
    public void onResult(Intent intent, int requestCode) {
        // Starting from the fragment routes the result back to this fragment's onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; any other result for request 5 leaves the list as it is.
        if (requestCode == 5 && resultCode == -1) {
            // 发表评论跳转回来
            loadMoments();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loader's pending requests once the view is torn down.
        loader.cancel();
    }
}
