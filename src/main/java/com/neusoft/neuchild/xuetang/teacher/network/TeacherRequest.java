/*
 * Forwards each request to one matching TeacherApi method and wraps the caller's RequestCallback
 * in a CallbackWrapper built with the context kept from the constructor. Result holders such as
 * lists, CompositionInfo or PackageData are passed by reference, so whatever TeacherApi does to
 * them is done to the caller's own instances. The two news-read methods pass an inline NetCallback
 * instead. Together with requestTeacherNews, they are the only synchronized methods. Apart from
 * what ApiCallback keeps, the class holds just the service and context set in the constructor.
 */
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

public class TeacherRequest extends ApiCallback {
    /**
     * Built once per TeacherRequest. Every public method here calls exactly one of its methods,
     * with a fresh CallbackWrapper made for each call rather than shared.
     */
    private TeacherApi service;
    private Context context;

    /**
     * The same requestTag goes to both the superclass and the TeacherApi built here. The stored
     * context is reused for every CallbackWrapper this instance creates.
     */
    public TeacherRequest(Context context, Object requestTag) {
        super(context, requestTag);
        this.context = context;
        service = new TeacherApi(this.context, requestTag);
    }

    /**
     * This is the same call as requestRegistrationForStudent, with the studentId passed as null.
     */
    public void requestRegistration(UserInfoStore infoStore, String type, String userId, RequestCallback callback) {
        service.fetchRegistration(infoStore, type, userId, null, new CallbackWrapper(context, callback));
    }

    /**
     * Unlike createStudent, userId is not parsed here, so any String, including null, is passed on
     * as given.
     */
    public void requestRegistrationForStudent(UserInfoStore infoStore, String type, String userId, String studentId, RequestCallback callback) {
        service.fetchRegistration(infoStore, type, userId, studentId, new CallbackWrapper(context, callback));
    }

    public void createStudent(LessonDetail detail, String classId, String userId, String name, String birthday, RequestCallback callback) {
        // userId must be a decimal integer string. Integer.parseInt throws NumberFormatException
        // for anything else, including null, before any request is issued.
        service.postNewStudent(detail, classId, Integer.parseInt(userId), name, birthday, new CallbackWrapper(context, callback));
    }

    /**
     * studentId is an int but classId a String, forwarded in that order; result is the caller's
     * list and is not cleared here.
     */
    public void requestStudentHomeworkList(List<Note> result, int studentId, String classId, RequestCallback callback) {
        service.fetchStudentHomeworkList(result, studentId, classId, new CallbackWrapper(context, callback));
    }

    public void requestCompositionList(List<CompositionInfo> infos, int studentId, RequestCallback callback) {
        service.fetchCompositionsByStudent(infos, studentId, new CallbackWrapper(context, callback));
    }

    /**
     * identity is a raw int from the caller, with no mapping from Role here, unlike postComment,
     * which takes a Role.
     */
    public void requestCompositionInfo(CompositionInfo info, int userId, int identity, int compositionId, RequestCallback callback) {
        service.fetchCompositionInfo(info, userId, identity, compositionId, new CallbackWrapper(context, callback));
    }

    public void requestComments(List<LessonProgress> items, String type, int targetId, RequestCallback callback) {
        service.fetchComments(items, type, targetId, new CallbackWrapper(context, callback));
    }

    public void deleteStudentWork(String type, int targetId, int studentId, RequestCallback callback) {
        // The argument order changes here: studentId goes first, then type and targetId.
        service.deleteStudentWork(studentId, type, targetId, new CallbackWrapper(context, callback));
    }

    public void deleteComposition(int compositionId, RequestCallback callback) {
        service.deleteComposition(compositionId, new CallbackWrapper(context, callback));
    }

    /**
     * limit comes before offset, and both go through unchecked, so zero or negative values reach
     * TeacherApi as given; requestClassMoments takes offset first.
     */
    public void searchSchools(List<Credential> credentials, String city, String searchKey, int limit, int offset, RequestCallback callback) {
        service.searchSchools(credentials, city, searchKey, limit, offset, new CallbackWrapper(context, callback));
    }

