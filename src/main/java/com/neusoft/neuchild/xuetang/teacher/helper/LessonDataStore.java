package com.neusoft.neuchild.xuetang.teacher.helper;

import android.app.Activity;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.xuetang.teacher.common.ExerciseType;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The lessons of one learning module for a term, as the server lists them for the signed-in
 * student: loose lessons (the "accumulate" page shows these) and lessons grouped by unit. They
 * are kept once loaded, until a refresh or reset.
 */
public class LessonDataStore {

    /**
     * Hears the lessons once they are there.
     */
    public interface LessonDataListener {
        /**
         * @param hintCode 0 when the lessons came, else the server's error code
         * @param hintMsg  the server's message
         */
        void onDataLoaded(List<DownloadableBook> lessons, List<List<DownloadableBook>> groups,
                          int hintCode, String hintMsg);
    }

    private final Activity activity;
    private final ExerciseType type;
    private final List<DownloadableBook> accumulateItems = new ArrayList<DownloadableBook>();
    private final List<List<DownloadableBook>> groupedItems = new ArrayList<List<DownloadableBook>>();
    private boolean loaded;

    public LessonDataStore(Activity activity, ExerciseType type) {
        this.activity = activity;
        this.type = type;
    }

    /**
     * Gives the lessons of the term (e.g. "3|1", grade 3, first half) to the listener: the kept
     * ones, unless refresh asks the server again.
     */
    public void load(final LessonDataListener listener, boolean refresh, String schoolYear) {
        if (loaded && !refresh) {
            listener.onDataLoaded(accumulateItems, groupedItems, 0, "");
            return;
        }
        LessonDetail student = new UserInfoStore(activity).loadLessonDetail();
        final List<DownloadableBook> lessons = new ArrayList<DownloadableBook>();
        final List<List<DownloadableBook>> groups = new ArrayList<List<DownloadableBook>>();
        new TeacherRequest(activity, this).requestLessonUnits(schoolYear, lessons, groups,
                student == null ? -1 : student.getSubjectId(), getCategory(),
                new ApiCallback.RequestCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        if (code == 0) {
                            reset();
                            accumulateItems.addAll(lessons);
                            groupedItems.addAll(groups);
                            loaded = true;
                        }
                        listener.onDataLoaded(accumulateItems, groupedItems, code, msg);
                    }
                });
    }

    /**
     * The server's key of the module.
     */
    private String getCategory() {
        switch (type) {
            case PINYIN:
                return "_spell";
            case HANZI:
                return "_chinese";
            case READING:
                return "_read";
            default:
                return "_daybyday";
        }
    }

    public List<DownloadableBook> getAccumulateItems() {
        return accumulateItems;
    }

    public List<List<DownloadableBook>> getGroupedItems() {
        return groupedItems;
    }

    /**
     * Forgets the kept lessons.
     */
    public void reset() {
        accumulateItems.clear();
        groupedItems.clear();
        loaded = false;
    }
}
