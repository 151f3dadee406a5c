package com.neusoft.neuchild.xuetang.teacher.network;

import android.content.Context;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.net.NetworkCallback.NetCallback;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterInfo;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterItem;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.Credential;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail2;
import com.neusoft.neuchild.xuetang.teacher.data.LessonProgress;
import com.neusoft.neuchild.xuetang.teacher.data.LessonProgress2;
import com.neusoft.neuchild.xuetang.teacher.data.Note;
import com.neusoft.neuchild.xuetang.teacher.data.PackageData;
import com.neusoft.neuchild.xuetang.teacher.data.Ranking;
import com.neusoft.neuchild.xuetang.teacher.data.Record;
import com.neusoft.neuchild.xuetang.teacher.data.Report;
import com.neusoft.neuchild.xuetang.teacher.data.StringPair;
import com.neusoft.neuchild.xuetang.teacher.data.TagGroup;
import com.neusoft.neuchild.xuetang.teacher.data.TeachingResource;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;

import java.util.List;

/**
 * Forwards each request to one TeacherApi call, passing list and object arguments through as they
 * are. Except for the two filtering methods near the end, each call wraps the caller's callback in
 * a new CallbackWrapper bound to this context.
 */
public class TeacherRequest extends ApiCallback {
    private TeacherApi service;
    private Context context;

    /**
     * The same respTypeig goes to both the superclass and the TeacherApi built here. The stored
     * context is reused for every CallbackWrapper this instance creates.
     */
    public TeacherRequest(Context context, Object respTypeig) {
        super(context, respTypeig);
        this.context = context;
        service = new TeacherApi(this.context, respTypeig);
    }

    /**
     * This is the same call as requestRegistrationForStudent, with the limit passed as null.
     */
    public void requestRegistration(UserInfoStore infoStore, String type, String cc, RequestCallback callback) {
        service.fetchRegistration(infoStore, type, cc, null, new CallbackWrapper(context, callback));
    }

    public void requestRegistrationForStudent(UserInfoStore infoStore, String type, String cc, String limit, RequestCallback callback) {
        service.fetchRegistration(infoStore, type, cc, limit, new CallbackWrapper(context, callback));
    }

    public void createStudent(LessonDetail detail, String strHwId, String textId, String url, String answers, RequestCallback callback) {
        // textId must be a decimal integer string. Integer.parseInt throws NumberFormatException
        // for anything else, including null, before any request is issued.
        service.postNewStudent(detail, strHwId, Integer.parseInt(textId), url, answers, new CallbackWrapper(context, callback));
    }

    public void requestStudentHomeworkList(List<Note> result, int hwId, String strSitId, RequestCallback callback) {
        service.fetchStudentHomeworkList(result, hwId, strSitId, new CallbackWrapper(context, callback));
    }

    public void requestCompositionList(List<CompositionInfo> infos, int cid, RequestCallback callback) {
        service.fetchCompositionsByStudent(infos, cid, new CallbackWrapper(context, callback));
    }

    public void requestCompositionInfo(CompositionInfo info, int sid, int id, int diff, RequestCallback callback) {
        service.fetchCompositionInfo(info, sid, id, diff, new CallbackWrapper(context, callback));
    }

    public void requestComments(List<LessonProgress> items, String urls, int asid, RequestCallback callback) {
        service.fetchComments(items, urls, asid, new CallbackWrapper(context, callback));
    }

    public void deleteStudentWork(String fids, int id, int asid, RequestCallback callback) {
        // The argument order changes here: asid goes first, then fids and id.
        service.deleteStudentWork(asid, fids, id, new CallbackWrapper(context, callback));
    }

    public void deleteComposition(int cid, RequestCallback callback) {
        service.deleteComposition(cid, new CallbackWrapper(context, callback));
    }

    public void searchSchools(List<Credential> tcs, String icc, String cc, int option, int id, RequestCallback callback) {
        service.searchSchools(tcs, icc, cc, option, id, new CallbackWrapper(context, callback));
    }

    public void requestCities(List<StringPair> nes, RequestCallback callback) {
        service.fetchCities(nes, new CallbackWrapper(context, callback));
    }

    public void requestSchoolClasses(List<Course> items, int alc, int field, RequestCallback callback) {
        service.fetchSchoolClasses(items, alc, field, new CallbackWrapper(context, callback));
    }