    public void requestCities(List<StringPair> cities, RequestCallback callback) {
        service.fetchCities(cities, new CallbackWrapper(context, callback));
    }

    /**
     * schoolId and grade are ints here, while createClass takes schoolId as a String.
     */
    public void requestSchoolClasses(List<Course> items, int schoolId, int grade, RequestCallback callback) {
        service.fetchSchoolClasses(items, schoolId, grade, new CallbackWrapper(context, callback));
    }

    public void postComment(String type, String targetId, String content, Role role, int userId, int commentId, boolean isDelete, RequestCallback callback) {
        // userId is passed before role, which is the reverse of this method's own parameter order.
        service.postComment(type, targetId, content, userId, role, commentId, isDelete, new CallbackWrapper(context, callback));
    }

    /**
     * remove and identity are plain ints passed through without checks, so the values they must
     * hold are decided by TeacherApi, not here.
     */
    public void updateLike(String type, int targetId, int remove, int identity, int userId, RequestCallback callback) {
        service.updateLike(type, targetId, remove, identity, userId, new CallbackWrapper(context, callback));
    }

    /**
     * studentId and classId are Strings here, while joinClass takes both as ints.
     */
    public void leaveClass(String studentId, String classId, RequestCallback callback) {
        service.postLeaveClass(studentId, classId, new CallbackWrapper(context, callback));
    }

    /**
     * The TeacherApi method called is deleteClass; teacherId and classId keep their order.
     */
    public void dismissClass(String teacherId, String classId, RequestCallback callback) {
        service.deleteClass(teacherId, classId, new CallbackWrapper(context, callback));
    }

    /**
     * Argument order is kept exactly: schoolId as a String, then userId, name, username,
     * classNumber and grade, with nothing converted.
     */
    public void createClass(String schoolId, int userId, String name, String username, int classNumber, int grade, RequestCallback callback) {
        service.postNewClass(schoolId, userId, name, username, classNumber, grade, new CallbackWrapper(context, callback));
    }

    /**
     * downloadBooks and downloadBookList are two separate caller-owned holders, the second a list
     * of lists; both pass through untouched.
     */
    public void requestLessonUnits(String schoolYear, List<DownloadableBook> downloadBooks, List<List<DownloadableBook>> downloadBookList, int studentId, String category, RequestCallback callback) {
        service.fetchLessonUnits(schoolYear, downloadBooks, downloadBookList, studentId, category, new CallbackWrapper(context, callback));
    }

    /**
     * Same pattern as requestLessonUnits: a flat list and a list of lists, both owned by the
     * caller.
     */
    public void requestRecommendations(List<TeachingResource> founds, List<List<TeachingResource>> mFounds, int classId, RequestCallback callback) {
        service.fetchRecommendations(founds, mFounds, classId, new CallbackWrapper(context, callback));
    }

    public void requestStudentUnreadNewsCount(int studentId, RequestCallback callback) {
        service.fetchStudentUnreadNewsCount(studentId, new CallbackWrapper(context, callback));
    }

    /**
     * The holder comes last here, after the two String ids, while requestStudentHomeworkList takes
     * its holder first, so each call site must follow its own signature.
     */
    public void requestLessonRecord(String studentId, String lessonId, Record result, RequestCallback callback) {
        service.fetchLessonRecord(studentId, lessonId, result, new CallbackWrapper(context, callback));
    }

    public void requestRecordList(String studentId, List<Record> items, RequestCallback callback) {
        service.fetchStudentRecords(studentId, items, new CallbackWrapper(context, callback));
    }

    /**
     * tapeIds is passed by reference. An empty array is forwarded rather than skipped, because
     * this method does no checks.
     */
    public void deleteRecordings(int[] tapeIds, RequestCallback callback) {
        service.deleteRecordings(tapeIds, new CallbackWrapper(context, callback));
    }

    /**
     * page is forwarded as given, so its first value and any bounds are whatever TeacherApi and
     * the server use.
     */
    public void requestReports(int teacherId, int page, List<Report> reports, RequestCallback callback) {
        service.fetchHomeworkReports(teacherId, page, reports, new CallbackWrapper(context, callback));
    }

