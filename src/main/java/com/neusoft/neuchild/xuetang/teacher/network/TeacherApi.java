/*
 * Builds and queues the network calls of a teacher and student school client: classes, students,
 * homework, recordings, compositions, comments, news and community posts. Each public method
 * builds one request and adds it to NetConstants.RequestPool under requestTag, either as a URL of
 * "/key/value" path segments or as a JSON body. deleteRecordings is the one exception: it returns
 * without queuing anything when handed null. On success the Volley listener passes the response
 * JSON, and the lists or objects the caller supplied, to the shared TeacherDataParser. A
 * ResultHandler wrapped around the caller's callback goes along with them, and an ErrorListener
 * built from the same callback handles failed requests. The results come back asynchronously, so
 * the caller's containers should be read only once the callback has fired. A few methods first
 * reload stored account data through UserInfoStore and use it to shape the URL.
 */
package com.neusoft.neuchild.xuetang.teacher.network;

import android.content.Context;

import com.neusoft.neuchild.net.BaseApi;
import com.neusoft.neuchild.net.NetConstants;
import com.neusoft.neuchild.net.NetworkCallback.NetCallback;
import com.neusoft.neuchild.net.handler.Callbacks;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.neusoft.neuchild.utils.ContentEncoder;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.Logger;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterInfo;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterItem;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every method is synchronized on the instance, so the URL or body is built and queued under the
 * lock. The listeners run later, when Volley delivers the response, and by then the lock is no
 * longer held.
 */
public class TeacherApi extends BaseApi {
	/**
	 * Used as the Logger tag when the moment-fetching methods log the raw response.
	 */
	public final String tag = TeacherApi.class.getSimpleName();
	/**
	 * Kept to build the parser and the UserInfoStore instances that some methods create on each
	 * call.
	 */
	private Context context;
	/**
	 * One parser per TeacherApi, shared by every response listener this instance creates.
	 */
	private TeacherDataParser dataHandler;
    /**
     * The three fields below are overwritten on each call to postNewClass or fetchRecommendations
     * and read within that same call. Because both methods are synchronized, a second call on this
     * instance cannot replace them while the first is still building its URL.
     */
    private UserInfoStore accountStore;
    private LessonDetail userInfo;
    private BookInfo teacherInfo;

	/**
	 * The tag goes to the BaseApi constructor and is also stored in requestTag. Every request this
	 * instance queues is added to the pool under that value.
	 */
	public TeacherApi(Context context, Object tag) {
		super(tag);
		this.context = context;
		dataHandler = new TeacherDataParser(context);
        requestTag = tag;
	}
	
	/**
	 * The four constants all start with an underscore. Because they are compile-time constants,
	 * they can be read as TeacherApi.ResourceSuffix.READ without an instance, even though the
	 * class itself is not static.
	 */
	public class ResourceSuffix {
        public static final String DAYBYDAY = "_daybyday";
		public static final String SPELL = "_spell";
		public static final String CHINESE = "_chinese";
		public static final String READ = "_read";
	}

	/**
	 * TEACHER ("t") picks the teacher_id path in fetchStudentList. RECORD ("r") turns on
	 * content encoding in postComment.
	 */
	public static class Identity {
        public static final String TEACHER = "t";
        /**
         * fetchStudentList compares only against TEACHER, so CLASS, or any other value that is not
         * "t", makes it take the class_id path.
         */
        public static final String CLASS = "c";
		public static final String RECORD = "r";
	}
	