    public void postComment(String lessonId, String note, String totalResultsReturned, Role role, int uid, int resultsReturned, boolean scrollToBottom, RequestCallback callback) {
        // uid is passed before role, which is the reverse of this method's own parameter order.
        service.postComment(lessonId, note, totalResultsReturned, uid, role, resultsReturned, scrollToBottom, new CallbackWrapper(context, callback));
    }

    public void updateLike(String tes, int i, int s, int p, int uid, RequestCallback callback) {
        service.updateLike(tes, i, s, p, uid, new CallbackWrapper(context, callback));
    }

    public void leaveClass(String msg, String username, RequestCallback callback) {
        service.postLeaveClass(msg, username, new CallbackWrapper(context, callback));
    }

    public void dismissClass(String msg, String username, RequestCallback callback) {
        service.deleteClass(msg, username, new CallbackWrapper(context, callback));
    }

    public void createClass(String dtm, int i, String msg, String username, int utm, int ui, RequestCallback callback) {
        service.postNewClass(dtm, i, msg, username, utm, ui, new CallbackWrapper(context, callback));
    }

    public void requestLessonUnits(String msg, List<DownloadableBook> downloadBooks, List<List<DownloadableBook>> downloadBookList, int utm, String username, RequestCallback callback) {
        service.fetchLessonUnits(msg, downloadBooks, downloadBookList, utm, username, new CallbackWrapper(context, callback));
    }

    public void requestRecommendations(List<TeachingResource> founds, List<List<TeachingResource>> mFounds, int i, RequestCallback callback) {
        service.fetchRecommendations(founds, mFounds, i, new CallbackWrapper(context, callback));
    }

    public void requestStudentUnreadNewsCount(int i, RequestCallback callback) {
        service.fetchStudentUnreadNewsCount(i, new CallbackWrapper(context, callback));
    }

    public void requestLessonRecord(String exceptionStr, String strs, Record result, RequestCallback callback) {
        service.fetchLessonRecord(exceptionStr, strs, result, new CallbackWrapper(context, callback));
    }

    public void requestRecordList(String msg, List<Record> items, RequestCallback callback) {
        service.fetchStudentRecords(msg, items, new CallbackWrapper(context, callback));
    }

    public void deleteRecordings(int[] ints, RequestCallback callback) {
        service.deleteRecordings(ints, new CallbackWrapper(context, callback));
    }

    public void requestReports(int i, int utm, List<Report> reports, RequestCallback callback) {
        service.fetchHomeworkReports(i, utm, reports, new CallbackWrapper(context, callback));
    }

    public void requestStudentList(String msg, int flag, int cc, List<ChapterInfo> items, RequestCallback callback) {
        service.fetchStudentList(msg, flag, cc, items, new CallbackWrapper(context, callback));
    }

    public void requestStudentInfo(int i, LessonDetail detail, RequestCallback callback) {
        service.fetchStudentInfo(i, detail, new CallbackWrapper(context, callback));
    }

    public void joinClass(int i, int cc, RequestCallback callback) {
        service.postJoinClass(i, cc, new CallbackWrapper(context, callback));
    }

    public void updateStudentField(int i, String field, String value, int flag, RequestCallback callback) {
        service.updateStudentField(i, field, value, flag, new CallbackWrapper(context, callback));
    }

    public void updateTeacherName(int id, String name, RequestCallback callback) {
        service.updateTeacherName(id, name, new CallbackWrapper(context, callback));
    }

    public void updateClassName(int i, int id, int os, int num, int l, RequestCallback callback) {
        service.updateClassName(i, id, os, num, l, new CallbackWrapper(context, callback));
    }

    public void updateDutyMonitor(String msg, int i, int f, int k, RequestCallback callback) {
        service.updateDutyMonitor(msg, i, f, k, new CallbackWrapper(context, callback));
    }

    public void updateDutyEndTime(int id, int num, RequestCallback callback) {
        service.updateDutyEndTime(id, num, new CallbackWrapper(context, callback));
    }

    public void requestDutyEndTime(String code, int id, RequestCallback callback) {
        service.fetchDutyEndTime(code, id, new CallbackWrapper(context, callback));
    }

    public void removeStudentsFromClass(int id, String cc, RequestCallback callback) {
        service.deleteStudentsFromClass(id, cc, new CallbackWrapper(context, callback));
    }

