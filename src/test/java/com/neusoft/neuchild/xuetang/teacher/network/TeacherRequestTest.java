/*
 * Tests of the school request layer against the test backend, one test per group of screen jobs.
 * Each call passes a callback and blocks in call or upload until the callback reports done, then
 * asserts on the code, the message or the model objects the request filled. classWithStudent sets
 * up the shared state (a teacher, a class and a student) and returns their ids for later requests.
 * The data classes are used as the request layer fills them: the tests read ids and texts from the
 * getters that hold them.
 */
package com.neusoft.neuchild.xuetang.teacher.network;

import android.content.Context;

import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterInfo;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterItem;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail2;
import com.neusoft.neuchild.xuetang.teacher.data.LessonProgress2;
import com.neusoft.neuchild.xuetang.teacher.data.PackageData;
import com.neusoft.neuchild.xuetang.teacher.data.Ranking;
import com.neusoft.neuchild.xuetang.teacher.data.Record;
import com.neusoft.neuchild.xuetang.teacher.data.Report;
import com.neusoft.neuchild.xuetang.teacher.data.TagGroup;
import com.neusoft.neuchild.xuetang.teacher.data.TaskDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Drives the school request layer (TeacherRequest, UploadHelper, the RequestSender calls built by
 * RequestParams) against the replacement server, one test per group of screen jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherRequestTest {

    /**
     * The Robolectric application, handed to every TeacherRequest, UserInfoStore, UploadHelper and
     * RequestSender made here.
     */
    private Context context;
    private TeacherRequest request;
    /**
     * Reads back what requestRegistration saved, which is where the teacher and student ids come
     * from.
     */
    private UserInfoStore store;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test's requests reach a started backend.
        Backend.start();
        context = RuntimeEnvironment.getApplication();
        request = new TeacherRequest(context, this);
        store = new UserInfoStore(context);
    }

    @Test
    public void teacherSignsUpCreatesClassStudentJoinsByCodeAndTeacherDismisses() throws Exception {
        // Teacher user 7101 registers with code 0 but has no class yet, so nothing is stored as
        // BookInfo.
        assertEquals(0, call(cb -> request.requestRegistration(store, "t", "7101", cb)).code);
        assertNull(store.loadBookInfo());
        // Arguments 3 and 4 come back as "四年级3班", so 4 is the grade and 3 the class. The result's
        // msg is the class code, compared with the course note below.
        Result created = call(cb -> request.createClass("2", 7101, "李 明", null, 3, 4, cb));
        assertEquals(0, created.code);
        // Registering again after the class exists stores the teacher's BookInfo, whose year and
        // name are checked next.
        call(cb -> request.requestRegistration(store, "t", "7101", cb));
        BookInfo teacher = store.loadBookInfo();
        assertEquals("李 明", teacher.getSubtitle());
        assertEquals(2, teacher.getYear());
        // The teacher id is parsed from the BookInfo's author field.
        int teacherId = Integer.parseInt(teacher.getAuthor());
        List<Course> courses = new ArrayList<>();
        call(cb -> request.requestTeacherClasses(teacherId, courses, cb));
        assertEquals(created.msg, courses.get(0).getNote());
        assertEquals("四年级3班", courses.get(0).getLabel());

        // The parent user 7102 registers in the "s" role and has no stored LessonDetail before a
        // student exists.
        call(cb -> request.requestRegistration(store, "s", "7102", cb));
        assertNull(store.loadLessonDetail());
        LessonDetail child = new LessonDetail();
        // The class id "-1" creates the student outside any class. The msg carries the new student
        // id, which is also written into child.
        Result student = call(cb -> request.createStudent(child, "-1", "7102", "小红", "2015-3", cb));
        int studentId = Integer.parseInt(student.msg);
        assertEquals(studentId, child.getSubjectId());
        Course byCode = new Course();
        // An unknown code gives a non-zero code, while the real code fills byCode.
        assertNotEquals(0, call(cb -> request.requestClassByCode(byCode, "000000", cb)).code);
        assertEquals(0, call(cb -> request.requestClassByCode(byCode, created.msg, cb)).code);
        int classId = byCode.getTermId();
        Model[] joined = new Model[1];
        // The join is sent through RequestSender directly. Only onSuccess is overridden, so a
        // failure leaves joined[0] null and the wait below fails.
        new RequestSender(context, this).sendRequest(1, ApiUrls.joinClassByClassCodeUrl,
                RequestParams.getInstance().classStudentParams(created.msg, "" + studentId), Model.class,
                new ResponseCallback2<Model>(this) {
                    @Override
                    public void onSuccess(Model result) {
                        joined[0] = result;
                    }
                });
        Backend.waitFor(() -> joined[0] != null, 10);
        // Registering again refreshes the stored LessonDetail, which now holds the joined class's
        // id and label.
        call(cb -> request.requestRegistration(store, "s", "7102", cb));
        assertEquals(classId, store.loadLessonDetail().getSectionNo());
        assertEquals("四年级3班", store.loadLessonDetail().getResolvedUrl());

        assertEquals(0, call(cb -> request.updateDutyMonitor("t", teacherId, studentId, classId, cb)).code);
        assertEquals(0, call(cb -> request.updateDutyEndTime(classId, 7, cb)).code);
        // The end time set to 7 comes back with "07" at characters 11 and 12 of the returned
        // string.
        assertEquals("07", call(cb -> request.requestDutyEndTime("t", classId, cb)).msg.substring(11, 13));
        List<ChapterInfo> roster = new ArrayList<>();
        // The list is requested as "s" for page 0. Its first group's first lesson is the one
        // student, and the group's book holds the teacher's name.
        call(cb -> request.requestStudentList("s", classId, 0, roster, cb));
        LessonDetail entry = roster.get(0).getLessons().get(0);
        assertEquals("小红", entry.getImageUrl());
        assertEquals(1, entry.getRating());
        assertEquals("李 明", roster.get(0).getBook().getSubtitle());

        // Dismissing with the student's id is refused; only the teacher's id works, and the
        // class's student list then fails.
        assertNotEquals(0, call(cb -> request.dismissClass("" + studentId, "" + classId, cb)).code);
        assertEquals(0, call(cb -> request.dismissClass("" + teacherId, "" + classId, cb)).code);
        assertNotEquals(0, call(cb -> request.requestStudentList("s", classId, 0, new ArrayList<>(), cb)).code);
    }

    @Test
    public void homeworkIsPublishedHandedInAndReportedWithMessages() throws Exception {
        // classWithStudent returns {teacher id, class id, student id} in that order.
        int[] ids = classWithStudent(7201, 7202);
        int teacherId = ids[0];
        int classId = ids[1];
        int studentId = ids[2];
        LessonDetail2 homework = new LessonDetail2();
        homework.setTitle("背诵古诗");
        homework.setSummary("背诵《静夜思》");
        // The homework model carries the teacher id in duration, the target class ids in page
        // numbers and two picture paths as materials.
        homework.setDuration(teacherId);
        homework.setPageNumbers(new ArrayList<>(Arrays.asList(classId)));
        homework.setMaterials(new ArrayList<>(Arrays.asList(picture(), picture())));
        // On completion the extra is the homework id as a String, and onIdAssigned receives the
        // same id.
        Upload published = upload(l -> new UploadHelper(context).uploadHomework(homework, l));
        int homeworkId = Integer.parseInt((String) published.extra);
        assertEquals("" + homeworkId, published.id);

        List<ChapterItem> notices = new ArrayList<>();
        // The student's notice points at the homework through its page and starts out not
        // unlocked.
        call(cb -> request.requestStudentNews(studentId, classId, notices, cb));
        assertEquals(homeworkId, notices.get(0).getPage());
        assertFalse(notices.get(0).isUnlocked());
        TagGroup work = new TagGroup();
        work.setName("已背会");
        work.setTags(new ArrayList<>(Arrays.asList(picture())));
        // Student id 999999 is not in the class and fails with error 1. The real student completes
        // with an Integer extra.
        assertEquals(1, upload(l -> new UploadHelper(context).uploadFinishedWork(homeworkId, 999999, work, null, null, l)).error);
        assertTrue(upload(l -> new UploadHelper(context).uploadFinishedWork(homeworkId, studentId, work, null, null, l)).extra instanceof Integer);

        List<Report> reports = new ArrayList<>();
        // The msg is the report count: one homework so far.
        assertEquals("1", call(cb -> request.requestReports(teacherId, 1, reports, cb)).msg);
        assertEquals(1, reports.get(0).getCells().get(0).getSpanY());
        List<LessonProgress2> progress = new ArrayList<>();
        // The report's title is passed as the key for that homework's submissions, which carry its
        // two materials and the student's answer.
        call(cb -> request.requestHomeworkSubmissions(reports.get(0).getTitle(), progress, cb));
        assertEquals(2, progress.get(0).getLesson().getMaterials().size());
        assertEquals(studentId, progress.get(0).getAnswers().get(0).getSubjectId());
        LessonDetail2 detail = new LessonDetail2();
        detail.setMaterials(new ArrayList<>());
        TagGroup handedIn = new TagGroup();
        call(cb -> request.requestHomeworkDetail(homeworkId, studentId, classId, detail, handedIn,
                new ArrayList<>(), new ArrayList<>(), cb));
        assertEquals("背诵古诗", detail.getTitle());
        assertEquals("已背会", handedIn.getName());
        assertEquals(1, handedIn.getTags().size());

        // A second publish through the same helper without upload(), keeping the bundle id it
        // returns so that the upload can be deleted.
        UploadHelper helper = new UploadHelper(context);
        Upload again = new Upload();
        int bundleId = helper.uploadHomework(homework, again);
        Backend.waitFor(() -> again.done, 10);
        Result cancelled = new Result();
        helper.deleteUpload(bundleId, cancelled::onResult);
        Backend.waitFor(() -> cancelled.done, 10);
        List<Report> left = new ArrayList<>();
        call(cb -> request.requestReports(teacherId, 1, left, cb));
        // After the delete, only the first homework is reported.
        assertEquals(1, left.size());

        List<ChapterItem> messages = new ArrayList<>();
        // The teacher's first message is unread at first and reads as unlocked once
        // markTeacherNewsRead has succeeded.
        call(cb -> request.requestTeacherNews(teacherId, messages, cb));
        assertFalse(messages.get(0).isUnlocked());
        assertEquals(0, call(cb -> request.markTeacherNewsRead(messages.get(0).getId(), teacherId, cb)).code);
        messages.clear();
        call(cb -> request.requestTeacherNews(teacherId, messages, cb));
        assertTrue(messages.get(0).isUnlocked());
    }

    @Test
    public void momentsArePostedLikedCommentedAndCollected() throws Exception {
        int[] ids = classWithStudent(7301, 7302);
        int teacherId = ids[0];
        int studentId = ids[2];
        // A teacher moment with one picture and text that includes an emoji, which must come back
        // unchanged.
        Upload post = upload(l -> new UploadHelper(context).uploadInfo(Role.TEACHER, teacherId,
                UploadHelper.ContentType.PIC, null, "春游照片 🌸", new String[]{picture()}, l));
        int momentId = (Integer) post.extra;
        String comment = "真好看";
        // Like, comment and collect are all sent as the student with identity 2.
        assertEquals(0, call(cb -> request.updateLike("r", momentId, 0, 2, studentId, cb)).code);
        assertEquals(0, call(cb -> request.postComment("r", "" + momentId, comment, Role.STUDENT, studentId, -1, false, cb)).code);
        assertEquals(0, call(cb -> request.updateMomentCollected(momentId, studentId, 2, 0, cb)).code);

        PackageData feed = new PackageData();
        // The feed is read as the student, page 0 with 10 items, so the meta carries the student's
        // id.
        call(cb -> request.requestClassMoments(studentId, 2, 0, 10, null, feed, cb));
        TaskDetail moment = feed.getItems().get(0);
        assertEquals(studentId, feed.getMeta().getResourceId());
        assertEquals("春游照片 🌸", moment.getSummary());
        assertEquals(1, moment.getTags().size());
        assertTrue(moment.getCover().isEnabled());
        assertTrue(moment.isCompleted() && moment.isLocked() && moment.isPublished());
        assertEquals(comment, moment.getAttachments().get(0).getName());
        Ranking news = new Ranking();
        call(cb -> request.requestNewMessageCount(teacherId, 1, null, news, cb));
        // The teacher's new-message count reads 2 after the student's actions above.
        assertEquals(2, news.getRank());

        // Only the teacher who posted the moment can delete it. After that the student's collected
        // copy is hidden and a direct fetch fails.
        assertNotEquals(0, call(cb -> request.deleteMoment(momentId, studentId, 2, cb)).code);
        assertEquals(0, call(cb -> request.deleteMoment(momentId, teacherId, 1, cb)).code);
        PackageData collected = new PackageData();
        call(cb -> request.requestCollectedMoments(studentId, 2, 0, 10, null, collected, cb));
        assertTrue(collected.getItems().get(0).isHidden());
        assertNotEquals(0, call(cb -> request.requestMoment(momentId, teacherId, 1, new PackageData(), cb)).code);
    }

    @Test
    public void compositionsAndRecordingsAreUploadedListedAndDeleted() throws Exception {
        int studentId = classWithStudent(7401, 7402)[2];
        // The written composition goes up first and the photo one second. The list then gives the
        // photo one (two keywords) at index 0 and the written one at index 1.
        submitWords(studentId, "《我的妈妈》", "妈妈每天送我上学。");
        CompositionInfo photo = new CompositionInfo();
        photo.setTitle("《春天》");
        photo.setKeywords(new ArrayList<>(Arrays.asList(picture(), picture())));
        upload(l -> new UploadHelper(context).uploadComposition(studentId, photo, l));
        List<CompositionInfo> list = new ArrayList<>();
        call(cb -> request.requestCompositionList(list, studentId, cb));
        assertEquals(2, list.get(0).getKeywords().size());
        assertEquals("妈妈每天送我上学。", list.get(1).getAuthor());
        assertEquals(0, call(cb -> request.deleteComposition(list.get(1).getCompositionId(), cb)).code);
        // Once deleted, the written composition can no longer be fetched and gives a non-zero
        // code.
        assertNotEquals(0, call(cb -> request.requestCompositionInfo(new CompositionInfo(), studentId, 2,
                list.get(1).getCompositionId(), cb)).code);

        // Any temp file will do as the recording; picture() provides one.
        String recording = picture();
        upload(l -> new UploadHelper(context).uploadLessonFile(recording, "" + studentId, "603", l));
        List<Record> records = new ArrayList<>();
        call(cb -> request.requestRecordList("" + studentId, records, cb));
        // The uploaded lesson is listed with unit 2 and a display name built from its unit and
        // lesson.
        assertEquals(2, records.get(0).getUnitNo());
        assertEquals("第2单元第1课", records.get(0).getDisplayName());
        // The id passed for deletion is the record's grade value; afterwards the list is empty.
        assertEquals(0, call(cb -> request.deleteRecordings(new int[]{records.get(0).getGrade()}, cb)).code);
        List<Record> left = new ArrayList<>();
        call(cb -> request.requestRecordList("" + studentId, left, cb));
        assertTrue(left.isEmpty());
    }

    @Test
    public void formTextWithAmpersandAndEqualsReachesTheServerAsTyped() throws Exception {
        int studentId = classWithStudent(7601, 7602)[2];
        // Both fields contain & and =, which split form fields if sent raw, so getting them back
        // unchanged shows the values were encoded.
        submitWords(studentId, "读&写=好", "妈妈说：1+1=2 & 2+2=4");
        List<CompositionInfo> list = new ArrayList<>();
        call(cb -> request.requestCompositionList(list, studentId, cb));
        assertEquals("读&写=好", list.get(0).getTitle());
        assertEquals("妈妈说：1+1=2 & 2+2=4", list.get(0).getAuthor());
    }

    /**
     * Posts a written composition of the student as the composition screen does.
     */
    private void submitWords(int studentId, String title, String words) throws Exception {
        java.util.Map<String, String> text = new java.util.HashMap<>();
        text.put("student_id", "" + studentId);
        text.put("title", title);
        text.put("text", words);
        text.put("type", "_word");
        // submitText returns a boolean, mapped to 0 or -1 to fit UploadCall. Only the listener's
        // done flag is waited on.
        upload(l -> new UploadHelper(context).submitText(text, l) ? 0 : -1);
    }

    /**
     * A teacher with a class and a student in it: {teacher id, class id, student id}.
     */
    private int[] classWithStudent(int teacherUser, int parentUser) throws Exception {
        String code = call(cb -> request.createClass("1", teacherUser, "张老师", null, 1, 2, cb)).msg;
        call(cb -> request.requestRegistration(store, "t", "" + teacherUser, cb));
        // The teacher id is read after registering again, once the class exists.
        int teacherId = Integer.parseInt(store.loadBookInfo().getAuthor());
        Course course = new Course();
        call(cb -> request.requestClassByCode(course, code, cb));
        // The student is created directly in the class whose id is the term id from the code
        // lookup.
        int studentId = Integer.parseInt(call(cb -> request.createStudent(new LessonDetail(),
                "" + course.getTermId(), "" + parentUser, "小明", "2016-5", cb)).msg);
        return new int[]{teacherId, course.getTermId(), studentId};
    }

    private static String picture() throws Exception {
        // Writes a few fixed bytes into a new temp file and returns its path; the file is not
        // deleted afterwards.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        return file.getPath();
    }

    /**
     * Records a request's outcome. call waits on done.
     */
    private static class Result implements RequestCallback {
        int code;
        String msg;
        boolean done;

        @Override
        public void onResult(int code, String msg) {
            this.code = code;
            this.msg = msg;
            // done is set after code and msg, so a caller that sees done reads both.
            done = true;
        }
    }

    /**
     * Starts the request with a fresh Result and blocks until its callback has run; an answer that
     * never comes fails in waitFor.
     */
    private static Result call(Consumer<RequestCallback> send) throws Exception {
        Result result = new Result();
        send.accept(result);
        Backend.waitFor(() -> result.done, 10);
        return result;
    }

    /**
     * onComplete and onFailure end the wait. onIdAssigned only records the id, before completion.
     */
    private static class Upload implements UploadHelper.UploadListener {
        Object extra;
        int error;
        String id;
        boolean done;

        public void onStart() {
        }

        public void onComplete(Object extra) {
            this.extra = extra;
            done = true;
        }

        public void onFailure(int errorCode, String message) {
            error = errorCode;
            done = true;
        }

        public void onProgress(long progress, long total) {
        }

        public void onIdAssigned(String id) {
            this.id = id;
        }

        public void onCancelled() {
        }
    }

    private interface UploadCall {
        /**
         * Returns an int so that calls such as uploadHomework, which returns a bundle id, fit as
         * lambdas; upload ignores the value.
         */
        int start(Upload listener) throws Exception;
    }

    /**
     * Like call, for uploads: a fresh listener, then a wait until it completes or fails.
     */
    private static Upload upload(UploadCall call) throws Exception {
        Upload listener = new Upload();
        call.start(listener);
        Backend.waitFor(() -> listener.done, 10);
        return listener;
    }
}