    /**
     * identity is a String here, while requestCompositionInfo takes an int identity and
     * postComment a Role.
     */
    public void requestStudentList(String identity, int classId, int teacherId, List<ChapterInfo> items, RequestCallback callback) {
        service.fetchStudentList(identity, classId, teacherId, items, new CallbackWrapper(context, callback));
    }

    public void requestStudentInfo(int studentId, LessonDetail detail, RequestCallback callback) {
        service.fetchStudentInfo(studentId, detail, new CallbackWrapper(context, callback));
    }

    public void joinClass(int studentId, int classId, RequestCallback callback) {
        service.postJoinClass(studentId, classId, new CallbackWrapper(context, callback));
    }

    /**
     * All three fields go in one call, and gender is an int forwarded unchanged.
     */
    public void updateStudentField(int studentId, String name, String birthday, int gender, RequestCallback callback) {
        service.updateStudentField(studentId, name, birthday, gender, new CallbackWrapper(context, callback));
    }

    public void updateTeacherName(int teacherId, String name, RequestCallback callback) {
        service.updateTeacherName(teacherId, name, new CallbackWrapper(context, callback));
    }

    /**
     * No class name text is taken; teacherId, classId, schoolId, classNumber and grade are
     * forwarded in this order.
     */
    public void updateClassName(int teacherId, int classId, int schoolId, int classNumber, int grade, RequestCallback callback) {
        service.updateClassName(teacherId, classId, schoolId, classNumber, grade, new CallbackWrapper(context, callback));
    }

    public void updateDutyMonitor(String identity, int teacherId, int studentId, int classId, RequestCallback callback) {
        service.updateDutyMonitor(identity, teacherId, studentId, classId, new CallbackWrapper(context, callback));
    }

    /**
     * endTime is an int, and its unit is not converted here.
     */
    public void updateDutyEndTime(int classId, int endTime, RequestCallback callback) {
        service.updateDutyEndTime(classId, endTime, new CallbackWrapper(context, callback));
    }

    /**
     * role is a String in this method, while the moment methods below take role as an int.
     */
    public void requestDutyEndTime(String role, int classId, RequestCallback callback) {
        service.fetchDutyEndTime(role, classId, new CallbackWrapper(context, callback));
    }

    /**
     * studentIds is one String, not a list. Nothing is joined or split here, so it must already be
     * in the form TeacherApi sends.
     */
    public void removeStudentsFromClass(int classId, String studentIds, RequestCallback callback) {
        service.deleteStudentsFromClass(classId, studentIds, new CallbackWrapper(context, callback));
    }

    /**
     * Same shape as requestStudentClasses but keyed by teacherId; items is the caller's list.
     */
    public void requestTeacherClasses(int teacherId, List<Course> items, RequestCallback callback) {
        service.fetchTeacherClasses(teacherId, items, new CallbackWrapper(context, callback));
    }

    public void requestStudentClasses(int studentId, List<Course> items, RequestCallback callback) {
        service.fetchStudentClasses(studentId, items, new CallbackWrapper(context, callback));
    }

    /**
     * classCode is a String, and course is a single caller-owned object, not a list.
     */
    public void requestClassByCode(Course course, String classCode, RequestCallback callback) {
        service.fetchClassByCode(course, classCode, new CallbackWrapper(context, callback));
    }

    /**
     * homeworkId is a String here, while requestHomeworkDetail takes it as an int.
     */
    public void requestHomeworkSubmissions(String homeworkId, List<LessonProgress2> items, RequestCallback callback) {
        service.fetchHomeworkSubmissions(homeworkId, items, new CallbackWrapper(context, callback));
    }

    /**
     * The lock on this instance covers only the call into TeacherApi; whether the result arrives
     * before the lock is released depends on that call.
     */
    public synchronized void requestTeacherNews(int teacherId, List<ChapterItem> items, RequestCallback callback) {
        service.fetchTeacherNews(teacherId, items, new CallbackWrapper(context, callback));
    }

    /**
     * Not synchronized, unlike requestTeacherNews, and it takes classId besides the student id.
     */
    public void requestStudentNews(int studentId, int classId, List<ChapterItem> items, RequestCallback callback) {
        service.fetchStudentNews(studentId, classId, items, new CallbackWrapper(context, callback));
    }

