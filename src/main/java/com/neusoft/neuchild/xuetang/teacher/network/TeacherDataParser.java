/*
 * Turns server JSON responses into the app's data objects for teacher and student screens. Each
 * public parse method first passes the response through checkResult and stops on any nonzero code.
 * It then fills objects or lists that the caller passes in and reports through
 * ResultCallback.onResult: 0 for success, and usually 4 when an expected array or info string is
 * absent. Keys rarely match the setter names, so each method's key-to-setter mapping is the real
 * contract. parseRegistration saves the profile to a UserInfoStore, and parseInformations reads it
 * back when a response has no personal_info.
 */
package com.neusoft.neuchild.xuetang.teacher.network;

import android.content.Context;

import com.neusoft.neuchild.data.Series;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.base.BaseJsonParser;
import com.neusoft.neuchild.net.json.JsonHelper;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.utils.ContentEncoder;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterInfo;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterItem;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Credential;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail2;
import com.neusoft.neuchild.xuetang.teacher.data.LessonProgress;
import com.neusoft.neuchild.xuetang.teacher.data.LessonProgress2;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;
import com.neusoft.neuchild.xuetang.teacher.data.Note;
import com.neusoft.neuchild.xuetang.teacher.data.PackageData;
import com.neusoft.neuchild.xuetang.teacher.data.Ranking;
import com.neusoft.neuchild.xuetang.teacher.data.Record;
import com.neusoft.neuchild.xuetang.teacher.data.Report;
import com.neusoft.neuchild.xuetang.teacher.data.StringPair;
import com.neusoft.neuchild.xuetang.teacher.data.TagGroup;
import com.neusoft.neuchild.xuetang.teacher.data.TaskDetail;
import com.neusoft.neuchild.xuetang.teacher.data.TeachingResource;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parse methods rely on the helpers inherited from BaseJsonParser: checkResult, getString,
 * getInt, getJsonArray, getJsonObject and getArrayItem. The code tests the array and object
 * helpers' results for null before use.
 */
public class TeacherDataParser extends BaseJsonParser {
    /**
     * Holds a new UserInfoStore each time parseRegistration runs, or when parseInformations takes
     * its no-personal-info branch. Until one of those runs it is null, and no other method reads
     * it.
     */
    private UserInfoStore dataStore;

    /**
     * Set only inside parseRegistration, where it supplies the current user whose id is copied
     * into the saved teacher or student record.
     */
    private AccountManager userDatabase;

    /**
     * Kept from the constructor and used only to build the UserInfoStore and AccountManager
     * instances above.
     */
    private Context context;

    public TeacherDataParser(Context context) {
        super();

        this.context = context;
    }