    public void requestTeacherClasses(int sid, List<Course> items, RequestCallback callback) {
        service.fetchTeacherClasses(sid, items, new CallbackWrapper(context, callback));
    }

    public void requestStudentClasses(int sid, List<Course> items, RequestCallback callback) {
        service.fetchStudentClasses(sid, items, new CallbackWrapper(context, callback));
    }

    public void requestClassByCode(Course course, String alc, RequestCallback callback) {
        service.fetchClassByCode(course, alc, new CallbackWrapper(context, callback));
    }

    public void requestHomeworkSubmissions(String msg, List<LessonProgress2> items, RequestCallback callback) {
        service.fetchHomeworkSubmissions(msg, items, new CallbackWrapper(context, callback));
    }

    /**
     * This is synchronized on this TeacherRequest. It only excludes the other synchronized methods
     * of the same instance while the call is being issued.
     */
    public synchronized void requestTeacherNews(int i, List<ChapterItem> items, RequestCallback callback) {
        service.fetchTeacherNews(i, items, new CallbackWrapper(context, callback));
    }

    public void requestStudentNews(int id, int flag, List<ChapterItem> items, RequestCallback callback) {
        service.fetchStudentNews(id, flag, items, new CallbackWrapper(context, callback));
    }

    public void requestHomeworkDetail(int href, int username, int id, LessonDetail2 hwDetail, TagGroup stats, List<Record> item, List<CompositionInfo> officialInfos, RequestCallback callback) {
        service.fetchHomeworkDetail(href, username, id, hwDetail, stats, item, officialInfos, new CallbackWrapper(context, callback));
    }

    /**
     * This uses a plain NetCallback instead of a CallbackWrapper. Only errorCode 0 is passed
     * to callback; any other result is dropped here, so the caller gets no call at all in that
     * case. callback must not be null when a zero result arrives.
     */
    public synchronized void markTeacherNewsRead(int i, int tc, RequestCallback callback) {
        service.updateTeacherNewsRead(i, tc, new NetCallback() {
            @Override
            public void onResult(int errorCode, String msg) {
                if (errorCode == 0)
                    callback.onResult(errorCode, msg);
            }
        });
    }

    /**
     * The filtering is the same as in markTeacherNewsRead: only a zero error code reaches callback,
     * and other codes produce no call.
     */
    public synchronized void markStudentNewsRead(int i, int tc, RequestCallback callback) {
        service.updateStudentNewsRead(i, tc, new NetCallback() {
            @Override
            public void onResult(int errorCode, String msg) {
                if (errorCode == 0) {
                    callback.onResult(errorCode, msg);
                }
            }
        });
    }

    public void requestNewMessageCount(int id, int i, String de, Ranking res, RequestCallback callback) {
        service.fetchNewMessageCount(id, i, de, res, new CallbackWrapper(context, callback));
    }

    public void requestClassMoments(int i, int tc, int wc, int sid, String alc, PackageData type, RequestCallback callback) {
        service.fetchClassMoments(i, tc, wc, sid, alc, type, new CallbackWrapper(context, callback));
    }

    /**
     * totalCount is passed on as a String, while the other counts are ints.
     */
    public void requestCollectedMoments(int sid, int num, int ic, int usdc, String totalCount, PackageData type, RequestCallback callback) {
        service.fetchCollectedMoments(sid, num, ic, usdc, totalCount, type, new CallbackWrapper(context, callback));
    }

    public void requestMoment(int i, int bid, int usdc, PackageData type, RequestCallback callback) {
        service.fetchMoment(i, bid, usdc, type, new CallbackWrapper(context, callback));
    }

    /**
     * json is forwarded unchanged, and encoding it is left to TeacherApi.
     */
    public void requestAlbumMoments(String cc, int num, int bid, int sid, int phc, int mid, int subjectid, String json, PackageData type, RequestCallback callback) {
        service.fetchAlbumMoments(cc, num, bid, sid, phc, mid, subjectid, json, type, new CallbackWrapper(context, callback));
    }

    public void updateMomentCollected(int sid, int hid, int reid, int usdc, RequestCallback callback) {
        service.updateMomentCollected(sid, hid, reid, usdc, new CallbackWrapper(context, callback));
    }

    public void deleteMoment(int sid, int wc, int wfc, RequestCallback callback) {
        service.deleteMoment(sid, wc, wfc, new CallbackWrapper(context, callback));
    }

}