    /**
     * Four result holders go into one request: hwDetail, stats, records and officialInfos, each
     * the caller's own instance.
     */
    public void requestHomeworkDetail(int homeworkId, int studentId, int classId, LessonDetail2 hwDetail, TagGroup stats, List<Record> records, List<CompositionInfo> officialInfos, RequestCallback callback) {
        service.fetchHomeworkDetail(homeworkId, studentId, classId, hwDetail, stats, records, officialInfos, new CallbackWrapper(context, callback));
    }

    /**
     * This uses a plain NetCallback instead of a CallbackWrapper. Only errorCode 0 is passed
     * to callback; any other result is dropped here, so the caller gets no call at all in that
     * case. callback must not be null when a zero result arrives.
     */
    public synchronized void markTeacherNewsRead(int newsId, int teacherId, RequestCallback callback) {
        service.updateTeacherNewsRead(newsId, teacherId, new NetCallback() {
            @Override
            public void onResult(int errorCode, String msg) {
                // callback is the captured method parameter, so it is first used only when the
                // result arrives.
                if (errorCode == 0)
                    callback.onResult(errorCode, msg);
            }
        });
    }

    /**
     * The filtering is the same as in markTeacherNewsRead: only a zero error code reaches callback,
     * and other codes produce no call.
     */
    public synchronized void markStudentNewsRead(int newsId, int studentId, RequestCallback callback) {
        service.updateStudentNewsRead(newsId, studentId, new NetCallback() {
            @Override
            public void onResult(int errorCode, String msg) {
                if (errorCode == 0) {
                    callback.onResult(errorCode, msg);
                }
            }
        });
    }

    /**
     * role is an int here and in the moment methods below, and timestamp is a String passed
     * unchanged; ranking is the caller's holder.
     */
    public void requestNewMessageCount(int userId, int role, String timestamp, Ranking ranking, RequestCallback callback) {
        service.fetchNewMessageCount(userId, role, timestamp, ranking, new CallbackWrapper(context, callback));
    }

    /**
     * offset comes before limit, the reverse of searchSchools; because both are ints, swapping
     * them at a call site still compiles.
     */
    public void requestClassMoments(int userId, int role, int offset, int limit, String timestamp, PackageData packageData, RequestCallback callback) {
        service.fetchClassMoments(userId, role, offset, limit, timestamp, packageData, new CallbackWrapper(context, callback));
    }

    /**
     * timestamp is passed on as a String, while the other counts are ints.
     */
    public void requestCollectedMoments(int userId, int role, int offset, int limit, String timestamp, PackageData packageData, RequestCallback callback) {
        service.fetchCollectedMoments(userId, role, offset, limit, timestamp, packageData, new CallbackWrapper(context, callback));
    }

    /**
     * momentId selects one item, and packageData is the caller's holder, as in the list methods
     * above.
     */
    public void requestMoment(int momentId, int userId, int role, PackageData packageData, RequestCallback callback) {
        service.fetchMoment(momentId, userId, role, packageData, new CallbackWrapper(context, callback));
    }

    /**
     * timestamp is forwarded unchanged, and encoding it is left to TeacherApi.
     */
    public void requestAlbumMoments(String type, int userId, int role, int releaseId, int releaseIdentity, int offset, int limit, String timestamp, PackageData packageData, RequestCallback callback) {
        service.fetchAlbumMoments(type, userId, role, releaseId, releaseIdentity, offset, limit, timestamp, packageData, new CallbackWrapper(context, callback));
    }

    /**
     * remove is an int flag passed unchanged; this method neither turns it into a boolean nor
     * checks its range.
     */
    public void updateMomentCollected(int infoId, int userId, int role, int remove, RequestCallback callback) {
        service.updateMomentCollected(infoId, userId, role, remove, new CallbackWrapper(context, callback));
    }

    /**
     * Takes the same userId and role pair as updateMomentCollected, forwarded in the same order.
     */
    public void deleteMoment(int infoId, int userId, int role, RequestCallback callback) {
        service.deleteMoment(infoId, userId, role, new CallbackWrapper(context, callback));
    }

}