    /**
     * Saves the logged-in user's role profile from a registration response. role "t" takes the
     * teacher path, which builds a BookInfo; any other role value builds a LessonDetail. The data
     * parameter is not read; the profile goes to a new UserInfoStore instead. The callback gets 0
     * both when the user is not registered and when the profile is saved.
     */
    public void parseRegistration(final UserInfoStore data, final JSONObject json, final String role,
            final ResultCallback callback) {
        // checkResult also receives the callback. Any nonzero code ends the method before a store
        // is created or anything is saved.
        int code = checkResult(json, callback);

        if (code != 0) return;

        // Both objects are built per call from the constructor's context. The fields then point at
        // them for the rest of this call and later ones.
        dataStore = new UserInfoStore(context);
        userDatabase = new AccountManager(context);

        // Only registrationstatus 1 means the profile is read from the response. For any other
        // value, such as 0, a newly constructed object with no fields set is saved for the role
        // and success is reported.
        int auth = getInt(json, "registrationstatus");
        if (auth != 1) {
            // role.equals throws NullPointerException when role is null, so callers must pass a
            // role string.
            if (!role.equals("t")) {
                LessonDetail lesson = new LessonDetail();
                dataStore.saveLessonDetail(lesson);
            } else {
                BookInfo book = new BookInfo();
                dataStore.saveBookInfo(book);
            }

            callback.onResult(0, "");
            return;
        }

        String studentInfo = getString(json, "student_info");
        String teacherInfo = getString(json, "teacher_info");
        // The user is read before the info string is checked, because both branches below copy its
        // id into the saved object.
        User user = userDatabase.getCurrentUser();
        // Code 4 is reported when the info string of the asked role is null.
        if ((role.equals("t") ? teacherInfo : studentInfo) == null) {
            callback.onResult(4, "");
            return;
        }

        // A malformed info string makes new JSONObject throw JSONException. It is printed, nothing
        // is saved because each save is the last step of its branch, and the callback still
        // reports 0.
        try {
            if (role.equals("t")) {
                // Teacher mapping by key: course to description, ico to cover, identity to
                // language, the decoded name to subtitle, teacher_id to author, sch_id to year and
                // news to status. The current user's id goes into chapterCount.
                JSONObject info = new JSONObject(teacherInfo);
                BookInfo book = new BookInfo();
                book.setDescription(getString(info, "course"));
                book.setCover(getString(info, "ico"));
                book.setLanguage(getString(info, "identity"));
                book.setSubtitle(DeviceUtils.decodeText(getString(info, "name")));
                book.setAuthor(getString(info, "teacher_id"));
                book.setChapterCount(user.getUserId());
                book.setYear(StringUtils.parseInt(getString(info, "sch_id")));
                book.setStatus(StringUtils.toInt(JsonHelper.optString(info, "news")));
                dataStore.saveBookInfo(book);
            } else {
                JSONObject info = new JSONObject(studentInfo);
                LessonDetail lesson = new LessonDetail();
                // Integer.valueOf throws NumberFormatException, not JSONException, when gender or
                // student_id is absent or not a number. That exception escapes this try block, so
                // the callback is not reached.
                lesson.setStartPage(Integer.valueOf(getString(info, "gender")));
                lesson.setSubjectId(Integer.valueOf(getString(info, "student_id")));
                lesson.setSectionNo(getInt(info, "class_id"));
                // The student's decoded name is kept in imageUrl and the nickname in coverUrl.
                // parseInformations reads imageUrl back as the display title.
                lesson.setImageUrl(DeviceUtils.decodeText(getString(info, "name")));
                lesson.setCoverUrl(getString(info, "nickname"));
                lesson.setTeacherName(getString(info, "ico"));
                lesson.setSchoolName(getString(info, "birthday"));
                lesson.setRemark(getString(info, "add_time"));
                lesson.setSummary(getString(info, "s_number"));
                lesson.setTitle(getString(info, "s2_stuid"));
                lesson.setAuthor(getString(info, "s2_name"));
                lesson.setRemark(getString(info, "add_time"));
                lesson.setVideoUrl(getString(info, "mark"));
                // class goes into token and grade into salt. parseInformations later copies these
                // into thumbnail and mimeType.
                lesson.setToken(getString(info, "class"));
                lesson.setSalt(getString(info, "grade"));
                lesson.setNote(getString(info, "nz_beans"));
                lesson.setTag(getString(info, "news"));
                // duration carries the current user id, as chapterCount does on the teacher path.
                lesson.setDuration(user.getUserId());
                lesson.setPath(getString(info, "module"));
                dataStore.saveLessonDetail(lesson);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        callback.onResult(0, "");
    }

    /**
     * Replaces the list's contents with one CompositionInfo per entry of compositions. The clear
     * happens after checkResult but before the array check. So an error code leaves the list as it
     * was, while a response with no compositions array leaves it empty and reports 4. The method
     * is synchronized, so two calls on one parser do not interleave their clears and adds.
     */
    public synchronized void parseCompositionList(final List<CompositionInfo> infoList, final JSONObject json,
            final ResultCallback callback) {
        final int code = checkResult(json, callback);
        if (code != 0) return;

        if (!infoList.isEmpty()) {
            infoList.clear();
        }

        final JSONArray array = getJsonArray(json, "compositions");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);

            final CompositionInfo compositionInfo = new CompositionInfo();

            final String title = getString(item, "title");
            // Decoding is skipped for a null text, which becomes the empty string instead.
            final String text = getString(item, "text") == null ? "" : DeviceUtils.decodeText(getString(item, "text"));
            final String score = getString(item, "score");
            final String createTime = getString(item, "create_time");
            final String type = getString(item, "type");
            final int praiseNum = getInt(item, "praise_num");
            final int id = getInt(item, "id");

            // When picture_url is absent, keywords is left as CompositionInfo holds it by default.
            final JSONArray picture_array = getJsonArray(item, "picture_url");
            if (picture_array != null) {
                // 每篇作文使用各自的图片列表
                final ArrayList<String> keywords = new ArrayList<>();
                for (int j = 0; j < picture_array.length(); j++) {
                    try {
                        // Entries are cast to String, so a non-string entry throws
                        // ClassCastException. Only a JSONException from get is printed, and that
                        // entry is skipped.
                        keywords.add((String) picture_array.get(j));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                compositionInfo.setKeywords(keywords);
            }

            // Mapping by key: text to author, id to compositionId, type to cover, title to title,
            // score to url, create_time to description and praise_num to pageCount.
            compositionInfo.setAuthor(text);
            compositionInfo.setCompositionId(id);
            compositionInfo.setCover(type);
            compositionInfo.setTitle(title);
            compositionInfo.setUrl(score);
            compositionInfo.setDescription(createTime);
            compositionInfo.setPageCount(praiseNum);

            infoList.add(compositionInfo);
        }

        callback.onResult(0, "");
    }

    /**
     * Fills one CompositionInfo from compositionInfo in the response. Unlike the list parse,
     * picture_url here holds objects whose url field is taken, and title and text are both
     * decoded.
     */
    public void parseCompositionDetail(final CompositionInfo compositionInfo, final JSONObject json,
            final ResultCallback callback) {
        int code = checkResult(json, callback);

        if (code != 0) {
            return;
        }

        try {
            // org.json's getJSONObject throws JSONException when the key is missing or not an
            // object. The catch below then prints it and success is still reported with
            // compositionInfo untouched.
            final JSONObject data = json.getJSONObject("compositionInfo");
            if (data == null) {
                callback.onResult(4, "");
                return;
            }

            final ArrayList<String> keywords = new ArrayList<>();
            final JSONArray array = getJsonArray(data, "picture_url");
            if (array != null) {
                if (keywords != null) {
                    keywords.clear();
                }

                for (int i = 0; i < array.length(); i++) {
                    // Each entry is cast to JSONObject; a plain string entry throws
                    // ClassCastException, which the catch does not cover.
                    final JSONObject item = (JSONObject) array.get(i);
                    final String url = getString(item, "url");
                    keywords.add(url);
                }
            }

            // The setters run only after the picture loop finishes, so a JSONException inside the
            // loop leaves compositionInfo unchanged.
            compositionInfo.setCompositionId(getInt(data, "id"));
            compositionInfo.setPageCount(getInt(data, "praise_num"));
            compositionInfo.setKeywords(keywords);
            // duration carries praise_statue, while pageCount carries the praise count itself.
            compositionInfo.setDuration(getInt(data, "praise_statue"));
            compositionInfo.setUrl(getString(data, "score"));
            compositionInfo.setAuthor(DeviceUtils.decodeText(getString(data, "text")));
            compositionInfo.setTitle(DeviceUtils.decodeText(getString(data, "title")));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        callback.onResult(0, "");
    }

    /**
     * Appends one LessonProgress per entry of comments without clearing statList, so repeated
     * calls accumulate entries. The type argument does not affect the result.
     */
    public void parseCommentList(final List<LessonProgress> statList, final String type, final JSONObject json,
            final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "comments");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);

            final LessonProgress stat = new LessonProgress();
            // Mapping by key: ico to description, name to code, gender to progress, id to total,
            // identity to rank, content to name and observer_user_id to score.
            stat.setDescription(getString(item, "ico"));
            stat.setCode(getString(item, "name"));
            stat.setProgress(getInt(item, "gender"));
            stat.setTotal(getInt(item, "id"));
            stat.setRank(getInt(item, "identity"));
            stat.setName(getString(item, "content"));
            stat.setScore(getInt(item, "observer_user_id"));

            statList.add(stat);
        }

        callback.onResult(0, "");
    }

    /**
     * The body of the response is not read: once checkResult gives 0, success is reported.
     */
    public void parseCommentResponse(final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        callback.onResult(0, "");
    }

    /**
     * Returns the class_code string from the result object as the callback's message, with code 0.
     */
    public void parseClassCode(final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONObject result = getJsonObject(json, "result");
        final String code_val = getString(result, "class_code");

        callback.onResult(0, code_val);
    }

    /**
     * Integer.parseInt throws NumberFormatException when any of the three class keys is missing or
     * not numeric. Nothing catches it, so course may be partly filled and the callback skipped.
     */
    public void parseClassInfo(final Course course, final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONObject classInfo = getJsonObject(json, "class_info");
        // c_class goes to courseNo, class_id to termId and c_grade to classId, while sch_name
        // becomes the title.
        course.setCourseNo(Integer.parseInt(getString(classInfo, "c_class")));
        course.setTermId(Integer.parseInt(getString(classInfo, "class_id")));
        course.setClassId(Integer.parseInt(getString(classInfo, "c_grade")));
        course.setTitle(getString(classInfo, "sch_name"));

        callback.onResult(0, "");
    }

    /**
     * Passes the response's timestamp as the message. A null or empty timestamp is replaced by the
     * fixed digit string below, so the caller always receives a non-empty value on success.
     */
    public void parseTimestamp(final String type, final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final String timestamp = getString(json, "timestamp");

        callback.onResult(0,
                timestamp == null || timestamp.equals("") ? "9999999999999999999999" : timestamp);
    }