	/**
	 * @param infoStore
	 * @param type
	 * @param callback
	 */
	public synchronized void fetchRegistration(final UserInfoStore infoStore, final String type, String userId, String studentId,
			final NetCallback callback) {
        // A new UserInfoStore is created and the stored lesson detail is read on every call,
        // whatever the type. Only the "s" branch uses it, and only when no studentId is given.
        LessonDetail lessonDetail = new UserInfoStore(context).loadLessonDetail();
        String urlStr = "";
		// The type is also sent as the "type" segment. Only "s" may add a student_id. An
		// explicit studentId comes first, then the stored lesson detail's subject id, else no
		// student_id at all. A null type throws here before any request is built.
		if (type.equals("s")) {
            // An empty studentId string counts as absent, the same as null, and the code falls
            // through to the stored subject id.
            if(studentId != null && studentId.length()>0){
                urlStr = "/type/" + type + "/user_id/"
                        + userId + "/student_id/"
                        + studentId;
            }else if(lessonDetail != null && lessonDetail.getSubjectId()+"" != null && lessonDetail.getSubjectId() + "".length() > 0){
                urlStr = "/type/" + type + "/user_id/"
                        + userId + "/student_id/"
                        + lessonDetail.getSubjectId();
            }else{
                urlStr = "/type/" + type + "/user_id/"
                        + userId;
            }
		}else{
            urlStr = "/type/" + type + "/user_id/"
                    + userId;
        }
		// The type is passed on to parseRegistration as the role.
		final String role = type;

		// Example: type "s", user 12 and student 34 give loginUrl +
		// "/type/s/user_id/12/student_id/34".
		final String url = ApiUrls.loginUrl  + urlStr;
		// request method 0 is GET, 1 is POST
		JsonObjectRequest request = new JsonObjectRequest(0,
				url, null,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						// The infoStore and the type go to the parser together with the
						// response.
						dataHandler.parseRegistration(infoStore, json, role, new ResultHandler(callback));
					}
				}, new ErrorListener(callback));
		// The request goes to the pool under requestTag, the tag given to the constructor.
		NetConstants.RequestPool.add(request, requestTag);
	}


    /*
    **调形成作文接口
     */
    public synchronized void fetchCompositionsByStudent(final List<CompositionInfo> compositions, int studentId , final NetCallback callback){
        // The studentId argument is sent as the student_id.
        final String url = ApiUrls.compositionUrl + "/student_id/" + studentId ;
        // This is a GET with no body, and the student is identified only by the path. For example,
        // student 7 gives compositionUrl + "/student_id/7".
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The response fills the caller's compositions list through the parser.
                        // The ResultHandler then reports the outcome to the callback.
                        dataHandler.parseCompositionList(compositions, json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchCompositionInfo(final CompositionInfo composition, int userId, int identity, int compositionId, final NetCallback callback){
        // The user key is written "userid", with no underscore, unlike most other URLs here. For
        // example, user 4, composition 9 and identity 1 give
        // "/userid/4/composition_id/9/identity/1".
        final String url = ApiUrls.compositionInfoUrl + "/userid/" + userId + "/composition_id/" + compositionId + "/identity/" + identity;
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The single composition object passed in is handed to the parser to
                        // receive the detail.
                        dataHandler.parseCompositionDetail(composition, json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /*
    **取得老师评价接口服务器地址
     */
    public synchronized void fetchComments(final List<LessonProgress> items, final String type, int targetId,
                                              final NetCallback callback) {
        // The path order is target first, then type. For example, target 15 with type "r" gives
        // commentUrl + "/target_id/15/type/r".
        final String url = ApiUrls.commentUrl + "/target_id/" + targetId
                + "/type/" + type;
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The type is passed to the parser as well as sent in the URL, so the
                        // parser knows which kind of comment list it is reading.
                        dataHandler.parseCommentList(items, type, json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }


    /**
     * 发评论表态
     * @param type
     * @param targetId
     * @param content
     * @param observer
     * @param identity
     * @param commentId
     * @param isDelete
     * @param callback
     */
	public synchronized void postComment(String type, String targetId,
                                         String content, int observer, Role identity, int commentId, boolean isDelete,
                                         final NetCallback callback) {

        // All values are strings, including the numeric ones, which are turned into text by
        // concatenation. In the JSON body they therefore become string values, not numbers.
        Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("target_id", targetId);
		// equals is called on the constant, so a null type does not throw here. It simply skips
		// encoding. Only type "r" runs the content through ContentEncoder, and every other type
		// sends the raw text.
		params.put("content", Identity.RECORD.equals(type) ? ContentEncoder.encode(content) : content);
		params.put("observer_user_id", "" + observer);
        // identity must not be null, because getValue() is called on it directly.
        params.put("identity",identity.getValue()+"");
        // A commentId of -1 leaves comment_id out of the body completely, and any other value, 0
        // included, is sent.
        if(commentId != -1){
            params.put("comment_id", "" + commentId);
        }
		// When isDelete is false, no "remove" key is sent at all. There is no "0" value.
		if (isDelete) {
			params.put("remove", "1");
		}

		// The map is turned into the JSON body here, so later changes to params would not reach
		// the request.
		JSONObject object = new JSONObject(params);
		final String url = ApiUrls.commentNewUrl;
		// This constructor has no method argument. Volley uses POST when the body is non-null, as
		// it always is here, so the comment is posted.
		JsonObjectRequest request = new JsonObjectRequest(
                url, object, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                // The same parseCommentResponse handles the like, delete-work and
                // delete-composition replies as well.
                dataHandler.parseCommentResponse(json, new ResultHandler(callback));
            }
        }, new ErrorListener(callback));
		NetConstants.RequestPool.add(request, requestTag);
	}

    /**评论点赞接口公用
     * type  评论类型
     * remove 是否删除
     * user_id 用户id
     */
    public synchronized void updateLike(String type, int target_id, int remove, int identity, int user_id, final NetCallback callback) {
        // Only a remove value of exactly 1 adds the "remove" key. For example, remove 0 or 2 sends
        // no remove key, while remove 1 sends "remove":"1".
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("target_id", target_id+"");
        if(remove == 1){
            params.put("remove", remove+"");
        };
        params.put("identity", identity+"");
        // As in postComment, every value is put as a string, so user_id 42 goes out as "42".
        params.put("user_id", user_id + "");
        JSONObject object = new JSONObject(params);
        String url = ApiUrls.clickPraiseNewUrl;
        // This one names POST (1) explicitly, unlike postComment, which relies on the non-null
        // body.
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                dataHandler.parseCommentResponse(json, new ResultHandler(callback));
            }
        }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

	/**
	 * 删除某一target
	 * @param studentId
     * @param type
     * @param target
     * @param callback
	 */
	public synchronized void deleteStudentWork(int studentId, String type, int target,
			final NetCallback callback) {
		// The studentId argument is sent as the student_id.
		String url = ApiUrls.removeWorksUrl + "/target_id/" + target
                + "/type/" + type + "/student_id/" + studentId;
		// The delete is requested with a plain GET. Target, type and student are all carried in
		// the path, for example "/target_id/3/type/r/student_id/8".
		JsonObjectRequest request = new JsonObjectRequest(0, url, null,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						dataHandler.parseCommentResponse(json, new ResultHandler(callback));
					}
				}, new ErrorListener(callback));
		NetConstants.RequestPool.add(request, requestTag);
	}

    public synchronized void deleteComposition(int compositionId, final NetCallback callback){
        // The composition id is the only segment. For example, id 21 gives compositionDeleteUrl +
        // "/composition_id/21".
        final String url = ApiUrls.compositionDeleteUrl + "/composition_id/" + compositionId ;
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseCommentResponse(json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /**
     * 按城市和关键字取出学校的名字
     * @param credentials
     * @param city
     * @param name
     * @param limit
     * @param offset
     * @param callback
     */
    public synchronized void searchSchools(final List<Credential> credentials, String city, String name,
                                           int limit, int offset, final NetCallback callback) {
        // limit and offset are sent as strings. city is put even when null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", city);
        params.put("limit", limit + "");
        params.put("offset",offset+"");
        // Only a null name leaves search_key out. An empty string is still sent as an empty
        // search_key.
        if (name != null) {
            params.put("search_key", name);
        }
        JSONObject obj = new JSONObject(params);
        String url = ApiUrls.schoolNameByCityUrl;
        // A non-null body makes Volley send this as POST. Paging works through limit and offset,
        // for example limit 20 and offset 40 for the third page of 20.
        JsonObjectRequest request = new JsonObjectRequest(
                url, obj, new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                // The matching schools go into the caller's credentials list.
                dataHandler.parseSchoolList(credentials, json,
                        new ResultHandler(callback));
            }

        }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchCities(final List<StringPair> cities, final NetCallback callback) {
        String url = ApiUrls.cityUrl;
        // POST (1) is named explicitly even though there is no body to send.
        JsonObjectRequest request = new JsonObjectRequest(1, url,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseCityList(cities, json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));

        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchSchoolClasses(final List<Course> courses, int schoolId, int grade,
                                               final NetCallback callback) {
        String urlString;
        // A grade of 0 means no grade filter. The schoolId argument fills sch_id.
        if(grade == 0) {
            urlString = "/sch_id/" + schoolId ;
        }else{
            // For example, school 7 and grade 3 give getSchoolClassUrl + "/sch_id/7/grade/3".
            urlString = "/sch_id/" + schoolId
                    + "/grade/" + grade ;
        }

        String url = ApiUrls.getSchoolClassUrl + urlString;
        JsonObjectRequest request = new JsonObjectRequest(0, url,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The classes are parsed into the caller's courses list.
                        dataHandler.parseClassList(courses, json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));

        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void postLeaveClass(String studentId, String classId,
                                               final NetCallback callback) {
        // studentId fills student_id and classId fills class_id.
        String url = ApiUrls.leaveClassUrl + "/student_id/" + studentId
                + "/class_id/" + classId;
        JsonObjectRequest request = new JsonObjectRequest(0, url,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // parseStudentInfoResponse serves as the plain success/failure reply for
                        // most of the class and student changes in this file.
                        dataHandler.parseStudentInfoResponse(json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));

        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void deleteClass(String teacherId, String classId, final NetCallback callback) {
        // For example, teacher "5" and class "12" give dismissClassUrl +
        // "/teacher_id/5/class_id/12".
        String url = ApiUrls.dismissClassUrl + "/teacher_id/" + teacherId
                + "/class_id/" + classId;
        JsonObjectRequest request = new JsonObjectRequest(0, url,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseStudentInfoResponse(json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));

        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void postNewStudent(final LessonDetail user, final String studentClassId, int userId,
                                              String name, String birthday, final NetCallback callback) {
        String url;
        // "-1" means no class, so class_id is left out. A null studentClassId throws. The userId
        // argument fills user_id, name is URL-encoded into the name segment, and birthday fills
        // birthday unencoded.
        if (studentClassId.equals("-1")) {
            // For example, user 3 named Ann with no class gives setUpStudentUrl +
            // "/user_id/3/name/" followed by the encoded name, then "/birthday/" and the birthday
            // text.
            url = ApiUrls.setUpStudentUrl + "/user_id/"
                    + userId + "/name/"  + DeviceUtils.urlEncode(name)
                    + "/birthday/" + birthday;
        }else{
            // With a class, class_id comes first and user_id follows it. Otherwise the URL matches
            // the classless form.
            url = ApiUrls.setUpStudentUrl
                    + "/class_id/" + studentClassId
                    + "/user_id/" + userId + "/name/"  + DeviceUtils.urlEncode(name)
                    + "/birthday/" + birthday;
        }

        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The user object the caller passes in is handed to parseStudentId
                        // together with the response.
                        dataHandler.parseStudentId(user, json ,
                                new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchStudentHomeworkList(final List<Note> notes, int studentId, final String classId,
                                               final NetCallback callback) {

        // classId fills class_id and studentId fills student_id.
        String url = ApiUrls.studentsHomeworkListUrl + "/class_id/" + classId
                + "/student_id/" + studentId;


        JsonObjectRequest request = new JsonObjectRequest(0, url,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                         // The homework news items are parsed into the caller's notes list.
                         dataHandler.parseHomeworkNews(
                                notes, json,
                                new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));

        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void postNewClass(String schoolCode, int userId, String name,
                                                String address, int classNumber, int grade, final NetCallback callback) {

        // The stored BookInfo is reloaded from UserInfoStore on every call. Whether or not one is
        // stored decides which URL form is used.
        accountStore = new UserInfoStore(context);
        teacherInfo = accountStore.loadBookInfo();
        String url;
        // With no stored BookInfo, the encoded name is sent. With one, the name segment is dropped
        // and teacher_id is filled from that BookInfo's getAuthor().
        if(teacherInfo == null){
            // For example, user 2, school code "S1", class 4 and grade 6 give
            // "/user_id/2/name/<encoded>/sch_id/S1/class/4/grade/6".
            url = ApiUrls.setUpClassUrl
                            + "/user_id/" + userId + "/name/"  + DeviceUtils.urlEncode(name)
                            + "/sch_id/" + schoolCode + "/class/"
                            + classNumber + "/grade/" + grade;
        }else {
            url = ApiUrls.setUpClassUrl
                    + "/user_id/" + userId
                    + "/sch_id/" + schoolCode + "/class/"
                    + classNumber + "/grade/" + grade + "/teacher_id/" + teacherInfo.getAuthor();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                0, url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The reply is read by parseClassCode, and no container is passed to it.
                        dataHandler.parseClassCode(json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));

        NetConstants.RequestPool.add(request, requestTag);
    }


    /**
     * @param specialList
     * @param books
     * @param classId
     * @param callback
     */
    public synchronized void fetchRecommendations(final List<TeachingResource> specialList,
                                                     final List<List<TeachingResource>> books,
                                                     int classId, final NetCallback callback) {

        // The stored lesson detail is reloaded into userInfo. It is read only when classId is not
        // positive.
        accountStore = new UserInfoStore(context);
        userInfo = accountStore.loadLessonDetail();
        String url;
        // For classId <= 0 the stored lesson detail must exist, because its school name fills the
        // birthday segment. A null userInfo throws here.
        if(classId <= 0){
            url = ApiUrls.expandUrl + "/birthday/" + userInfo.getSchoolName();
        }else{
            // For example, classId 8 gives expandUrl + "/class_id/8". A classId of 0 or less takes
            // the stored-detail branch above instead.
            url = ApiUrls.expandUrl
                    + "/class_id/" + classId;
        }

        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The parser takes the JSON first, then the special list and the list of
                        // book lists.
                        dataHandler.parseRecommendations(
                                json, specialList, books,
                                new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchLessonUnits(final String schoolYear, final List<DownloadableBook> resources,
                                                   final List<List<DownloadableBook>> lessonBooks,
                                                   int studentId, String category, final NetCallback callback) {

        // Concatenation turns a null category into the text "null".
        String categoryText = category + "";
        // The studentId argument fills student_id, and only the school year is URL-encoded.
        String url = ApiUrls.lessonsUrl + "/category/" + categoryText + "/student_id/"
        + studentId + "/schoolyear/" + DeviceUtils.urlEncode(schoolYear) + "";

        // For example, category "A", student 5 and a school year give lessonsUrl +
        // "/category/A/student_id/5/schoolyear/" followed by the encoded year.
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null, new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Both the flat resources list and the nested lessonBooks lists go to
                        // parseUnitBooks.
                        dataHandler.parseUnitBooks(json, resources,
                                lessonBooks, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);

    }

    public synchronized void fetchStudentUnreadNewsCount(int studentId, final NetCallback callback){

        // For example, student 11 gives messageUrl + "/student_id/11".
        String url = ApiUrls.messageUrl + "/student_id/"
                + studentId;
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Unlike the other methods, parseNumber is given only an ErrorCallback
                        // rather than a ResultHandler. It forwards an error to callback only when
                        // callback is non-null.
                        dataHandler.parseNumber(json, new Callbacks.ErrorCallback() {
                            @Override
                            public void onError(int errCode, String errMess) {
                                if(callback != null){
                                    callback.onError(errCode, errMess);
                                }
                            }
                        });
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchLessonRecord(String studentId,
                                             String lessonsId,
                                             final Record record, final NetCallback callback) {

        // For example, student "6" and lessons "30" give audioListUrl +
        // "/student_id/6/lessons_id/30". fetchStudentRecords uses the same base URL without
        // lessons_id.
        String url = ApiUrls.audioListUrl +
                "/student_id/" + studentId
                + "/lessons_id/" + lessonsId;
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // A single Record receives the result, while fetchStudentRecords fills a
                        // list instead.
                        dataHandler.parseRecord(json,record,
                                new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchStudentRecords(String studentId,
                                               final List<Record> records, final NetCallback callback) {

        // This uses the same audioListUrl as fetchLessonRecord but leaves out the lessons segment,
        // and the reply goes to parseRecordList.
        String url = ApiUrls.audioListUrl + "/student_id/" + studentId;
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseRecordList(json,records,
                                new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /**
     * A null array returns at once, so nothing is queued and callback is never called.
     */
    public synchronized void deleteRecordings(int[] tapesIds, final NetCallback callback) {
        if (tapesIds == null)
            return;
        StringBuilder tapeSb = new StringBuilder();
        // The ids are joined with "|" and no separator trails the last one. For example, {5, 8,
        // 13} becomes "5|8|13", and an empty array gives an empty string.
        for (int i = 0; i < tapesIds.length; i++) {
            tapeSb.append(tapesIds[i]);
            if (i < tapesIds.length - 1)
                tapeSb.append("|");
        }

        // The whole joined list is URL-encoded as a single path segment, so the separators travel
        // inside one tapes_id value.
        String url = ApiUrls.audiosDeleteUrl + "/tapes_id/" + DeviceUtils.urlEncode(tapeSb.toString());

        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseTapeResponse(json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));

        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchHomeworkReports(int teacherId, int page, final List<Report> reports,
                                         final NetCallback callback) {
        // For example, teacher 9 on page 2 gives checkHomeworkUrl + "/teacher_id/9/page/2".
        String url = ApiUrls.checkHomeworkUrl
                + "/teacher_id/" + teacherId
                + "/page/" + page;
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                         dataHandler.parseReportList(json,
                                 reports, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchStudentInClass(int studentId, int classId, final List<LessonDetail2> users,
                                          final NetCallback callback) {
        // The base is the same checkHomeworkUrl as fetchHomeworkReports, but the path is class_id
        // then student_id, for example "/class_id/4/student_id/7".
        String url = ApiUrls.checkHomeworkUrl +
                "/class_id/" + classId
                + "/student_id/" + studentId;
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // the response is not processed
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchHomeworkSubmissions(String homeworkId, final List<LessonProgress2> responses,
                                             final NetCallback callback) {
        // The homework id is sent as a string under homework_id_str, and it is URL-encoded because
        // it is free text.
        String url = ApiUrls.submitHomeworkInfoUrl + "/homework_id_str/"
                + DeviceUtils.urlEncode(homeworkId);
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Each submission is parsed into the caller's responses list.
                        dataHandler.parseSubmitInfo(json,responses,
                                new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchStudentList(final String identity, int classId,
                                                           int teacherId, final List<ChapterInfo> chapters,
                                                           final NetCallback callback) {
        String urlStr;
            // identity must not be null, because equals is called on it. Only "t" sends
            // teacher_id, and every other value sends class_id.
            if(identity.equals(Identity.TEACHER)){
                urlStr = "/teacher_id/" + teacherId;
            }else {
                urlStr = "/class_id/" + classId;
            }

        // For example, identity "t" with teacher 3 gives studentsListUrl + "/teacher_id/3".
        // Identity "c" with class 10 gives "/class_id/10".
        String url = ApiUrls.studentsListUrl + urlStr;
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The identity also goes to the parser, so the same reply format can be
                        // read for the teacher case or the class case.
                        dataHandler.parseStudentList(identity,json,chapters,
                                new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /**
     * 通过学生自己的id获取信息
     * @param studentId
     * @param lessonDetail
     * @param callback
     */
    public synchronized void fetchStudentInfo(int studentId, final LessonDetail lessonDetail,
                                           final NetCallback callback) {
        // For example, student 14 gives studentsInfoUrl + "/student_id/14".
        String url = ApiUrls.studentsInfoUrl
                + "/student_id/" + studentId;
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The caller's lessonDetail object is passed to parseStudentInfo to
                        // receive the student's details.
                        dataHandler.parseStudentInfo(json, lessonDetail,
                                new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }


    public synchronized void postJoinClass(int studentId, int classId,
                                           final NetCallback callback) {
        // For example, student 7 joining class 3 gives joinClassByStudentIdUrl +
        // "/student_id/7/class_id/3".
        String url = ApiUrls.joinClassByStudentIdUrl
                + "/student_id/" + studentId
                + "/class_id/" + classId;
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseStudentInfoResponse(json,new ResultHandler(callback));

                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /**
     * Only the first non-empty of name, birthday and gender is sent.
     * @param studentId
     * @param name
     * @param birthday
     * @param gender
     * @param callback
     */
    public synchronized void updateStudentField(int studentId, String name, String birthday
            , int gender, final NetCallback callback) {
        String url;
        String urlStr = null;
        // Only one field is sent, checked in the order name, birthday, gender. If name and birthday
        // are empty and gender is -1, urlStr stays null and string concatenation appends the text
        // "null" to the base URL.
        if(!DeviceUtils.isEmpty(name)){
            urlStr = "/student_id/" + studentId + "/name/" + DeviceUtils.urlEncode(name);
        }else if(!DeviceUtils.isEmpty(birthday)){
            // The birthday is sent unencoded as the birthday segment, while a name is URL-encoded.
            urlStr = "/student_id/" + studentId + "/birthday/" + birthday;
        }else if(gender != -1){
            // For example, empty name and birthday with gender 1 for student 5 give
            // "/student_id/5/gender/1".
            urlStr = "/student_id/" + studentId + "/gender/" + gender;
        }

        url = ApiUrls.modifyStudentInfoUrl + urlStr;

        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseStudentInfoResponse(json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);

    }

    public synchronized void updateTeacherName(int teacherId, String name, final NetCallback callback){
        // The name is URL-encoded. For example, teacher 2 gives modifyTeacherInfoUrl +
        // "/teacher_id/2/name/" followed by the encoded name.
        String url = ApiUrls.modifyTeacherInfoUrl
                + "/teacher_id/" + teacherId + "/name/" + DeviceUtils.urlEncode(name);
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseStudentInfoResponse(json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void updateClassName(int teacherId, int classId, int schoolId, int classNumber,
                                                   int grade, final NetCallback callback){
        // Note the mapping: schoolId fills sch_id, classNumber fills class and grade fills
        // grade.
        String url = ApiUrls.modifyClassNameUrl
                + "/teacher_id/" + teacherId + "/class_id/"
                + classId + "/sch_id/" + schoolId + "/class/" + classNumber + "/grade/" + grade;

        // For example, teacher 1, class 2, school 3, class number 4 and grade 5 give
        // "/teacher_id/1/class_id/2/sch_id/3/class/4/grade/5".
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // This one confirms through parseProgressResponse, unlike the other update calls.
                        dataHandler.parseProgressResponse(json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void deleteStudentsFromClass(int classId,
                                              final String studentId, final NetCallback callback){
        // The classId argument is sent as the class_id.
        String url = ApiUrls.removeStudentsUrl
                + "/class_id/" + classId + "/student_id/"
                + studentId;

        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseStudentInfoResponse(json, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void updateDutyMonitor(final String identity, int teacherId,
                                         int studentId, int classId, final NetCallback callback){
        String urlStr;
        String url;
        // identity must not be null, because equals is called on it. With "s", teacher_id is left
        // out, and any other value appends it after class_id.
        if(identity.equals("s")){
            // For example, student 7 in class 3 gives "/student_id/7/class_id/3". A non-"s"
            // identity with teacher 2 gives "/student_id/7/class_id/3/teacher_id/2".
            urlStr = "/student_id/" + studentId + "/class_id/" + classId;
        }else {
            urlStr = "/student_id/" + studentId + "/class_id/" + classId + "/teacher_id/" + teacherId;
        }

        url = ApiUrls.setMonitorUrl + urlStr;

        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseStudentInfoResponse(json,new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void updateDutyEndTime(int classId, int endTime,
                                         final NetCallback callback){
        String url;
        // endTime is sent as the end_time segment.
        url = ApiUrls.setMonitorTimestampUrl + "/class_id/" + classId + "/end_time/" + endTime;


        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseStudentInfoResponse(json,new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /**
     * fetchTeacherClasses and fetchStudentClasses differ only in the path segment they pass to
     * fetchClassList. Java locks are reentrant, so calling that synchronized helper while already
     * holding the lock does not block.
     */
    public synchronized void fetchTeacherClasses(int teacherId, final List<Course> courses,
                                          final NetCallback callback) {
        String urlStr = "/teacher_id/" + teacherId;
        fetchClassList(urlStr, courses, callback);
    }

    /**
     * The role is not sent. It only goes to parseTimestamp to shape how the reply is read.
     */
    public synchronized void fetchDutyEndTime(final String role, final int classId, final NetCallback callback) {
            String url = ApiUrls.getMonitorTimestampUrl + "/class_id/" + classId;
            JsonObjectRequest request = new JsonObjectRequest(0,
                    url, null,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            dataHandler.parseTimestamp(role, json,
                                    new ResultHandler(callback));
                        }
                    }, new ErrorListener(callback));
            NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchStudentClasses(int studentId, final List<Course> courses,
                                          final NetCallback callback) {
        String urlStr = "/student_id/" + studentId;
        fetchClassList(urlStr, courses, callback);
    }


    /**
     * This helper is shared by the teacher and student class lookups. Both replies are read by
     * parseTeacherClassList into the same kind of Course list.
     */
    private synchronized void fetchClassList(final String urlStr, final List<Course> courses,
                                               final NetCallback callback) {

        String url = ApiUrls.classUrl + urlStr;

        JsonObjectRequest request = new JsonObjectRequest(0, url,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseTeacherClassList(json, courses, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));

        NetConstants.RequestPool.add(request, requestTag);
    }

    public synchronized void fetchClassByCode(final Course course, final String code,
                                           final NetCallback callback){
        String url;
        // The code is appended without URL encoding. For example, code "AB12" gives
        // getClassInfoByCodeUrl + "/class_code/AB12".
        url = ApiUrls.getClassInfoByCodeUrl + "/class_code/" + code ;
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The single Course object passed in is handed to parseClassInfo to
                        // receive the class found.
                        dataHandler.parseClassInfo(course, json,
                                new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /**
     *取得老师的消息
     * @param teacherId
     * @param messages
     * @param callback
     */
    public synchronized void fetchTeacherNews(int teacherId, final List<ChapterItem> messages,
                                          final NetCallback callback) {
        // 老师的消息
        String url = ApiUrls.teacherNewsUrl + "/teacher_id/" + teacherId;
        // For example, teacher 4 gives teacherNewsUrl + "/teacher_id/4".
        JsonObjectRequest request = new JsonObjectRequest(0, url,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dataHandler.parseNewsList(json,
                                messages, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /**
     * 获取学生的消息
     * @param studentId
     * @param classId
     * @param messages
     * @param callback
     */
    public synchronized void fetchStudentNews(int studentId, int classId, final List<ChapterItem> messages,
                                          final NetCallback callback) {
        // For example, student 7 in class 3 gives studentNewsUrl + "/student_id/7/class_id/3".
        String url = ApiUrls.studentNewsUrl
                + "/student_id/" + studentId
                + "/class_id/" + classId;
        JsonObjectRequest request = new JsonObjectRequest(0, url,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Teacher and student news are read by the same parseNewsList into
                        // ChapterItem lists.
                        dataHandler.parseNewsList(json,
                                    messages, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /**
     * @param newsId
     * @param teacherId
     * @param callback
     */
    public synchronized void updateTeacherNewsRead(int newsId, int teacherId, final NetCallback callback) {

        // Passing -1 for the student makes updateNewsRead leave out student_id, so only the
        // teacher is sent.
        updateNewsRead(newsId, teacherId, -1, callback);
    }

    /**
     * @param newsId
     * @param studentId
     * @param callback
     */
    public synchronized void updateStudentNewsRead(int newsId, int studentId, final NetCallback callback) {

        // Passing -1 for the teacher makes updateNewsRead leave out teacher_id, so only the
        // student is sent.
        updateNewsRead(newsId, -1, studentId, callback);
    }

    /*
     * teacherId and studentId are only sent when they are not -1
     */
    private synchronized void updateNewsRead(int newsId, int teacherId, int studentId, final NetCallback callback) {
        String url = ApiUrls.updateNewsStatusUrl + "/news_id/" + newsId;
        // For example, news 3 with teacher 9 and student -1 gives "/news_id/3/teacher_id/9". If
        // both are -1, the URL ends after the news id.
        if(teacherId != -1){
            url =url + "/teacher_id/" + teacherId;
        }
        if(studentId != -1){
            url =url + "/student_id/" + studentId;
        }
        JsonObjectRequest request = new JsonObjectRequest(0, url, null, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                dataHandler.parseMessageResponse(json, new ResultHandler(callback));
            }
        }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }


    /**获取作业详情
     *
     * @param homeworkId 作业的id
     * @param studentId  学生的id
     * @param classId 班级的id
     * @param homework
     * @param groups
     * @param records
     * @param compositions
     * @param callback
     */
    public synchronized void fetchHomeworkDetail(int homeworkId, int studentId, int classId, final LessonDetail2 homework, final TagGroup groups,
                                             final List<Record> records,
                                             final List<CompositionInfo> compositions,
                                             final NetCallback callback) {

        // The path order is student, class, homework. For example,
        // "/student_id/7/class_id/3/homework_id/20".
        String urlStr = "/student_id/" + studentId + "/class_id/" + classId + "/homework_id/" + homeworkId;
        String url = ApiUrls.homeworkInfoUrl + urlStr;
        JsonObjectRequest request = new JsonObjectRequest(0, url, null, new Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject json)
            {
                // One reply fills four containers: the homework object, the tag group, the
                // recordings list and the compositions list.
                dataHandler.parseHomeworkDetail(json, homework, groups, records, compositions,
                        new ResultHandler(callback));
            }
        }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /**得到小红点数字
     * @param userId
     * @param role
     * @param date
     * @param ranking
     * @param callback
     */
    public synchronized void fetchNewMessageCount(final int userId, final int role, final String date,
                                            final Ranking ranking, final NetCallback callback) {

        // The map holds Objects, so user_id and identity go out as JSON numbers, unlike the string
        // maps used in postComment and updateLike.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("identity", role);
        params.put("timestamp", date);

        final JSONObject object = new JSONObject(params);
        final String url = ApiUrls.newsUrl;
        JsonObjectRequest request = new JsonObjectRequest(1, url, object,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The full response is logged before it is parsed.
                        Logger.log(tag, json.toString());
                        // The unread counts are parsed into the caller's Ranking object.
                        dataHandler.parseNewMessage(json, ranking, new ResultHandler(callback));
                    }
                }, new ErrorListener(callback));

        NetConstants.RequestPool.add(request, requestTag);
    }

    /**取出个人消息列表
     * @param userId
     * @param role
     * @param offset
     * @param limit
     * @param date
     * @param packageData
     * @param callback
     */
	public synchronized void fetchClassMoments(int userId, int role, int offset, int limit, String date,
                                          final PackageData packageData, final NetCallback callback) {
		// The body carries paging as numbers. For example, offset 0 with limit 10 asks for the
		// first ten items.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", userId);
		params.put("identity", role);
        params.put("offset", offset);
        params.put("limit", limit);
        // A null date leaves timestamp out of the body. A non-null date is sent as text.
        if (date != null) {
            params.put("timestamp", date);
        }
		final JSONObject object = new JSONObject(params);
		final String url = ApiUrls.informationsUrl;
		JsonObjectRequest request = new JsonObjectRequest(1,
				url, object, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				Logger.log(tag, json.toString());
				// role is sent as identity in the body and also handed to parseInformations with
				// the reply.
				dataHandler.parseInformations(json, packageData, role,
						new ResultHandler(callback));
			}
		}, new ErrorListener(callback));
		NetConstants.RequestPool.add(request, requestTag);
	}


    public  synchronized void fetchCollectedMoments(int userId, int role, int offset, int limit, String date,
                                    final PackageData packageData, final NetCallback callback) {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("identity", role);
        params.put("offset", offset);
        params.put("limit", limit);
        if (date != null) {
            params.put("timestamp", date);
        }
        final JSONObject object = new JSONObject(params);
        // Same body as fetchClassMoments, but it posts to the collect list URL.
        final String url = ApiUrls.collectListUrl;
        // This is a POST to collectListUrl. The reply is read by the same parseInformations into
        // packageData.
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                Logger.log(tag, json.toString());
                dataHandler.parseInformations(json, packageData, role,
                        new ResultHandler(callback));
            }
        }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /**取出社区消息列表
     * @param momentId
     * @param userId
     * @param role
     * @param packageData
     * @param callback
     */
    public synchronized void fetchMoment(int momentId, int userId, int role,
                                          final PackageData packageData, final NetCallback callback) {
        final Map<String, Object> params = new HashMap<String, Object>();
        // role is also what the parser receives as the role.
        params.put("community_id", momentId);
        params.put("user_id", userId);
        params.put("identity", role);
        final JSONObject object = new JSONObject(params);
        final String url = ApiUrls.informationsUrl;
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                Logger.log(tag, json.toString());
                dataHandler.parseInformations(json, packageData, role,
                        new ResultHandler(callback));
            }
        }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /**
     * 上拉发消息列表
     * @param type
     * @param userId
     * @param role
     * @param releaseId
     * @param releaseIdentity
     * @param packageData
     * @param callback
     */
    public synchronized void fetchAlbumMoments(String type, int userId, int role, int releaseId,
                                                  int releaseIdentity, int offset, int limit, String date,
                                                  final PackageData packageData,
                                                  final NetCallback callback) {
        final Map<String, Object> params = new HashMap<String, Object>();
        // This sends the most keys of the informationsUrl calls. Adding type, release_id and
        // release_identity narrows the list to one publisher.
        params.put("type", type);
        params.put("user_id", userId);
        params.put("identity", role);
        params.put("release_id", releaseId);
        params.put("release_identity", releaseIdentity);
        params.put("offset", offset);
        params.put("limit", limit);
        // The timestamp is put even when date is null, unlike fetchClassMoments and fetchCollectedMoments.
        params.put("timestamp", date);
        final JSONObject object = new JSONObject(params);
        final String url = ApiUrls.informationsUrl;
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, object, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                Logger.log(tag, json.toString());
                // The reply is read the same way as in the other informationsUrl calls, into
                // packageData with the caller's role.
                dataHandler.parseInformations(json, packageData, role,
                        new ResultHandler(callback));
            }
        }, new ErrorListener(callback));
        NetConstants.RequestPool.add(request, requestTag);
    }

    /**
     * @param infoId
     * @param userId
     * @param role
     * @param remove
     * @param callback
     */
    public synchronized void updateMomentCollected(int infoId, int userId, int role, int remove,
                                            final NetCallback callback) {
        final Map<String, Object> params = new HashMap<String, Object>();
        // All are sent as JSON numbers.
        params.put("info_id", infoId);
        params.put("user_id", userId);
        params.put("identity", role);
        // remove is sent exactly as given, unlike updateLike, which sends it only when it equals
        // 1.
        params.put("remove", remove);

        final JSONObject object = new JSONObject(params);
        String url = ApiUrls.collectUrl;
        JsonObjectRequest request = new JsonObjectRequest(1, url,
                object, new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                // parseNoticeResponse reads both the collect reply and the delete reply.
                dataHandler.parseNoticeResponse(json, new ResultHandler(callback));

            }
        }, new ErrorListener(callback));

        NetConstants.RequestPool.add(request, requestTag);
    }

    /**
     * @param infoId
     * @param userId
     * @param role 1 sends "_t", anything else "_s"
     * @param callback
     */
    public synchronized void deleteMoment(int infoId, int userId, int role, final NetCallback callback) {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("info_id", infoId);
        // The userId argument is sent as user_id, and the identity key carries the suffix chosen
        // from role.
        params.put("user_id", userId);
        // identity is a string suffix here, while the other moment calls send a number. For
        // example, role 1 sends "_t", and role 2 or 0 sends "_s".
        params.put("identity", role == 1 ? "_t" : "_s");

        final JSONObject object = new JSONObject(params);
        String url = ApiUrls.delInformationUrl;
        // This is an explicit POST to delInformationUrl.
        JsonObjectRequest request = new JsonObjectRequest(1, url,
                object, new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                dataHandler.parseNoticeResponse(json, new ResultHandler(callback));

            }
        }, new ErrorListener(callback));

        NetConstants.RequestPool.add(request, requestTag);
    }

}