    /**
     * Stores student_id in lesson.subjectId and also returns it unchanged as the message. If the
     * id is not numeric, Integer.valueOf throws before either happens.
     */
    public void parseStudentId(final LessonDetail lesson, final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final String id = getString(json, "student_id");
        lesson.setSubjectId(Integer.valueOf(id));

        callback.onResult(0, id);
    }

    /**
     * Appends one Note per entry of news without clearing notes. finished_homework_id becomes
     * status and homework_id becomes id.
     */
    public void parseHomeworkNews(final List<Note> notes, final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "news");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);

            final Note note = new Note();
            note.setCreatedAt(getString(item, "create_time"));
            note.setStatus(getInt(item, "finished_homework_id"));
            note.setId(getInt(item, "homework_id"));
            note.setContent(getString(item, "text"));
            note.setTitle(getString(item, "title"));

            notes.add(note);
        }

        callback.onResult(0, "");
    }

    /**
     * Like the other response-only parses, it reports 0 once checkResult passes and reads nothing
     * else.
     */
    public void parseNoticeResponse(final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        callback.onResult(0, "");
    }

    /**
     * The list is cleared only after the school array is found. A response without it reports 4
     * and keeps the earlier entries, which is the reverse of parseCompositionList.
     */
    public void parseSchoolList(final List<Credential> credentialList, final JSONObject json,
            final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "school");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        if (!credentialList.isEmpty()) {
            credentialList.clear();
        }

        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);

            final Credential credential = new Credential();
            // Each school's sch_id is stored as username and sch_name as password of a Credential,
            // which here serves only as a pair of strings.
            credential.setUsername(getString(item, "sch_id"));
            credential.setPassword(getString(item, "sch_name"));

            credentialList.add(credential);
        }

        callback.onResult(0, "");
    }

    /**
     * Same clear-after-check order as the school list. Each city becomes a StringPair with
     * area_name first and area_id second.
     */
    public void parseCityList(final List<StringPair> schoolList, final JSONObject json,
            final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "cities");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        if (schoolList.size() > 0) {
            schoolList.clear();
        }

        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);

            final StringPair school = new StringPair();
            school.setSecond(getString(item, "area_id"));
            school.setFirst(getString(item, "area_name"));

            schoolList.add(school);
        }

        callback.onResult(0, "");
    }

    /**
     * Replaces courseList with the class array, clearing only once the array is known to exist.
     */
    public void parseClassList(final List<Course> courseList, final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "class");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        if (courseList.size() > 0) {
            courseList.clear();
        }

        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);

            final Course course = new Course();
            // class_id goes to termId, class to courseNo, grade to classId, repeat to period,
            // students_num to week and t_name to teacherName.
            course.setTermId(getInt(item, "class_id"));
            course.setCourseNo(getInt(item, "class"));
            course.setClassId(getInt(item, "grade"));
            course.setPeriod(getInt(item, "repeat"));
            course.setWeek(getInt(item, "students_num"));
            course.setTeacherName(getString(item, "t_name"));
            courseList.add(course);
        }

        callback.onResult(0, "");
    }

    /**
     * Only checks that a result array exists: 4 when it is missing, 0 otherwise. Its entries are
     * not read.
     */
    public void parseResultList(final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "result");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        callback.onResult(0, "");
    }

    /**
     * Handles two response shapes. With default_recommendation, its entries go to unitBooks and
     * unit_recommendation is optional. Without it, unit_recommendation alone fills lessonBooks,
     * and if that is missing too the callback gets 0 with the fixed message text. Neither list is
     * cleared first.
     */
    public void parseRecommendations(
            final JSONObject json,
            final List<TeachingResource> unitBooks,
            final List<List<TeachingResource>> lessonBooks,
            final ResultCallback callback) {
        final int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "default_recommendation");
        if (array == null) {

            final JSONArray unitArray = getJsonArray(json, "unit_recommendation");
            if (unitArray == null) {
                callback.onResult(0, "暂无任何内容");
                return;
            }

            // The initial empty array is only a starting value; each pass replaces it with the
            // nested array at that index.
            JSONArray lessonArray = new JSONArray();
            for (int i = 0; i < unitArray.length(); i++) {
                try {
                    // Every entry of unit_recommendation must itself be an array. An entry that is
                    // not makes getJSONArray throw; the entry is skipped, so later lists move up
                    // one index. For example [[a],"x",[b]] gives two lists, not three.
                    lessonArray = unitArray.getJSONArray(i);
                    lessonBooks.add(parseResourceList(lessonArray));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

        } else {
            // parseResourceList builds a fresh list, and addAll copies its items onto the end of
            // unitBooks.
            final List<TeachingResource> unitBookList = parseResourceList(array);
            unitBooks.addAll(unitBookList);

            final JSONArray unitArray = getJsonArray(json, "unit_recommendation");
            if (unitArray != null) {
                JSONArray lessonArray = new JSONArray();
                for (int i = 0; i < unitArray.length(); i++) {
                    try {
                        lessonArray = unitArray.getJSONArray(i);
                        lessonBooks.add(parseResourceList(lessonArray));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        callback.onResult(0, "");
    }

    /**
     * Adds exactly one DownloadableBook to unitBooks for every entry of unit. Only entries whose
     * type equals TypeKeys.LESSON_TYPE also add one entry to lessonBooks, so the two lists do not
     * share indexes. With three units where only the second is a lesson type, unitBooks grows by 3
     * and lessonBooks by 1.
     */
    public void parseUnitBooks(final JSONObject json, final List<DownloadableBook> unitBooks,
            final List<List<DownloadableBook>> lessonBooks, final ResultCallback callback) {
        final int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "unit");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);

            // 获取单元
            String unit = getString(item, "unit");
            // 判断是单元还是课程
            String type = getString(item, "type");
            // 如果当前对象为课程，则需要同步获取其列表
            if (type.equals(TeacherDataParser.TypeKeys.LESSON_TYPE)) {
                // 获取课程列表
                final JSONArray lessonArray = getJsonArray(item, "lessons");
                if (lessonArray != null) {
                    List<DownloadableBook> booklist = new ArrayList<>();
                    // 遍历课程列表
                    for (int j = 0; j < lessonArray.length(); j++) {
                        // Built fresh for each lesson, so every book in booklist is a separate
                        // object.
                        DownloadableBook book = new DownloadableBook();
                        // 获取课程对象
                        final JSONObject lesson = getArrayItem(lessonArray, j);
                        // 课程ID
                        String id = getString(lesson, "id");
                        // 商品名称
                        String goodsName = getString(lesson, "goods_name");
                        // 远程课程压缩包容量
                        String fileSizeOnline = getString(lesson, "files_size");
                        // 本地课程压缩包容量
                        String fileSizeOffline = getString(lesson, "files_size_sd");
                        // 课程压缩包远程路径
                        String fileUrl = getString(lesson, "files_dir");
                        // 课程压缩包本地路径
                        String fileUrlLocal = getString(lesson, "files_dir_sd");
                        // 课程封面URL
                        String imageUrl = getString(lesson, "thumb_url");
                        // 系列ID
                        String seriesId = getString(lesson, "series_id");
                        // 系列名称
                        String seriesName = getString(lesson, "series_name");

                        // 插入课程ID
                        book.setLessonId(StringUtils.toInt(id));
                        // 插入商品ID
                        book.setId(StringUtils.parseInt(getString(lesson, "goods_id")));
                        // 商品价格
                        book.setPrice(getString(lesson, "price"));
                        // 插入商品名称
                        book.setName(goodsName);
                        // 插入远程压缩包容量
                        book.setTotalSize(fileSizeOnline);
                        // 插入本地课程压缩包容量
                        book.setFileSizeSd(fileSizeOnline);
                        // 插入远程课程压缩包URL
                        book.setFilePath(fileUrl);
                        // 插入本地课程压缩包URL
                        book.setFileUrlForSD(fileUrl);
                        // 插入序号
                        book.setSerialNo(StringUtils.toInt(getString(lesson, "lesson")));
                        // 插入封面URL
                        book.setThumbPath(imageUrl);
                        // 插入远程扩展名
                        book.setExtSd(".ygb");
                        // 插入本地扩展名
                        book.setExt(".ygb");
                        // 插入原图URL
                        book.setImagePath(JsonHelper.optString(lesson, "img_original"));

                        // 插入系列对象

                        Series series = new Series();
                        // Each lesson carries its own Series built from series_id and series_name,
                        // which are read as strings above.
                        series.setId(StringUtils.parseInt(seriesId));
                        series.setName(seriesName);

                        book.setSeries(series);

                        // 插入课程对象
                        booklist.add(book);
                    }

                    // The finished list is added only after all lessons are read, so lessonBooks
                    // gains one whole list per lesson-type unit.
                    lessonBooks.add(booklist);
                } else {
                    // A lesson-type unit with no lessons array still adds one entry, null, so
                    // callers must check entries for null before using them.
                    lessonBooks.add(null);
                }
            }

            // 构造书信息对象
            DownloadableBook book = new DownloadableBook();
            // Id
            String id = getString(item, "goods_id");
            // goods_id becomes the book id, while price and unit_name come from optString.
            book.setId(StringUtils.parseInt(id));
            book.setPrice(JsonHelper.optString(item, "price"));
            // 书名 = 单元名
            book.setName(JsonHelper.optString(item, "unit_name"));
            // 初始化本地路径
            book.setFileSizeSd(JsonHelper.optString(item, "files_size_sd"));
            book.setFileUrlForSD(JsonHelper.optString(item, "files_dir_sd"));
            // 以远程容量和路径覆盖
            book.setTotalSize(JsonHelper.optString(item, "files_size"));
            // After these four lines the SD size and SD path hold the remote values. For
            // files_size "12" and files_size_sd "10", FileSizeSd ends as "12".
            book.setFileSizeSd(JsonHelper.optString(item, "files_size"));
            book.setFilePath(JsonHelper.optString(item, "files_dir"));
            book.setFileUrlForSD(JsonHelper.optString(item, "files_dir"));
            // 插入单元
            book.setSerialNo(StringUtils.toInt(unit));
            // 缩略图
            book.setThumbPath(JsonHelper.optString(item, "thumb_url"));
            // 原始图片
            book.setImagePath(JsonHelper.optString(item, "img_original"));
            // 插入扩展名
            book.setExtSd(".ygb");
            book.setExt(".ygb");

            // 插入系列对象
            Series series = new Series();
            // The Series id and name come from optString, as the other unit fields above do.
            series.setId(StringUtils.parseInt(JsonHelper.optString(item, "series_id")));
            series.setName(JsonHelper.optString(item, "series_name"));

            book.setSeries(series);

            unitBooks.add(book);
        }

        callback.onResult(0, "");
    }

    /**
     * Maps each object of a resource array to a TeachingResource and returns a new list, empty for
     * an empty array. It is public and also backs parseRecommendations. Keys land in setters whose
     * names differ: price goes to title, name to author, image to pubDate, thumb to subject, and
     * is_vip_goods to count.
     */
    public List<TeachingResource> parseResourceList(final JSONArray data) {
        final List<TeachingResource> unitBooks = new ArrayList<TeachingResource>();
        for (int i = 0; i < data.length(); i++) {
            final JSONObject item = getArrayItem(data, i);

            final TeachingResource book = new TeachingResource();
            // The id is kept as the sort order; every field below except count is a raw string.
            book.setSortOrder(getInt(item, "id"));

            book.setTitle(getString(item, "price"));
            book.setAuthor(getString(item, "name"));
            book.setPublisher(getString(item, "pubdate"));
            book.setCoverPath(getString(item, "orientation"));
            book.setFilePath(getString(item, "updatetime"));
            book.setFileSize(getString(item, "desc"));
            book.setPubDate(getString(item, "image"));
            book.setSubject(getString(item, "thumb"));
            book.setGrade(getString(item, "age_from"));
            book.setUnit(getString(item, "age_to"));
            book.setVersion(getString(item, "publisher_id"));
            book.setChapter(getString(item, "publisher_name"));
            book.setKeywords(getString(item, "publisher_short_name"));
            book.setLanguage(getString(item, "series_id"));
            book.setFormat(getString(item, "series_name"));
            book.setUrl(getString(item, "category_id"));
            book.setLevel(getString(item, "size"));
            book.setCreateTime(getString(item, "size_sd"));
            book.setStatus(getString(item, "size_tr"));
            book.setOwner(getString(item, "score_average"));
            book.setTag(getString(item, "raters"));
            book.setCreator(getString(item, "free_tag"));
            book.setCreatorId(getString(item, "epub_list"));
            book.setCount(getInt(item, "is_vip_goods"));

            unitBooks.add(book);
        }

        return unitBooks;
    }

    /**
     * Returns the response's number value as the callback message with code 0.
     */
    public void parseNumber(final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final String number = getString(json, "number");

        callback.onResult(0, number);
    }

    /**
     * The type values an entry of the unit array can carry; parseUnitBooks compares each entry's
     * type to LESSON_TYPE.
     */
    public class TypeKeys {
        public static final String UNIT_TYPE = "_isUnit";
        public static final String LESSON_TYPE = "_isLesson";
    }

    /**
     * Shared by parseRecord, parseRecordList and parseHomeworkDetail to fill one Record from a
     * tape object. A null item leaves r as it was. id goes to grade, tape_url to url, upload_time
     * to thumbnail, and lesson and unit to the lesson and unit numbers.
     */
    private void fillRecord(final JSONObject item, final Record r) {
        if (item != null) {
            final String grade = getString(item, "id");
            final String url = getString(item, "tape_url");
            final String thumbnail = getString(item, "upload_time");
            final String lesson = getString(item, "lesson");
            final String unit = getString(item, "unit");

            r.setGrade(StringUtils.parseInt(grade));
            r.setUrl(url);
            r.setThumbnail(thumbnail);
            r.setLessonNo(StringUtils.toInt(lesson));
            r.setUnitNo(StringUtils.toInt(unit));
        }
    }

    /**
     * Fills the caller's single Record from the first entry of tapes. Unlike parseRecordList, a
     * missing tapes array is still reported as 0, with r unchanged.
     */
    public void parseRecord(final JSONObject json, final Record r, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "tapes");
        if (array == null) {
            callback.onResult(0, "");
            return;
        }

        // Only index 0 is read; fillRecord's null check handles the case where no item comes back
        // for it.
        final JSONObject item = getArrayItem(array, 0);
        fillRecord(item, r);

        callback.onResult(0, "");
    }

    /**
     * Appends one Record per tape without clearing records; each goes through fillRecord.
     */
    public void parseRecordList(final JSONObject json, final List<Record> records,
            final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "tapes");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);
            final Record r = new Record();

            fillRecord(item, r);

            records.add(r);
        }

        callback.onResult(0, "");
    }

    public void parseTapeResponse(final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        callback.onResult(0, "");
    }

    /**
     * Builds one Report per progress entry and returns, as the message, the largest class_arr
     * length seen. Lengths 2, 5 and 3 give "5", and no class arrays gives "0", so the caller can
     * size its grid.
     */
    public void parseReportList(final JSONObject json, final List<Report> reports, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "progress");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        int spanCount = 0;
        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);
            final Report report = new Report();
            // homework_id_str goes to title, class_id_arr to subject, h_title to comment and
            // h_text to date.
            report.setTitle(JsonHelper.optString(item, "homework_id_str"));
            report.setSubject(JsonHelper.optString(item, "class_id_arr"));
            report.setComment(JsonHelper.optString(item, "h_title"));
            report.setDate(JsonHelper.optString(item, "h_text"));

            final JSONArray classArray = getJsonArray(item, "class_arr");
            if (classArray != null && classArray.length() > 0) {
                spanCount = Math.max(spanCount, classArray.length());
                // Cells are created only for a non-empty class_arr. A report without one keeps
                // whatever getCells returned by default.
                report.setCells(new ArrayList<Report.Cell>());
                for (int j = 0; j < classArray.length(); j++) {
                    final JSONObject classItem = getArrayItem(classArray, j);
                    final Report.Cell cell = new Report.Cell();
                    // class_id goes to row, c_grade to column, c_class to width, total to spanX,
                    // finish_total to spanY and c_repeat to height.
                    cell.setRow(StringUtils.parseInt(JsonHelper.optString(classItem, "class_id")));
                    cell.setColumn(StringUtils.toInt(JsonHelper.optString(classItem, "c_grade")));
                    cell.setWidth(StringUtils.toInt(JsonHelper.optString(classItem, "c_class")));
                    cell.setSpanX(StringUtils.toInt(JsonHelper.optString(classItem, "total")));
                    cell.setSpanY(StringUtils.toInt(JsonHelper.optString(classItem, "finish_total")));
                    cell.setHeight(StringUtils.toInt(JsonHelper.optString(classItem, "c_repeat")));
                    report.getCells().add(cell);
                }
            }

            reports.add(report);
        }

        callback.onResult(0, spanCount + "");
    }

    public void parseProgressResponse(final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        callback.onResult(0, "");
    }

    /**
     * Appends one LessonProgress2 per entry of submit_info. Each holds its class counts, a
     * LessonDetail2 for the homework, and brief student lists from the submit and unsubmit arrays.
     */
    public void parseSubmitInfo(final JSONObject json, final List<LessonProgress2> progressList,
            final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "submit_info");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);

            final LessonProgress2 progress = new LessonProgress2();
            // The class fields come from the same item as the homework fields. class_id goes to
            // completed, c_grade to total, c_class to score and c_repeat to rank.
            progress.setCompleted(StringUtils.parseInt(JsonHelper.optString(item, "class_id")));
            progress.setTotal(StringUtils.toInt(JsonHelper.optString(item, "c_grade")));
            progress.setScore(StringUtils.toInt(JsonHelper.optString(item, "c_class")));
            progress.setRank(StringUtils.toInt(JsonHelper.optString(item, "c_repeat")));

            final LessonDetail2 lesson = new LessonDetail2();
            lesson.setLessonId(StringUtils.parseInt(JsonHelper.optString(item, "id")));
            lesson.setTitle(JsonHelper.optString(item, "h_title"));
            lesson.setSummary(JsonHelper.optString(item, "h_text"));
            lesson.setNote(JsonHelper.optString(item, "create_time"));
            final JSONArray picArray = getJsonArray(item, "pic");
            // pictures is set on the lesson only when pic has entries, and the same list is set on
            // each pass.
            if (picArray != null && picArray.length() > 0) {
                final ArrayList<String> pictures = new ArrayList<>();
                for (int j = 0; j < picArray.length(); j++) {
                    final JSONObject picItem = getArrayItem(picArray, j);
                    pictures.add(JsonHelper.optString(picItem, "url"));
                    lesson.setMaterials(pictures);
                }
            }

            progress.setLesson(lesson);

            final JSONArray submitArray = getJsonArray(item, "submit");
            if (submitArray != null && submitArray.length() > 0) {
                // Submitted students become answers and the rest become hints. Either stays unset
                // when its array is absent or empty.
                progress.setAnswers(parseStudentBriefs(submitArray));
            }

            final JSONArray unsubmitArray = getJsonArray(item, "unsubmit");
            if (unsubmitArray != null && unsubmitArray.length() > 0) {
                progress.setHints(parseStudentBriefs(unsubmitArray));
            }

            progressList.add(progress);
        }

        callback.onResult(0, "");
    }

    /**
     * Converts a student array into LessonDetail objects holding only student_id as subjectId, the
     * decoded s_name as imageUrl and s_nickname as coverUrl.
     */
    private List<LessonDetail> parseStudentBriefs(final JSONArray array) {
        final List<LessonDetail> lessonList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final LessonDetail lesson = new LessonDetail();
            final JSONObject item = getArrayItem(array, i);
            lesson.setSubjectId(StringUtils.parseInt(JsonHelper.optString(item, "student_id")));
            lesson.setImageUrl(DeviceUtils.decodeText(JsonHelper.optString(item, "s_name")));
            lesson.setCoverUrl(JsonHelper.optString(item, "s_nickname"));
            lessonList.add(lesson);
        }

        return lessonList;
    }

    /**
     * Appends one ChapterInfo per class in student_list, with its students as lessons. type "s"
     * attaches teacher details and per-student class fields; any other type sets class numbers on
     * the ChapterInfo instead. historyChapterList is not cleared.
     */
    public void parseStudentList(final String type, final JSONObject json,
            final List<ChapterInfo> historyChapterList, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "student_list");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);
            final ChapterInfo chapterInfo = new ChapterInfo();

            try {
                // The teacher value is parsed from its string form in both branches. If it is
                // absent or invalid, the JSONException is swallowed, and for non-"s" types the
                // class numbers below are skipped as well because they share this try.
                final JSONObject teacher = new JSONObject(JsonHelper.optString(item, "teacher"));
                if (type.equals("s")) {
                    final BookInfo bookInfo = new BookInfo();
                    bookInfo.setSubtitle(DeviceUtils.decodeText(JsonHelper.optString(teacher, "t_name")));
                    bookInfo.setAuthor(JsonHelper.optString(teacher, "teacher_id"));
                    bookInfo.setCover(JsonHelper.optString(teacher, "t_ico"));
                    bookInfo.setPublisher(JsonHelper.optString(teacher, "sch_name"));
                    chapterInfo.setBook(bookInfo);
                } else {
                    // c_class goes to lessonCount, class_id to chapterNo and c_grade to pageCount.
                    // Integer.parseInt throws NumberFormatException for missing values, which the
                    // JSONException catch does not cover.
                    chapterInfo.setLessonCount(Integer.parseInt(JsonHelper.optString(item, "c_class")));
                    chapterInfo.setChapterNo(Integer.parseInt(JsonHelper.optString(item, "class_id")));
                    chapterInfo.setPageCount(Integer.parseInt(JsonHelper.optString(item, "c_grade")));
                }
            } catch (JSONException ignore) {
            }

            final JSONArray lessonArray = getJsonArray(item, "student");
            if (lessonArray != null) {
                final List<LessonDetail> lessonList = new ArrayList<>();
                for (int j = 0; j < lessonArray.length(); j++) {
                    final LessonDetail lessonDetail = new LessonDetail();
                    final JSONObject lesson = getArrayItem(lessonArray, j);
                    lessonDetail.setSubjectId(StringUtils.parseInt(JsonHelper.optString(lesson, "student_id")));
                    lessonDetail.setImageUrl(DeviceUtils.decodeText(JsonHelper.optString(lesson, "s_name")));
                    lessonDetail.setTeacherName(JsonHelper.optString(lesson, "s_ico"));
                    lessonDetail.setSummary(JsonHelper.optString(lesson, "s_number"));
                    lessonDetail.setCoverUrl(JsonHelper.optString(lesson, "s_nickname"));
                    // Only for type "s" does each student carry its own class id, class and grade.
                    if (type.equals("s")) {
                        lessonDetail.setSectionNo(Integer.parseInt(JsonHelper.optString(lesson, "class_id")));
                        lessonDetail.setToken(JsonHelper.optString(lesson, "c_class"));
                        lessonDetail.setSalt(JsonHelper.optString(lesson, "c_grade"));
                    }

                    // s_user_id, s_gender and is_monitor must be numeric strings; any missing one
                    // throws NumberFormatException and stops the whole parse.
                    lessonDetail.setDuration(Integer.parseInt(JsonHelper.optString(lesson, "s_user_id")));
                    lessonDetail.setStartPage(Integer.parseInt(JsonHelper.optString(lesson, "s_gender")));
                    lessonDetail.setRemark(JsonHelper.optString(lesson, "s_add_time"));
                    lessonDetail.setSchoolName(JsonHelper.optString(lesson, "s_birthday"));
                    lessonDetail.setRating(Integer.parseInt(JsonHelper.optString(lesson, "is_monitor")));

                    lessonList.add(lessonDetail);
                }

                chapterInfo.setLessons(lessonList);
            }

            historyChapterList.add(chapterInfo);
        }

        callback.onResult(0, "");
    }

    /**
     * Fills the caller's LessonDetail from student_info. A missing object makes getJSONObject
     * throw JSONException, which is printed, and success is still reported with stu unchanged.
     */
    public void parseStudentInfo(final JSONObject json, final LessonDetail stu, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        try {
            final JSONObject data = json.getJSONObject("student_info");
            if (data == null) {
                callback.onResult(4, "");
                return;
            }

            // Fields are set in this order, so a NumberFormatException at age leaves the decoded
            // name and class id already written and skips the callback.
            stu.setImageUrl(DeviceUtils.decodeText(JsonHelper.optString(data, "s_name")));
            stu.setSectionNo(Integer.parseInt(JsonHelper.optString(data, "class_id")));
            stu.setLevel(Integer.parseInt(JsonHelper.optString(data, "age")));
            stu.setCoverUrl(JsonHelper.optString(data, "s_nickname"));
            stu.setSalt(JsonHelper.optString(data, "c_grade"));
            stu.setToken(JsonHelper.optString(data, "c_class"));
            stu.setTeacherName(JsonHelper.optString(data, "s_ico"));
            stu.setSchoolName(JsonHelper.optString(data, "s_birthday"));
            stu.setSubjectId(Integer.parseInt(JsonHelper.optString(data, "student_id")));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        callback.onResult(0, "");
    }

    public void parseStudentInfoResponse(final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        callback.onResult(0, "");
    }

    /**
     * Appends one Course per class without clearing courseList. class_id goes to termId, sch_id to
     * grade, grade to classId, class_code to note, class to courseNo, repeat to period and
     * create_date to subject.
     */
    public void parseTeacherClassList(final JSONObject json, final List<Course> courseList,
            final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "class");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);

            final Course course = new Course();
            course.setTermId(StringUtils.parseInt(JsonHelper.optString(item, "class_id")));
            course.setGrade(StringUtils.parseInt(JsonHelper.optString(item, "sch_id")));
            course.setClassId(StringUtils.parseInt(JsonHelper.optString(item, "grade")));
            course.setTitle(JsonHelper.optString(item, "sch_name"));
            course.setNote(JsonHelper.optString(item, "class_code"));
            course.setCourseNo(StringUtils.parseInt(JsonHelper.optString(item, "class")));
            course.setPeriod(StringUtils.toInt(JsonHelper.optString(item, "repeat")));
            course.setSubject(JsonHelper.optString(item, "create_date"));

            courseList.add(course);
        }

        callback.onResult(0, "");
    }

    /**
     * Appends one ChapterItem per news entry without clearing chapterList.
     */
    public void parseNewsList(final JSONObject json, final List<ChapterItem> chapterList,
            final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONArray array = getJsonArray(json, "news");
        if (array == null) {
            callback.onResult(4, "");
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = getArrayItem(array, i);

            final ChapterItem chapterItem = new ChapterItem();
            // teacher_id is stored as rank, homework_id as page, type as order and add_time as
            // coverUrl.
            chapterItem.setId(StringUtils.parseInt(JsonHelper.optString(item, "id")));
            chapterItem.setRank(StringUtils.parseInt(JsonHelper.optString(item, "teacher_id")));
            chapterItem.setPage(StringUtils.parseInt(JsonHelper.optString(item, "homework_id")));
            chapterItem.setTitle(JsonHelper.optString(item, "title"));
            chapterItem.setSubtitle(JsonHelper.optString(item, "content"));
            chapterItem.setOrder(StringUtils.parseInt(JsonHelper.optString(item, "type")));
            chapterItem.setCoverUrl(JsonHelper.optString(item, "add_time"));
            // An item is unlocked (read, as the message lists take it) only when is_read is 1, and
            // selected only when has_finished is 1. For example, is_read "1" with has_finished "1"
            // gives unlocked true and selected true.
            chapterItem.setUnlocked(StringUtils.toInt(JsonHelper.optString(item, "is_read")) == 1);
            chapterItem.setSelected(StringUtils.toInt(JsonHelper.optString(item, "has_finished")) == 1);

            chapterList.add(chapterItem);
        }

        callback.onResult(0, "");
    }

    public void parseMessageResponse(final JSONObject json, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        callback.onResult(0, "");
    }

    /**
     * Fills up to four outputs from homework_info: the homework itself, the submitted text and
     * pictures, the submitted tapes and the submitted compositions. A null submission, records or
     * compositions argument skips that part, so callers pass only what they need.
     */
    public void parseHomeworkDetail(final JSONObject json, final LessonDetail2 homework,
            final TagGroup submission, final List<Record> records,
            final List<CompositionInfo> compositions, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONObject info = getJsonObject(json, "homework_info");
        final JSONObject homeworkJson = getJsonObject(info, "homework");
        if (homeworkJson != null) {
            homework.setLessonId(StringUtils.parseInt(JsonHelper.optString(homeworkJson, "id")));
            homework.setTitle(JsonHelper.optString(homeworkJson, "h_title"));
            homework.setSummary(JsonHelper.optString(homeworkJson, "h_text"));
            homework.setNote(JsonHelper.optString(homeworkJson, "create_time"));

            final JSONArray array = getJsonArray(homeworkJson, "pic");
            // Pictures are added to the list homework already holds; when getMaterials returns
            // null they are not recorded, so the caller must pass a homework with a list.
            if (array != null && array.length() > 0
                    && homework.getMaterials() != null) {
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject item = getArrayItem(array, i);
                    homework.getMaterials().add(JsonHelper.optString(item, "url"));
                }
            }
        }

        if (submission != null) {
            final JSONObject submissionJson = getJsonObject(info, "submit_homework");
            if (submissionJson != null) {
                submission.setName(JsonHelper.optString(submissionJson, "text"));

                final JSONArray array = getJsonArray(submissionJson, "pic");
                if (array != null && array.length() > 0) {
                    // Unlike the homework pictures, the submission gets a new tag list, which
                    // replaces any earlier one.
                    submission.setTags(new ArrayList<String>());
                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject item = getArrayItem(array, i);
                        submission.getTags().add(JsonHelper.optString(item, "url"));
                    }
                }
            }
        }

        if (records != null) {
            final JSONArray array = getJsonArray(info, "submit_tapes");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    final Record r = new Record();
                    // Each tape is filled through fillRecord, the same helper parseRecordList
                    // uses.
                    fillRecord(getArrayItem(array, i), r);
                    records.add(r);
                }
            }
        }

        if (compositions != null) {
            final JSONArray array = getJsonArray(info, "submit_composition");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    final CompositionInfo c = new CompositionInfo();
                    final JSONObject item = getArrayItem(array, i);
                    c.setCompositionId(StringUtils.parseInt(JsonHelper.optString(item, "id")));
                    // Composition text and title are stored as received, without the decodeText
                    // step parseCompositionDetail applies.
                    c.setAuthor(JsonHelper.optString(item, "text"));
                    c.setTitle(JsonHelper.optString(item, "title"));
                    c.setCover(JsonHelper.optString(item, "type"));

                    final JSONArray picArray = getJsonArray(item, "pic");
                    if (picArray != null && picArray.length() > 0) {
                        c.setKeywords(new ArrayList<String>());
                        for (int j = 0; j < picArray.length(); j++) {
                            final JSONObject picItem = getArrayItem(picArray, j);
                            c.getKeywords().add(JsonHelper.optString(picItem, "url"));
                        }
                    }

                    compositions.add(c);
                }
            }
        }

        callback.onResult(0, "");
    }

    /**
     * The Ranking object carries the unread message count in rank and the server timestamp in
     * name.
     */
    public void parseNewMessage(final JSONObject json, final Ranking rank, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONObject result = getJsonObject(json, "new_message");
        rank.setRank(StringUtils.parseInt(JsonHelper.optString(result, "message_num")));
        rank.setName(JsonHelper.optString(result, "timestamp"));

        callback.onResult(0, "");
    }

    /**
     * Builds a PackageData whose name is the response timestamp, whose meta is the current user,
     * and whose items are the information entries. A user counts as a teacher when the flag is
     * true. An item is marked completed when that user appears among its praisers, and locked when
     * the user appears among its commenters.
     */
    public void parseInformations(final JSONObject json, final PackageData pkg,
            final int roleValue, final ResultCallback callback) {
        int code = checkResult(json, callback);
        if (code != 0) return;

        final JSONObject result = getJsonObject(json, "result");
        // A missing result object gives an empty name, a meta with no fields set and an empty item
        // list.
        pkg.setName(result != null ? JsonHelper.optString(result, "timestamp") : "");

        final MediaResource meta = new MediaResource();
        if (result != null) {
            final JSONObject personal = getJsonObject(result, "personal_info");
            if (personal != null) {
                // A personal type of "_t" sets enabled, the same flag the praise and comment users
                // get below. Matching on id and flag together keeps a teacher and a student with
                // equal ids apart.
                meta.setEnabled(JsonHelper.optString(personal, "type").equals("_t"));
                meta.setResourceId(StringUtils.parseInt(JsonHelper.optString(personal, "id")));
                meta.setTitle(JsonHelper.optString(personal, "nick_name"));
                meta.setSize(StringUtils.parseInt(JsonHelper.optString(personal, "gender")));
                meta.setThumbnail(JsonHelper.optString(personal, "class"));
                meta.setMimeType(JsonHelper.optString(personal, "grade"));
                meta.setUrl(JsonHelper.optString(personal, "ico"));
            } else {
                // 无个人信息时使用本地保存的用户信息
                dataStore = new UserInfoStore(context);
                // Reads back the profile parseRegistration saved. A role value that matches
                // neither Role.TEACHER nor Role.STUDENT leaves meta with default values.
                if (roleValue == Role.TEACHER.getValue()) {
                    final BookInfo info = dataStore.loadBookInfo();
                    // The teacher's stored author holds teacher_id, so it becomes the resource id.
                    meta.setResourceId(StringUtils.parseInt(info.getAuthor()));
                    meta.setTitle(info.getSubtitle());
                    meta.setEnabled(true);
                } else if (roleValue == Role.STUDENT.getValue()) {
                    // The student's stored fields line up with the personal_info mapping above:
                    // subjectId holds student_id, imageUrl the name, startPage the gender, salt
                    // the grade and token the class.
                    final LessonDetail lessonDetail = dataStore.loadLessonDetail();
                    meta.setResourceId(lessonDetail.getSubjectId());
                    meta.setTitle(lessonDetail.getImageUrl());
                    meta.setSize(lessonDetail.getStartPage());
                    meta.setEnabled(false);
                    meta.setMimeType(lessonDetail.getSalt());
                    meta.setThumbnail(lessonDetail.getToken());
                }
            }
        }

        pkg.setMeta(meta);

        final List<TaskDetail> taskList = new ArrayList<>();
        if (result != null) {
            final JSONArray array = getJsonArray(result, "informations");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    final TaskDetail item = new TaskDetail();
                    final JSONObject taskItem = getArrayItem(array, i);
                    // A null entry ends the method here. meta is already set, but pkg gets no
                    // items and the callback is not called; the same holds for the null checks in
                    // the praise and comment loops.
                    if (taskItem == null) return;

                    item.setTaskId(StringUtils.parseInt(JsonHelper.optString(taskItem, "informations_id")));
                    item.setSequence(StringUtils.parseInt(JsonHelper.optString(taskItem, "informations_type")));
                    item.setTitle(JsonHelper.optString(taskItem, "info_time"));
                    // published is true only for collection_status 1, and hidden only for
                    // info_status "_delete".
                    item.setPublished(StringUtils.parseInt(JsonHelper.optString(taskItem, "collection_status")) == 1);
                    item.setHidden(JsonHelper.optString(taskItem, "info_status").equals("_delete"));

                    final MediaResource cover = new MediaResource();
                    cover.setEnabled(JsonHelper.optString(taskItem, "info_type").equals("_t"));
                    cover.setResourceId(StringUtils.parseInt(JsonHelper.optString(taskItem, "info_id")));
                    cover.setTitle(JsonHelper.optString(taskItem, "info_nick_name"));
                    cover.setUrl(JsonHelper.optString(taskItem, "info_ico"));
                    cover.setSize(StringUtils.parseInt(JsonHelper.optString(taskItem, "info_gender")));

                    item.setCover(cover);
                    // The content and each comment text go through ContentEncoder.decode before
                    // being stored.
                    item.setSummary(ContentEncoder.decode(JsonHelper.optString(taskItem, "info_content")));

                    final JSONArray pictureArray = getJsonArray(taskItem, "info_pictures");
                    final List<String> pictures = new ArrayList<>();
                    if (pictureArray != null && pictureArray.length() > 0) {
                        for (int j = 0; j < pictureArray.length(); j++) {
                            try {
                                // Picture entries are cast to String; a JSONException from get
                                // skips that entry, and a non-string entry throws
                                // ClassCastException.
                                pictures.add((String) pictureArray.get(j));
                            } catch (JSONException ignore) {
                                ignore.printStackTrace();
                            }
                        }
                    }
                    item.setTags(pictures);

                    // Every item gets a CompositionInfo, even one with no fields set when
                    // info_composition is absent.
                    final CompositionInfo composition = new CompositionInfo();
                    final JSONObject compositionJson = getJsonObject(taskItem, "info_composition");
                    if (compositionJson != null) {
                        composition.setCompositionId(StringUtils.parseInt(JsonHelper.optString(compositionJson, "composition_id")));
                        composition.setTitle(JsonHelper.optString(compositionJson, "composition_title"));
                        composition.setCover(JsonHelper.optString(compositionJson, "composition_type"));
                        composition.setAuthor(JsonHelper.optString(compositionJson, "composition_text"));

                        final JSONArray compositionPictureArray = getJsonArray(compositionJson, "composition_picture");
                        final ArrayList<String> compositionPictures = new ArrayList<>();
                        if (compositionPictureArray != null && compositionPictureArray.length() > 0) {
                            for (int j = 0; j < compositionPictureArray.length(); j++) {
                                try {
                                    compositionPictures.add((String) compositionPictureArray.get(j));
                                } catch (JSONException ignore) {
                                    ignore.printStackTrace();
                                }
                            }
                        }
                        composition.setKeywords(compositionPictures);
                    }
                    item.setComposition(composition);

                    final List<MediaResource> resources = new ArrayList<>();
                    final JSONArray resourceArray = getJsonArray(taskItem, "info_praise_info");
                    if (resourceArray != null && resourceArray.length() > 0) {
                        for (int j = 0; j < resourceArray.length(); j++) {
                            final JSONObject resourceItem = getArrayItem(resourceArray, j);
                            if (resourceItem == null) return;

                            final MediaResource resource = new MediaResource();
                            resource.setResourceId(StringUtils.parseInt(JsonHelper.optString(resourceItem, "praise_user_id")));
                            resource.setEnabled(JsonHelper.optString(resourceItem, "praise_user_type")
                                    .equals("_t"));
                            resource.setTitle(JsonHelper.optString(resourceItem, "praise_nick_name"));
                            // For example, meta with id 42 and enabled true matches a praiser with
                            // praise_user_id "42" and type "_t", so the item becomes completed.
                            // The same id with another type does not match.
                            if (meta.getResourceId() == resource.getResourceId()
                                    && meta.isEnabled() == resource.isEnabled()) {
                                item.setCompleted(true);
                            }

                            resources.add(resource);
                        }
                    }
                    item.setResources(resources);

                    final List<TaskDetail.Attachment> commentList = new ArrayList<>();
                    final JSONArray commentArray = getJsonArray(taskItem, "info_comment_info");
                    if (commentArray != null && commentArray.length() > 0) {
                        for (int j = 0; j < commentArray.length(); j++) {
                            final JSONObject commentItem = getArrayItem(commentArray, j);
                            if (commentItem == null) return;

                            final TaskDetail.Attachment attachment = new TaskDetail.Attachment();
                            final MediaResource resource = new MediaResource();
                            resource.setResourceId(StringUtils.parseInt(JsonHelper.optString(commentItem, "comment_user_id")));
                            resource.setEnabled(JsonHelper.optString(commentItem, "comment_user_type").equals("_t"));
                            resource.setTitle(JsonHelper.optString(commentItem, "comment_nick_name"));
                            // A comment by the current user, matched on id and flag as for praise,
                            // marks the item locked.
                            if (meta.getResourceId() == resource.getResourceId()
                                    && meta.isEnabled() == resource.isEnabled()) {
                                item.setLocked(true);
                            }

                            attachment.setResource(resource);
                            // comment_id goes to index, the decoded content to name and
                            // comment_time to path of the attachment.
                            attachment.setIndex(StringUtils.parseInt(JsonHelper.optString(commentItem, "comment_id")));
                            attachment.setName(ContentEncoder.decode(JsonHelper.optString(commentItem, "comment_content")));
                            attachment.setPath(JsonHelper.optString(commentItem, "comment_time"));
                            commentList.add(attachment);
                        }
                    }
                    item.setAttachments(commentList);
                    taskList.add(item);
                }
            }
        }

        // Items are set only after every entry is read, so an early return leaves any earlier item
        // list on pkg in place.
        pkg.setItems(taskList);
        callback.onResult(0, "");
    }
}
