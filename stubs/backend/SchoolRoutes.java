package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The school module's routes (xuetang: classes, students, homework, messages, class circle,
 * compositions, recordings, uploads). State is kept in memory, starting from school.json (cities,
 * schools, a teacher, the lesson catalogue). Most routes answer the school convention: "statuscode"
 * 0 on success, else a code and "error"; the routes the app calls through RequestSender answer the
 * store's convention (200). Values the app URL-decodes (names, composition texts) are sent
 * URL-encoded; moment texts stay as the app encoded them (Base64).
 */
class SchoolRoutes {

    private static final int PAGE_SIZE = 15;

    private final BackendServer server;
    private final JsonObject data;
    private final String baseUrl = System.getProperty("neuchild.baseUrl", "http://localhost:18090");

    private final Map<Integer, Teacher> teachers = new LinkedHashMap<>();
    private final Map<Integer, Student> students = new LinkedHashMap<>();
    private final Map<Integer, SchoolClass> classes = new LinkedHashMap<>();
    private final Map<Integer, Homework> homeworks = new LinkedHashMap<>();
    private final Map<Integer, HandIn> handIns = new LinkedHashMap<>();
    private final Map<Integer, News> news = new LinkedHashMap<>();
    private final Map<Integer, Composition> compositions = new LinkedHashMap<>();
    private final Map<Integer, Tape> tapes = new LinkedHashMap<>();
    private final Map<Integer, Moment> moments = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;
    private long lastTime;

    SchoolRoutes(BackendServer server, File home) throws IOException {
        this.server = server;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(new File(home, "school.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("teachers")) {
            JsonObject t = e.getAsJsonObject();
            Teacher teacher = addTeacher(t.get("user_id").getAsInt(), t.get("name").getAsString(), t.get("sch_id").getAsInt());
            teacher.mobile = t.get("mobile").getAsString();
        }
    }

    void register() {
        // sign-up, classes and students
        route("nezhaschool/nzsLogin", this::login);
        route("nezhaschool/setUpStudent", this::setUpStudent);
        route("nezhaschool/setUpClass", this::setUpClass);
        route("nezhaschool/getClass", this::classList);
        route("nezhaschool/getSchoolClass", this::schoolClasses);
        route("nezhaschoolth/getClassInfoByCode", this::classByCode);
        route("nezhaschoolth/joinClassByClassCode", (p, b) -> rs(join(students.get(num(p, "student_id")), classOfCode(p.get("class_code")))));
        route("nezhaschool/joinClassByStudentId", (p, b) -> join(students.get(num(p, "student_id")), classes.get(num(p, "class_id"))));
        route("nezhaschool/leaveClass", this::leaveClass);
        route("nezhaschool/dismissClass", this::dismissClass);
        route("nezhaschool/modifyClassName", this::modifyClass);
        route("nezhaschoolth/getRegistStatus", this::registStatus);
        route("nezhaschoolth/changeRegistStatus", this::changeRegistStatus);
        route("nezhaschoolth/transferClass", this::transferClass);
        route("nezhaschool/getStudentsList", this::studentList);
        route("nezhaschool/getStudentsInfo", this::studentInfo);
        route("nezhaschool/modifyStudentInfo", this::modifyStudent);
        route("nezhaschoolth/updateStudentNo", this::updateStudentNo);
        route("nezhaschool/modifyTeacherInfo", this::modifyTeacher);
        route("nezhaschool/removeStudents", this::removeStudents);
        route("nezhaschool/setMonitor", this::setMonitor);
        route("nezhaschool/setMonitorTimestamp", this::setDutyTime);
        route("nezhaschool/getMonitorTimestamp", this::dutyTime);
        route("nezhaschoolth/uploadIco", this::uploadAvatar);
        route("nezhaschooliteration/getCity", this::cities);
        route("nezhaschooliteration/getSchoolNameByCity", this::schools);
        // homework and messages
        route("nezhaschool/homework", this::publishHomework);
        route("nezhaschool/checkHomework", this::homeworkPage);
        route("nezhaschool/submitHomeworkInfo", this::submitInfo);
        route("nezhaschool/delHomework", this::deleteHomework);
        route("nezhaschool/studentsHomeworkList", this::studentHomeworks);
        route("nezhaschool/homeworkInfo", this::homeworkInfo);
        route("nezhaschool/uploadWorks", this::handIn);
        route("nezhaschool/getTeacherNews", (p, b) -> newsList(num(p, "teacher_id"), -1));
        route("nezhaschool/getStudentNews", (p, b) -> newsList(-1, num(p, "student_id")));
        route("nezhaschool/updateNewsStatus", this::readNews);
        route("nezhaschool/getMessage", this::unreadCount);
        route("nezhaschooliteration/cancelUpload", this::cancelUpload);
        // compositions and recordings
        route("nezhaschool/uploadComposition", this::uploadComposition);
        route("nezhaschool/getComposition", this::compositionList);
        route("nezhaschool/compositionInfo", this::compositionInfo);
        route("nezhaschool/compositionDelete", (p, b) -> compositions.remove(num(p, "composition_id")) != null ? ok() : fail(1, "作文不存在"));
        route("nezhaschool/removeWorks", this::removeWorks);
        route("nezhaschool/getComment", this::comments);
        route("nezhaschooliteration/commentNew", this::comment);
        route("nezhaschooliteration/clickPraiseNew", this::praise);
        route("nezhaschool/uploadmp3", this::uploadTape);
        route("nezhaschool/audioList", this::tapeList);
        route("nezhaschool/audiosDelete", this::deleteTapes);
        route("nezhaschooliteration/canceluplodtapes", this::cancelTape);
        route("nezhaschool/getLessons", this::lessons);
        route("nezhaschool/getExpanead", this::recommendations);
        // class circle
        route("nezhaschooliteration/information", this::postMoment);
        route("nezhaschooliteration/getInformations", this::momentPage);
        route("nezhaschooliteration/getCollect", this::collectionPage);
        route("nezhaschooliteration/collect", this::collect);
        route("nezhaschooliteration/delInformation", this::deleteMoment);
        route("nezhaschooliteration/getNews", this::newMessageCount);
        route("nezhaschooliteration/getNewsList", this::newMessages);
        route("school/file", (p, b) -> {
            byte[] file = files.get(p.get("name"));
            if (file == null) {
                throw new IllegalArgumentException("no such file");
            }
            return file;
        });
    }

    /**
     * Registers a route whose handler sees the JSON body's fields among its parameters, one
     * request at a time.
     */
    private void route(String path, BackendServer.Route route) {
        server.route(path, (params, body) -> {
            synchronized (this) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                        if (!e.getValue().isJsonNull()) {
                            params.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
                return route.handle(params, body);
            }
        });
    }

    // ---- sign-up, classes, students

    private Object login(Map<String, String> p, byte[] b) {
        int userId = num(p, "user_id");
        JsonObject answer = ok();
        if ("t".equals(p.get("type"))) {
            Teacher t = teacherOfUser(userId);
            answer.addProperty("registrationstatus", t == null ? 0 : 1);
            if (t != null) {
                JsonObject info = new JsonObject();
                info.addProperty("course", "");
                info.addProperty("ico", t.ico);
                info.addProperty("identity", "t");
                info.addProperty("name", enc(t.name));
                info.addProperty("teacher_id", "" + t.id);
                // The school of a class the teacher keeps; none once the last one is given up, so
                // the app sends the teacher to pick a school for a new class.
                int schId = 0;
                for (SchoolClass c : classes.values()) {
                    schId = c.teacherId == t.id ? c.schId : schId;
                }
                info.addProperty("sch_id", "" + schId);
                info.addProperty("news", unread(t.id, -1));
                answer.addProperty("teacher_info", info.toString());
            }
            return answer;
        }
        List<Student> children = new ArrayList<>();
        for (Student s : students.values()) {
            if (s.userId == userId) {
                children.add(s);
            }
        }
        Student s = students.get(num(p, "student_id"));
        if (s == null || s.userId != userId) {
            s = children.isEmpty() ? null : children.get(0);
        }
        answer.addProperty("registrationstatus", s == null ? 0 : 1);
        if (s != null) {
            SchoolClass c = classes.get(s.classId);
            Student other = null;
            for (Student child : children) {
                if (child != s) {
                    other = child;
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("gender", "" + s.gender);
            info.addProperty("student_id", "" + s.id);
            info.addProperty("class_id", c == null ? -1 : c.id);
            info.addProperty("name", enc(s.name));
            info.addProperty("nickname", s.nickname);
            info.addProperty("ico", s.ico);
            info.addProperty("birthday", s.birthday);
            info.addProperty("add_time", s.added);
            info.addProperty("s_number", s.number);
            info.addProperty("s2_stuid", other == null ? "" : "" + other.id);
            info.addProperty("s2_name", other == null ? "" : other.name);
            info.addProperty("mark", "");
            info.addProperty("class", c == null ? "" : "" + c.number);
            info.addProperty("grade", c == null ? "" : "" + c.grade);
            info.addProperty("nz_beans", "0");
            info.addProperty("news", unread(-1, s.id));
            info.addProperty("module", String.join("|", data.getAsJsonObject("lessons").keySet()));
            answer.addProperty("student_info", info.toString());
        }
        return answer;
    }

    private Object setUpStudent(Map<String, String> p, byte[] b) {
        String name = p.get("name");
        if (num(p, "user_id") <= 0 || name == null || name.trim().isEmpty()) {
            return fail(1, "请填写孩子的姓名");
        }
        SchoolClass c = null;
        if (p.containsKey("class_id")) {
            c = classes.get(num(p, "class_id"));
            if (c == null || !c.open) {
                return fail(1, c == null ? "班级不存在" : "该班级已关闭注册");
            }
        }
        Student s = new Student();
        s.id = nextId++;
        s.userId = num(p, "user_id");
        s.name = name.trim();
        s.nickname = s.name;
        s.birthday = p.getOrDefault("birthday", "");
        s.added = now();
        s.classId = c == null ? -1 : c.id;
        students.put(s.id, s);
        JsonObject answer = ok();
        answer.addProperty("student_id", "" + s.id);
        return answer;
    }

    private Object setUpClass(Map<String, String> p, byte[] b) {
        int userId = num(p, "user_id");
        int grade = num(p, "grade");
        int number = num(p, "class");
        Teacher t;
        if (p.containsKey("teacher_id")) {
            t = teachers.get(num(p, "teacher_id"));
            if (t == null || t.userId != userId) {
                return fail(1, "老师信息不存在");
            }
        } else {
            t = teacherOfUser(userId);
            String name = p.get("name");
            if (t == null && (name == null || name.trim().isEmpty())) {
                return fail(1, "请填写姓名");
            }
            if (t == null) {
                t = addTeacher(userId, name.trim(), num(p, "sch_id"));
            }
        }
        if (school(num(p, "sch_id")) == null || grade < 1 || grade > 9 || number < 1 || number > 30) {
            return fail(1, "请选择学校、年级和班级");
        }
        SchoolClass c = new SchoolClass();
        c.id = nextId++;
        c.schId = num(p, "sch_id");
        c.grade = grade;
        c.number = number;
        c.teacherId = t.id;
        c.created = now().substring(0, 10);
        for (SchoolClass other : classes.values()) {
            if (other.schId == c.schId && other.grade == grade && other.number == number) {
                c.repeat++;
            }
        }
        do {
            c.code = String.valueOf(100000 + (c.id * 7919 + classes.size() * 104729) % 900000);
        } while (classOfCode(c.code) != null);
        classes.put(c.id, c);
        JsonObject result = new JsonObject();
        result.addProperty("class_code", c.code);
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    private Object classList(Map<String, String> p, byte[] b) {
        JsonArray list = new JsonArray();
        Student s = students.get(num(p, "student_id"));
        for (SchoolClass c : classes.values()) {
            if (p.containsKey("teacher_id") ? c.teacherId == num(p, "teacher_id") : s != null && s.classId == c.id) {
                JsonObject item = new JsonObject();
                item.addProperty("class_id", c.id);
                item.addProperty("sch_id", c.schId);
                item.addProperty("grade", c.grade);
                item.addProperty("sch_name", schoolName(c.schId));
                item.addProperty("class_code", c.code);
                item.addProperty("class", c.number);
                item.addProperty("repeat", c.repeat);
                item.addProperty("create_date", c.created);
                list.add(item);
            }
        }
        JsonObject answer = ok();
        answer.add("class", list);
        return answer;
    }

    private Object schoolClasses(Map<String, String> p, byte[] b) {
        JsonArray list = new JsonArray();
        for (SchoolClass c : classes.values()) {
            if (c.schId == num(p, "sch_id") && (!p.containsKey("grade") || c.grade == num(p, "grade"))) {
                JsonObject item = new JsonObject();
                item.addProperty("class_id", c.id);
                item.addProperty("class", c.number);
                item.addProperty("grade", c.grade);
                item.addProperty("repeat", c.repeat);
                item.addProperty("students_num", classStudents(c.id).size());
                item.addProperty("t_name", teachers.get(c.teacherId).name);
                list.add(item);
            }
        }
        JsonObject answer = ok();
        answer.add("class", list);
        return answer;
    }

    private Object classByCode(Map<String, String> p, byte[] b) {
        SchoolClass c = classOfCode(p.get("class_code"));
        if (c == null) {
            return fail(1, "班级不存在，请核对邀请码");
        }
        JsonObject info = new JsonObject();
        info.addProperty("c_class", "" + c.number);
        info.addProperty("class_id", "" + c.id);
        info.addProperty("c_grade", "" + c.grade);
        info.addProperty("sch_name", schoolName(c.schId));
        JsonObject answer = ok();
        answer.add("class_info", info);
        return answer;
    }

    /**
     * A student joins a class that takes new students; one class at a time.
     */
    private JsonObject join(Student s, SchoolClass c) {
        if (s == null || c == null) {
            return fail(1, s == null ? "学生不存在" : "班级不存在");
        }
        if (!c.open) {
            return fail(2, "该班级已关闭注册");
        }
        if (s.classId > 0 && s.classId != c.id && classes.containsKey(s.classId)) {
            return fail(3, "已加入其他班级");
        }
        s.classId = c.id;
        return ok();
    }

    private Object leaveClass(Map<String, String> p, byte[] b) {
        Student s = students.get(num(p, "student_id"));
        if (s == null || s.classId != num(p, "class_id")) {
            return fail(1, "不在该班级中");
        }
        s.classId = -1;
        s.monitor = false;
        return ok();
    }

    private Object dismissClass(Map<String, String> p, byte[] b) {
        SchoolClass c = classes.get(num(p, "class_id"));
        if (c == null || c.teacherId != num(p, "teacher_id")) {
            return fail(2, "只有班主任可以解散班级");
        }
        for (Student s : classStudents(c.id)) {
            s.classId = -1;
            s.monitor = false;
        }
        classes.remove(c.id);
        return ok();
    }

    private Object modifyClass(Map<String, String> p, byte[] b) {
        SchoolClass c = classes.get(num(p, "class_id"));
        if (c == null || c.teacherId != num(p, "teacher_id")) {
            return fail(2, "只有班主任可以修改班级");
        }
        if (num(p, "grade") < 1 || num(p, "grade") > 9 || num(p, "class") < 1) {
            return fail(1, "请选择年级和班级");
        }
        c.grade = num(p, "grade");
        c.number = num(p, "class");
        return ok();
    }

    private Object registStatus(Map<String, String> p, byte[] b) {
        SchoolClass c = classes.get(num(p, "class_id"));
        if (c == null) {
            return rs(fail(1, "班级不存在"));
        }
        JsonObject answer = rs(ok());
        answer.addProperty("sequence", c.open ? 0 : 1);
        return answer;
    }

    private Object changeRegistStatus(Map<String, String> p, byte[] b) {
        SchoolClass c = classes.get(num(p, "class_id"));
        if (c == null) {
            return rs(fail(1, "班级不存在"));
        }
        c.open = num(p, "status") == 0;
        return rs(ok());
    }

    private Object transferClass(Map<String, String> p, byte[] b) {
        SchoolClass c = classes.get(num(p, "class_id"));
        Teacher from = c == null ? null : teachers.get(c.teacherId);
        if (from == null || from.id != num(p, "user_id")) {
            return rs(fail(2, "只有班主任可以转让班级"));
        }
        for (Teacher to : teachers.values()) {
            if (p.get("mobile") != null && p.get("mobile").equals(to.mobile)) {
                if (to == from) {
                    return rs(fail(1, "不能转让给自己"));
                }
                c.teacherId = to.id;
                return rs(ok());
            }
        }
        return rs(fail(1, "该手机号还不是老师"));
    }

    private Object studentList(Map<String, String> p, byte[] b) {
        JsonArray list = new JsonArray();
        for (SchoolClass c : classes.values()) {
            if (p.containsKey("teacher_id") ? c.teacherId == num(p, "teacher_id") : c.id == num(p, "class_id")) {
                Teacher t = teachers.get(c.teacherId);
                JsonObject teacher = new JsonObject();
                teacher.addProperty("t_name", enc(t.name));
                teacher.addProperty("teacher_id", "" + t.id);
                teacher.addProperty("t_ico", t.ico);
                teacher.addProperty("sch_name", schoolName(c.schId));
                JsonObject item = new JsonObject();
                item.addProperty("teacher", teacher.toString());
                item.addProperty("c_class", "" + c.number);
                item.addProperty("class_id", "" + c.id);
                item.addProperty("c_grade", "" + c.grade);
                JsonArray roster = new JsonArray();
                for (Student s : classStudents(c.id)) {
                    JsonObject e = new JsonObject();
                    e.addProperty("student_id", "" + s.id);
                    e.addProperty("s_name", enc(s.name));
                    e.addProperty("s_ico", s.ico);
                    e.addProperty("s_number", s.number);
                    e.addProperty("s_nickname", s.nickname);
                    e.addProperty("class_id", "" + c.id);
                    e.addProperty("c_class", "" + c.number);
                    e.addProperty("c_grade", "" + c.grade);
                    e.addProperty("s_user_id", "" + s.userId);
                    e.addProperty("s_gender", "" + s.gender);
                    e.addProperty("s_add_time", s.added);
                    e.addProperty("s_birthday", s.birthday);
                    e.addProperty("is_monitor", s.monitor ? "1" : "0");
                    roster.add(e);
                }
                item.add("student", roster);
                list.add(item);
            }
        }
        if (list.size() == 0 && !p.containsKey("teacher_id")) {
            return fail(1, "班级不存在");
        }
        JsonObject answer = ok();
        answer.add("student_list", list);
        return answer;
    }

    private Object studentInfo(Map<String, String> p, byte[] b) {
        Student s = students.get(num(p, "student_id"));
        if (s == null) {
            return fail(1, "学生不存在");
        }
        SchoolClass c = classes.get(s.classId);
        JsonObject info = new JsonObject();
        info.addProperty("s_name", enc(s.name));
        info.addProperty("class_id", "" + (c == null ? -1 : c.id));
        int age = 0;
        if (s.birthday.matches("\\d{4}-.*")) {
            age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(s.birthday.substring(0, 4));
        }
        info.addProperty("age", "" + age);
        info.addProperty("s_nickname", s.nickname);
        info.addProperty("c_grade", c == null ? "" : "" + c.grade);
        info.addProperty("c_class", c == null ? "" : "" + c.number);
        info.addProperty("s_ico", s.ico);
        info.addProperty("s_birthday", s.birthday);
        info.addProperty("student_id", "" + s.id);
        JsonObject answer = ok();
        answer.add("student_info", info);
        return answer;
    }

    private Object modifyStudent(Map<String, String> p, byte[] b) {
        Student s = students.get(num(p, "student_id"));
        if (s == null) {
            return fail(1, "学生不存在");
        }
        if (p.containsKey("name")) {
            s.name = p.get("name");
        } else if (p.containsKey("birthday")) {
            s.birthday = p.get("birthday");
        } else if (num(p, "gender") == 1 || num(p, "gender") == 2) {
            s.gender = num(p, "gender");
        } else {
            return fail(1, "没有要修改的信息");
        }
        return ok();
    }

    private Object updateStudentNo(Map<String, String> p, byte[] b) {
        Student s = students.get(num(p, "student_id"));
        if (s == null) {
            return rs(fail(1, "学生不存在"));
        }
        for (Student other : classStudents(s.classId)) {
            if (other != s && other.number.equals(p.get("student_no"))) {
                return rs(fail(2, "该学号已被使用"));
            }
        }
        s.number = p.getOrDefault("student_no", "");
        return rs(ok());
    }

    private Object modifyTeacher(Map<String, String> p, byte[] b) {
        Teacher t = teachers.get(num(p, "teacher_id"));
        if (t == null || p.get("name") == null || p.get("name").trim().isEmpty()) {
            return fail(1, t == null ? "老师不存在" : "请填写姓名");
        }
        t.name = p.get("name").trim();
        return ok();
    }

    private Object removeStudents(Map<String, String> p, byte[] b) {
        int removed = 0;
        for (int id : ids(p.get("student_id"))) {
            Student s = students.get(id);
            if (s != null && s.classId == num(p, "class_id")) {
                s.classId = -1;
                s.monitor = false;
                removed++;
                addNews(-1, s.id, num(p, "class_id"), 0, "你已被移出班级", "老师已将你移出班级，输入新的班级码可加入其他班级。", 3);
            }
        }
        return removed > 0 ? ok() : fail(1, "学生不在该班级中");
    }

    private Object setMonitor(Map<String, String> p, byte[] b) {
        SchoolClass c = classes.get(num(p, "class_id"));
        Student s = students.get(num(p, "student_id"));
        if (c == null || s == null || s.classId != c.id) {
            return fail(1, "学生不在该班级中");
        }
        if (p.containsKey("teacher_id") && c.teacherId != num(p, "teacher_id")) {
            return fail(2, "只有班主任可以设置值日班长");
        }
        for (Student other : classStudents(c.id)) {
            other.monitor = other == s;
        }
        return ok();
    }

    /**
     * end_time 7 puts the duty monitor on until the next 07:00, 11 until the next 23:00, 0 off.
     */
    private Object setDutyTime(Map<String, String> p, byte[] b) {
        SchoolClass c = classes.get(num(p, "class_id"));
        int end = num(p, "end_time");
        if (c == null || (end != 0 && end != 7 && end != 11)) {
            return fail(1, c == null ? "班级不存在" : "时间不正确");
        }
        if (end == 0) {
            c.dutyEnd = 0;
        } else {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, end == 7 ? 7 : 23);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            if (time.getTimeInMillis() <= System.currentTimeMillis()) {
                time.add(Calendar.DAY_OF_MONTH, 1);
            }
            c.dutyEnd = time.getTimeInMillis();
        }
        return ok();
    }

    private Object dutyTime(Map<String, String> p, byte[] b) {
        SchoolClass c = classes.get(num(p, "class_id"));
        if (c == null) {
            return fail(1, "班级不存在");
        }
        JsonObject answer = ok();
        answer.addProperty("timestamp", c.dutyEnd > System.currentTimeMillis() ? format(c.dutyEnd) : "");
        return answer;
    }

    private Object uploadAvatar(Map<String, String> p, byte[] b) {
        String url = p.containsKey("file") ? store(p.get("file"), p.get("suffix")) : "";
        if (num(p, "identity") == 1 && teachers.containsKey(num(p, "user_id"))) {
            teachers.get(num(p, "user_id")).ico = url;
        } else if (num(p, "identity") == 2 && students.containsKey(num(p, "user_id"))) {
            students.get(num(p, "user_id")).ico = url;
        } else {
            return fail(1, "用户不存在");
        }
        JsonObject answer = ok();
        answer.addProperty("ico", url);
        return answer;
    }

    private Object cities(Map<String, String> p, byte[] b) {
        JsonObject answer = ok();
        answer.add("cities", data.getAsJsonArray("cities").deepCopy());
        return answer;
    }

    /**
     * The schools of a city (area id or name), filtered by the search key, "limit" of them from
     * "offset" on.
     */
    private Object schools(Map<String, String> p, byte[] b) {
        String city = p.getOrDefault("city", "");
        String areaId = city;
        for (JsonElement e : data.getAsJsonArray("cities")) {
            if (city.equals(e.getAsJsonObject().get("area_name").getAsString())) {
                areaId = e.getAsJsonObject().get("area_id").getAsString();
            }
        }
        JsonArray list = new JsonArray();
        int skip = num(p, "offset");
        int limit = p.containsKey("limit") ? num(p, "limit") : Integer.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("schools")) {
            JsonObject school = e.getAsJsonObject();
            String name = school.get("sch_name").getAsString();
            if (areaId.equals(school.get("city").getAsString()) && name.contains(p.getOrDefault("search_key", ""))
                    && skip-- <= 0 && list.size() < limit) {
                JsonObject item = new JsonObject();
                item.addProperty("sch_id", school.get("sch_id").getAsString());
                item.addProperty("sch_name", name);
                list.add(item);
            }
        }
        JsonObject answer = ok();
        answer.add("school", list);
        return answer;
    }

    // ---- homework and messages

    /**
     * The first request of an upload publishes the homework to the given classes (all of the
     * teacher's when none are given) and tells their students; each later request adds a picture.
     */
    private Object publishHomework(Map<String, String> p, byte[] b) {
        Homework h = homeworks.get(num(p, "homework_id"));
        if (p.containsKey("homework_id") && h == null) {
            return fail(1, "作业不存在");
        }
        if (h == null) {
            List<Integer> classIds = new ArrayList<>();
            for (SchoolClass c : classes.values()) {
                if (p.containsKey("class_id") ? ids(p.get("class_id")).contains(c.id) : c.teacherId == num(p, "teacher_id")) {
                    classIds.add(c.id);
                }
            }
            if (classIds.isEmpty() || p.get("title") == null || p.get("title").trim().isEmpty()) {
                return fail(1, classIds.isEmpty() ? "请先选择班级" : "请填写作业标题");
            }
            h = new Homework();
            h.id = nextId++;
            h.teacherId = num(p, "teacher_id");
            h.classIds = classIds;
            h.title = p.get("title");
            h.text = p.getOrDefault("text", "");
            h.online = num(p, "online_submission");
            h.created = now();
            homeworks.put(h.id, h);
            for (int classId : classIds) {
                for (Student s : classStudents(classId)) {
                    // online_submission 0 (需要提交) asks for a hand-in; otherwise it is read only.
                    addNews(-1, s.id, classId, h.id, h.title, h.text, h.online == 0 ? 1 : 2);
                }
            }
        }
        if (p.containsKey("file")) {
            h.pics.add(store(p.get("file"), p.get("suffix")));
        }
        JsonObject answer = ok();
        answer.addProperty("homework_id", "" + h.id);
        return answer;
    }

    private Object homeworkPage(Map<String, String> p, byte[] b) {
        List<Homework> mine = new ArrayList<>();
        for (Homework h : homeworks.values()) {
            if (h.teacherId == num(p, "teacher_id")) {
                mine.add(0, h);
            }
        }
        JsonArray list = new JsonArray();
        int from = (Math.max(num(p, "page"), 1) - 1) * PAGE_SIZE;
        for (Homework h : mine.subList(Math.min(from, mine.size()), Math.min(from + PAGE_SIZE, mine.size()))) {
            JsonObject item = new JsonObject();
            item.addProperty("homework_id_str", "" + h.id);
            JsonArray cells = new JsonArray();
            List<String> classIds = new ArrayList<>();
            for (SchoolClass c : homeworkClasses(h)) {
                classIds.add("" + c.id);
                JsonObject cell = new JsonObject();
                cell.addProperty("class_id", "" + c.id);
                cell.addProperty("c_grade", "" + c.grade);
                cell.addProperty("c_class", "" + c.number);
                cell.addProperty("c_repeat", "" + c.repeat);
                int finished = 0;
                List<Student> roster = classStudents(c.id);
                for (Student s : roster) {
                    finished += handInOf(h.id, s.id) != null ? 1 : 0;
                }
                cell.addProperty("total", "" + roster.size());
                cell.addProperty("finish_total", "" + finished);
                cells.add(cell);
            }
            item.addProperty("class_id_arr", String.join("|", classIds));
            item.addProperty("h_title", h.title);
            item.addProperty("h_text", h.text);
            item.add("class_arr", cells);
            list.add(item);
        }
        JsonObject answer = ok();
        answer.add("progress", list);
        return answer;
    }

    private Object submitInfo(Map<String, String> p, byte[] b) {
        JsonArray list = new JsonArray();
        for (int id : ids(p.get("homework_id_str"))) {
            Homework h = homeworks.get(id);
            if (h == null) {
                return fail(1, "作业不存在");
            }
            for (SchoolClass c : homeworkClasses(h)) {
                JsonObject item = homeworkJson(h);
                item.addProperty("class_id", "" + c.id);
                item.addProperty("c_grade", "" + c.grade);
                item.addProperty("c_class", "" + c.number);
                item.addProperty("c_repeat", "" + c.repeat);
                JsonArray done = new JsonArray();
                JsonArray undone = new JsonArray();
                for (Student s : classStudents(c.id)) {
                    JsonObject brief = new JsonObject();
                    brief.addProperty("student_id", "" + s.id);
                    brief.addProperty("s_name", enc(s.name));
                    brief.addProperty("s_nickname", s.nickname);
                    (handInOf(h.id, s.id) != null ? done : undone).add(brief);
                }
                item.add("submit", done);
                item.add("unsubmit", undone);
                list.add(item);
            }
        }
        JsonObject answer = ok();
        answer.add("submit_info", list);
        return answer;
    }

    private Object deleteHomework(Map<String, String> p, byte[] b) {
        if (homeworks.remove(num(p, "homework_id")) == null) {
            return rs(fail(1, "作业不存在"));
        }
        handIns.values().removeIf(h -> h.homeworkId == num(p, "homework_id"));
        news.values().removeIf(n -> n.homeworkId == num(p, "homework_id"));
        return rs(ok());
    }

    private Object studentHomeworks(Map<String, String> p, byte[] b) {
        JsonArray list = new JsonArray();
        for (Homework h : homeworks.values()) {
            if (h.classIds.contains(num(p, "class_id"))) {
                HandIn done = handInOf(h.id, num(p, "student_id"));
                JsonObject item = new JsonObject();
                item.addProperty("create_time", h.created);
                item.addProperty("finished_homework_id", done == null ? 0 : done.id);
                item.addProperty("homework_id", h.id);
                item.addProperty("text", h.text);
                item.addProperty("title", h.title);
                list.add(item);
            }
        }
        JsonObject answer = ok();
        answer.add("news", newestFirst(list));
        return answer;
    }

    private Object homeworkInfo(Map<String, String> p, byte[] b) {
        Homework h = homeworks.get(num(p, "homework_id"));
        if (h == null || !h.classIds.contains(num(p, "class_id"))) {
            return fail(1, "作业不存在");
        }
        JsonObject info = new JsonObject();
        info.add("homework", homeworkJson(h));
        HandIn done = handInOf(h.id, num(p, "student_id"));
        JsonArray tapeList = new JsonArray();
        JsonArray compositionList = new JsonArray();
        if (done != null) {
            JsonObject submit = new JsonObject();
            submit.addProperty("text", done.text);
            submit.add("pic", urls(done.pics));
            info.add("submit_homework", submit);
            for (int id : done.tapeIds) {
                if (tapes.containsKey(id)) {
                    tapeList.add(tapeJson(tapes.get(id)));
                }
            }
            for (int id : done.compositionIds) {
                Composition c = compositions.get(id);
                if (c != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", "" + c.id);
                    item.addProperty("text", c.text);
                    item.addProperty("title", c.title);
                    item.addProperty("type", c.type);
                    item.add("pic", urls(c.pics));
                    compositionList.add(item);
                }
            }
        }
        info.add("submit_tapes", tapeList);
        info.add("submit_composition", compositionList);
        JsonObject answer = ok();
        answer.add("homework_info", info);
        return answer;
    }

    /**
     * The first request of a hand-in replaces the student's earlier one and tells the teacher;
     * each later request adds a picture.
     */
    private Object handIn(Map<String, String> p, byte[] b) {
        HandIn done = handIns.get(num(p, "finished_id"));
        if (p.containsKey("finished_id") && done == null) {
            return fail(1, "作业提交不存在");
        }
        if (done == null) {
            Homework h = homeworks.get(num(p, "homework_id"));
            Student s = students.get(num(p, "student_id"));
            if (h == null || s == null || !h.classIds.contains(s.classId)) {
                return fail(1, h == null ? "作业不存在" : "不是该班级的学生");
            }
            HandIn earlier = handInOf(h.id, s.id);
            if (earlier != null) {
                handIns.remove(earlier.id);
            }
            done = new HandIn();
            done.id = nextId++;
            done.homeworkId = h.id;
            done.studentId = s.id;
            done.text = p.getOrDefault("text", "");
            done.compositionIds = ids(p.get("composition_id"));
            done.tapeIds = ids(p.get("tapes_id"));
            handIns.put(done.id, done);
            addNews(h.teacherId, -1, s.classId, h.id, h.title, s.name + "提交了作业", 2);
        }
        if (p.containsKey("file")) {
            done.pics.add(store(p.get("file"), p.get("suffix")));
        }
        JsonObject answer = ok();
        answer.addProperty("finished_id", "" + done.id);
        return answer;
    }

    private Object newsList(int teacherId, int studentId) {
        JsonArray list = new JsonArray();
        for (News n : news.values()) {
            if (teacherId != -1 ? n.teacherId == teacherId : n.studentId == studentId) {
                JsonObject item = new JsonObject();
                item.addProperty("id", "" + n.id);
                item.addProperty("teacher_id", "" + (teacherId != -1 ? teacherId
                        : homeworks.containsKey(n.homeworkId) ? homeworks.get(n.homeworkId).teacherId : -1));
                item.addProperty("homework_id", "" + n.homeworkId);
                item.addProperty("title", n.title);
                item.addProperty("content", n.content);
                item.addProperty("type", "" + n.type);
                item.addProperty("add_time", n.time);
                item.addProperty("is_read", n.read ? "1" : "0");
                item.addProperty("has_finished", handInOf(n.homeworkId, studentId) != null ? "1" : "0");
                list.add(item);
            }
        }
        JsonObject answer = ok();
        answer.add("news", newestFirst(list));
        return answer;
    }

    private Object readNews(Map<String, String> p, byte[] b) {
        News n = news.get(num(p, "news_id"));
        if (n == null || (p.containsKey("teacher_id") ? n.teacherId != num(p, "teacher_id") : n.studentId != num(p, "student_id"))) {
            return fail(1, "消息不存在");
        }
        n.read = true;
        return ok();
    }

    private Object unreadCount(Map<String, String> p, byte[] b) {
        JsonObject answer = ok();
        answer.addProperty("number", "" + unread(-1, num(p, "student_id")));
        return answer;
    }

    /**
     * Takes back an upload that was cancelled: the JSON names the kind of id.
     */
    private Object cancelUpload(Map<String, String> p, byte[] b) {
        homeworks.remove(num(p, "homework_id"));
        handIns.remove(num(p, "finished_id"));
        compositions.remove(num(p, "composition_id"));
        moments.remove(num(p, "info_id"));
        return ok();
    }

    // ---- compositions and recordings

    private Object uploadComposition(Map<String, String> p, byte[] b) {
        Composition c = compositions.get(num(p, "composition_id"));
        if (p.containsKey("composition_id") && c == null) {
            return fail(1, "作文不存在");
        }
        if (c == null) {
            if (!students.containsKey(num(p, "student_id")) || p.get("title") == null) {
                return fail(1, "请填写作文题目");
            }
            c = new Composition();
            c.id = nextId++;
            c.studentId = num(p, "student_id");
            c.title = p.get("title");
            c.text = p.getOrDefault("text", "");
            c.type = p.getOrDefault("type", "_word");
            c.created = now();
            compositions.put(c.id, c);
        }
        if (p.containsKey("file")) {
            c.pics.add(store(p.get("file"), p.get("suffix")));
        }
        JsonObject answer = ok();
        answer.addProperty("composition_id", "" + c.id);
        return answer;
    }

    private Object compositionList(Map<String, String> p, byte[] b) {
        JsonArray list = new JsonArray();
        for (Composition c : compositions.values()) {
            if (c.studentId == num(p, "student_id")) {
                JsonObject item = new JsonObject();
                item.addProperty("title", c.title);
                item.addProperty("text", enc(c.text));
                item.addProperty("score", c.score);
                item.addProperty("create_time", c.created);
                item.addProperty("type", c.type);
                item.addProperty("praise_num", c.praises.size());
                item.addProperty("id", c.id);
                JsonArray pictures = new JsonArray();
                c.pics.forEach(pictures::add);
                item.add("picture_url", pictures);
                list.add(item);
            }
        }
        JsonObject answer = ok();
        answer.add("compositions", newestFirst(list));
        return answer;
    }

    private Object compositionInfo(Map<String, String> p, byte[] b) {
        Composition c = compositions.get(num(p, "composition_id"));
        if (c == null) {
            return fail(1, "作文不存在");
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", c.id);
        info.addProperty("praise_num", c.praises.size());
        info.add("picture_url", urls(c.pics));
        info.addProperty("praise_statue", c.praises.containsKey(num(p, "identity") + ":" + num(p, "userid")) ? 1 : 0);
        info.addProperty("score", c.score);
        info.addProperty("text", enc(c.text));
        info.addProperty("title", enc(c.title));
        JsonObject answer = ok();
        answer.add("compositionInfo", info);
        return answer;
    }

    private Object removeWorks(Map<String, String> p, byte[] b) {
        int id = num(p, "target_id");
        int student = num(p, "student_id");
        if (compositions.containsKey(id) && compositions.get(id).studentId == student && !"r".equals(p.get("type"))) {
            compositions.remove(id);
        } else if (tapes.containsKey(id) && tapes.get(id).studentId == student) {
            tapes.remove(id);
        } else {
            return fail(1, "作品不存在");
        }
        return ok();
    }

    private Object comments(Map<String, String> p, byte[] b) {
        List<Comment> list = commentsOf(p.get("type"), num(p, "target_id"));
        if (list == null) {
            return fail(1, "内容不存在");
        }
        JsonArray items = new JsonArray();
        for (Comment c : list) {
            JsonObject item = new JsonObject();
            item.addProperty("ico", avatar(c.identity, c.userId));
            item.addProperty("name", nick(c.identity, c.userId));
            item.addProperty("gender", gender(c.identity, c.userId));
            item.addProperty("id", c.id);
            item.addProperty("identity", c.identity);
            item.addProperty("content", c.content);
            item.addProperty("observer_user_id", c.userId);
            items.add(item);
        }
        JsonObject answer = ok();
        answer.add("comments", items);
        return answer;
    }

    /**
     * Adds a comment to a composition ("c") or moment ("r"), or with "remove" takes the user's own
     * comment back.
     */
    private Object comment(Map<String, String> p, byte[] b) {
        List<Comment> list = commentsOf(p.get("type"), num(p, "target_id"));
        if (list == null) {
            return fail(1, "内容不存在");
        }
        int identity = num(p, "identity");
        int userId = num(p, "observer_user_id");
        if ("1".equals(p.get("remove"))) {
            boolean removed = list.removeIf(c -> c.id == num(p, "comment_id") && c.userId == userId && c.identity == identity);
            return removed ? ok() : fail(2, "只能删除自己的评论");
        }
        if (p.get("content") == null || p.get("content").isEmpty()) {
            return fail(1, "评论内容不能为空");
        }
        Comment c = new Comment();
        c.id = nextId++;
        c.userId = userId;
        c.identity = identity;
        c.content = p.get("content");
        c.millis = tick();
        list.add(c);
        return ok();
    }

    private Object praise(Map<String, String> p, byte[] b) {
        String key = num(p, "identity") + ":" + num(p, "user_id");
        Map<String, Long> praises = "r".equals(p.get("type"))
                ? (moments.containsKey(num(p, "target_id")) ? moments.get(num(p, "target_id")).praises : null)
                : (compositions.containsKey(num(p, "target_id")) ? compositions.get(num(p, "target_id")).praises : null);
        if (praises == null) {
            return fail(1, "内容不存在");
        }
        if ("1".equals(p.get("remove"))) {
            praises.remove(key);
        } else if (!praises.containsKey(key)) {
            praises.put(key, tick());
        }
        return ok();
    }

    /**
     * A student's recording of a lesson; a new one replaces the earlier recording of that lesson.
     */
    private Object uploadTape(Map<String, String> p, byte[] b) {
        int student = num(p, "student_id");
        if (!students.containsKey(student) || !p.containsKey("file")) {
            return fail(1, "上传失败");
        }
        tapes.values().removeIf(t -> t.studentId == student && t.lessonId == num(p, "lessons_id"));
        Tape t = new Tape();
        t.id = nextId++;
        t.studentId = student;
        t.lessonId = num(p, "lessons_id");
        t.url = store(p.get("file"), p.get("suffix"));
        t.time = now();
        for (Map.Entry<String, JsonElement> category : data.getAsJsonObject("lessons").entrySet()) {
            for (JsonElement unit : category.getValue().getAsJsonArray()) {
                for (JsonElement lesson : unit.getAsJsonObject().getAsJsonArray("lessons")) {
                    if (lesson.getAsJsonObject().get("id").getAsInt() == t.lessonId) {
                        t.unit = unit.getAsJsonObject().get("unit").getAsInt();
                        t.lesson = lesson.getAsJsonObject().get("lesson").getAsInt();
                    }
                }
            }
        }
        tapes.put(t.id, t);
        return ok();
    }

    private Object tapeList(Map<String, String> p, byte[] b) {
        JsonArray list = new JsonArray();
        for (Tape t : tapes.values()) {
            if (t.studentId == num(p, "student_id") && (!p.containsKey("lessons_id") || t.lessonId == num(p, "lessons_id"))) {
                list.add(tapeJson(t));
            }
        }
        JsonObject answer = ok();
        answer.add("tapes", newestFirst(list));
        return answer;
    }

    private Object deleteTapes(Map<String, String> p, byte[] b) {
        boolean removed = false;
        for (int id : ids(p.get("tapes_id"))) {
            removed |= tapes.remove(id) != null;
        }
        return removed ? ok() : fail(1, "录音不存在");
    }

    private Object cancelTape(Map<String, String> p, byte[] b) {
        tapes.values().removeIf(t -> t.studentId == num(p, "student_id") && t.lessonId == num(p, "lessons_id"));
        return ok();
    }

    /**
     * The units of a category (a learning module) for a school year, each with its lessons.
     */
    private Object lessons(Map<String, String> p, byte[] b) {
        JsonArray catalogue = data.getAsJsonObject("lessons").getAsJsonArray(p.getOrDefault("category", ""));
        if (catalogue == null) {
            return fail(1, "没有该课程");
        }
        JsonArray units = new JsonArray();
        for (JsonElement e : catalogue) {
            JsonObject unit = e.getAsJsonObject();
            if (!unit.get("schoolyear").getAsString().equals(p.get("schoolyear"))) {
                continue;
            }
            JsonObject item = pack(unit.get("unit").getAsInt() + 500, unit);
            item.addProperty("unit", "" + unit.get("unit").getAsInt());
            item.addProperty("unit_name", unit.get("unit_name").getAsString());
            item.addProperty("type", unit.getAsJsonArray("lessons").size() > 0 ? "_isLesson" : "_isUnit");
            JsonArray lessons = new JsonArray();
            for (JsonElement l : unit.getAsJsonArray("lessons")) {
                JsonObject lesson = l.getAsJsonObject();
                JsonObject entry = pack(lesson.get("id").getAsInt(), unit);
                entry.addProperty("id", "" + lesson.get("id").getAsInt());
                entry.addProperty("goods_name", lesson.get("goods_name").getAsString());
                entry.addProperty("lesson", "" + lesson.get("lesson").getAsInt());
                lessons.add(entry);
            }
            item.add("lessons", lessons);
            units.add(item);
        }
        JsonObject answer = ok();
        answer.add("unit", units);
        return answer;
    }

    /**
     * Books for a student: those of the child's age by birth month ("default"), or those listed
     * for a class's grade.
     */
    private Object recommendations(Map<String, String> p, byte[] b) {
        JsonObject answer = ok();
        if (p.containsKey("birthday")) {
            JsonArray list = new JsonArray();
            int age = p.get("birthday").matches("\\d{4}-.*")
                    ? Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(p.get("birthday").substring(0, 4)) : -1;
            for (JsonElement e : server.getData().getAsJsonArray("books")) {
                JsonObject book = e.getAsJsonObject();
                int[] ages = CatalogueRoutes.ages(book);
                if (age < 0 || (ages[0] <= age && age <= ages[1])) {
                    list.add(bookJson(book));
                }
            }
            answer.add("default_recommendation", list);
            return answer;
        }
        SchoolClass c = classes.get(num(p, "class_id"));
        JsonArray units = new JsonArray();
        JsonArray ids = c == null ? null : data.getAsJsonObject("recommendations").getAsJsonArray("" + c.grade);
        if (ids != null) {
            JsonArray unit = new JsonArray();
            for (JsonElement book : server.getData().getAsJsonArray("books")) {
                if (ids.contains(book.getAsJsonObject().get("id"))) {
                    unit.add(bookJson(book.getAsJsonObject()));
                }
            }
            units.add(unit);
            answer.add("unit_recommendation", units);
        }
        return answer;
    }

    // ---- class circle

    /**
     * The first request of an upload posts the moment to the author's classes; each later request
     * adds a picture.
     */
    private Object postMoment(Map<String, String> p, byte[] b) {
        Moment m = moments.get(num(p, "info_id"));
        if (p.containsKey("info_id") && m == null) {
            return fail(1, "动态不存在");
        }
        if (m == null) {
            int identity = num(p, "identity");
            List<Integer> classIds = classesOf(identity, num(p, "user_id"));
            if (classIds == null) {
                return fail(1, "用户不存在");
            }
            m = new Moment();
            m.id = nextId++;
            m.identity = identity;
            m.authorId = num(p, "user_id");
            m.kind = num(p, "type");
            m.content = p.getOrDefault("content", "");
            m.compositionId = num(p, "composition_id");
            m.classIds = classIds;
            m.millis = tick();
            moments.put(m.id, m);
        }
        if (p.containsKey("file")) {
            m.pics.add(store(p.get("file"), p.get("suffix")));
        }
        JsonObject answer = ok();
        answer.addProperty("community_id", "" + m.id);
        return answer;
    }

    /**
     * One moment (community_id), a user's album (type "_myself") or the class circle of the user,
     * newest first; a page is "limit" moments from "offset", no later than the timestamp of the
     * first page.
     */
    private Object momentPage(Map<String, String> p, byte[] b) {
        int identity = num(p, "identity");
        int userId = num(p, "user_id");
        List<Integer> mine = classesOf(identity, userId);
        if (mine == null) {
            return fail(1, "用户不存在");
        }
        List<Moment> list = new ArrayList<>();
        if (p.containsKey("community_id")) {
            Moment m = moments.get(num(p, "community_id"));
            if (m == null || m.deleted) {
                return fail(1, "该动态已删除");
            }
            list.add(m);
            return momentAnswer(list, identity, userId, identity, userId, p);
        }
        boolean album = "_myself".equals(p.get("type"));
        for (Moment m : moments.values()) {
            boolean shown = album ? m.identity == num(p, "release_identity") && m.authorId == num(p, "release_id")
                    : (m.identity == identity && m.authorId == userId) || shareClass(m.classIds, mine);
            if (shown && !m.deleted) {
                list.add(0, m);
            }
        }
        return album ? momentAnswer(list, identity, userId, num(p, "release_identity"), num(p, "release_id"), p)
                : momentAnswer(list, identity, userId, identity, userId, p);
    }

    private Object collectionPage(Map<String, String> p, byte[] b) {
        int identity = num(p, "identity");
        int userId = num(p, "user_id");
        if (classesOf(identity, userId) == null) {
            return fail(1, "用户不存在");
        }
        List<Moment> list = new ArrayList<>();
        for (Moment m : moments.values()) {
            if (m.collectors.containsKey(identity + ":" + userId)) {
                list.add(m);
            }
        }
        list.sort((x, y) -> Long.compare(y.collectors.get(identity + ":" + userId), x.collectors.get(identity + ":" + userId)));
        return momentAnswer(list, identity, userId, identity, userId, p);
    }

    private Object collect(Map<String, String> p, byte[] b) {
        Moment m = moments.get(num(p, "info_id"));
        if (m == null) {
            return fail(1, "动态不存在");
        }
        String key = num(p, "identity") + ":" + num(p, "user_id");
        if (num(p, "remove") == 1) {
            m.collectors.remove(key);
        } else if (!m.deleted) {
            m.collectors.put(key, tick());
        } else {
            return fail(1, "该动态已删除");
        }
        return ok();
    }

    private Object deleteMoment(Map<String, String> p, byte[] b) {
        Moment m = moments.get(num(p, "info_id"));
        int identity = "_t".equals(p.get("identity")) ? 1 : 2;
        if (m == null || m.authorId != num(p, "user_id") || m.identity != identity) {
            return fail(2, "只能删除自己的动态");
        }
        m.deleted = true;
        return ok();
    }

    /**
     * Counts the likes and comments others gave the user's moments after the timestamp (a mark
     * from the new-message list; none counts all).
     */
    private Object newMessageCount(Map<String, String> p, byte[] b) {
        JsonObject count = new JsonObject();
        count.addProperty("message_num", "" + newEvents(num(p, "identity"), num(p, "user_id"), mark(p)).size());
        count.addProperty("timestamp", p.getOrDefault("timestamp", ""));
        JsonObject answer = ok();
        answer.add("new_message", count);
        return answer;
    }

    private Object newMessages(Map<String, String> p, byte[] b) {
        JsonArray members = new JsonArray();
        for (JsonObject event : newEvents(num(p, "identity"), num(p, "user_id"), mark(p))) {
            members.add(event);
        }
        JsonObject answer = rs(ok());
        answer.addProperty("groupName", "" + tick());
        answer.add("members", members);
        return answer;
    }

    /**
     * The likes (kind 1) and comments (kind 0) others gave the user's moments after the mark,
     * newest first, shaped as the app's Member model.
     */
    private List<JsonObject> newEvents(int identity, int userId, long mark) {
        List<Object[]> events = new ArrayList<>();
        for (Moment m : moments.values()) {
            if (m.identity != identity || m.authorId != userId || m.deleted) {
                continue;
            }
            for (Map.Entry<String, Long> like : m.praises.entrySet()) {
                if (like.getValue() > mark && !like.getKey().equals(identity + ":" + userId)) {
                    String[] who = like.getKey().split(":");
                    events.add(new Object[]{like.getValue(), m.id, Integer.parseInt(who[0]), Integer.parseInt(who[1]), null});
                }
            }
            for (Comment c : m.comments) {
                if (c.millis > mark && !(c.identity == identity && c.userId == userId)) {
                    events.add(new Object[]{c.millis, m.id, c.identity, c.userId, c.content});
                }
            }
        }
        events.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
        List<JsonObject> list = new ArrayList<>();
        for (Object[] e : events) {
            int who = (Integer) e[2];
            int id = (Integer) e[3];
            JsonObject member = new JsonObject();
            member.addProperty("id", (Integer) e[1]);
            member.addProperty("role", who == 1 ? "TEACHER" : "STUDENT");
            member.addProperty("name", avatar(who, id));
            member.addProperty("level", gender(who, id));
            member.addProperty("email", nick(who, id));
            member.addProperty("phone", format((Long) e[0]));
            member.addProperty("kind", e[4] == null ? 1 : 0);
            member.addProperty("avatarText", e[4] == null ? "" : new String(Base64.getDecoder().decode((String) e[4]), StandardCharsets.UTF_8));
            list.add(member);
        }
        return list;
    }

    private JsonObject momentAnswer(List<Moment> list, int identity, int userId, int ownerIdentity, int ownerId,
                                    Map<String, String> p) {
        long until = p.get("timestamp") != null && p.get("timestamp").matches("\\d+") ? Long.parseLong(p.get("timestamp")) : tick();
        JsonArray items = new JsonArray();
        int skip = num(p, "offset");
        int limit = p.containsKey("limit") ? num(p, "limit") : Integer.MAX_VALUE;
        for (Moment m : list) {
            if (m.millis > until || skip-- > 0 || items.size() >= limit) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("informations_id", "" + m.id);
            item.addProperty("informations_type", "" + m.kind);
            item.addProperty("info_time", format(m.millis));
            item.addProperty("collection_status", m.collectors.containsKey(identity + ":" + userId) ? "1" : "0");
            item.addProperty("info_status", m.deleted ? "_delete" : "_normal");
            item.addProperty("info_type", m.identity == 1 ? "_t" : "_s");
            item.addProperty("info_id", "" + m.authorId);
            item.addProperty("info_nick_name", nick(m.identity, m.authorId));
            item.addProperty("info_ico", avatar(m.identity, m.authorId));
            item.addProperty("info_gender", "" + gender(m.identity, m.authorId));
            item.addProperty("info_content", m.content);
            JsonArray pictures = new JsonArray();
            m.pics.forEach(pictures::add);
            item.add("info_pictures", pictures);
            Composition c = compositions.get(m.compositionId);
            if (c != null) {
                JsonObject composition = new JsonObject();
                composition.addProperty("composition_id", "" + c.id);
                composition.addProperty("composition_title", c.title);
                composition.addProperty("composition_type", c.type);
                composition.addProperty("composition_text", c.text);
                JsonArray compositionPictures = new JsonArray();
                c.pics.forEach(compositionPictures::add);
                composition.add("composition_picture", compositionPictures);
                item.add("info_composition", composition);
            }
            JsonArray likes = new JsonArray();
            for (String key : m.praises.keySet()) {
                String[] who = key.split(":");
                JsonObject like = new JsonObject();
                like.addProperty("praise_user_id", who[1]);
                like.addProperty("praise_user_type", "1".equals(who[0]) ? "_t" : "_s");
                like.addProperty("praise_nick_name", nick(Integer.parseInt(who[0]), Integer.parseInt(who[1])));
                likes.add(like);
            }
            item.add("info_praise_info", likes);
            JsonArray comments = new JsonArray();
            for (Comment comment : m.comments) {
                JsonObject entry = new JsonObject();
                entry.addProperty("comment_user_id", "" + comment.userId);
                entry.addProperty("comment_user_type", comment.identity == 1 ? "_t" : "_s");
                entry.addProperty("comment_nick_name", nick(comment.identity, comment.userId));
                entry.addProperty("comment_id", "" + comment.id);
                entry.addProperty("comment_content", comment.content);
                entry.addProperty("comment_time", format(comment.millis));
                comments.add(entry);
            }
            item.add("info_comment_info", comments);
            items.add(item);
        }
        JsonObject person = new JsonObject();
        person.addProperty("type", ownerIdentity == 1 ? "_t" : "_s");
        person.addProperty("id", "" + ownerId);
        person.addProperty("nick_name", nick(ownerIdentity, ownerId));
        person.addProperty("gender", "" + gender(ownerIdentity, ownerId));
        Student s = ownerIdentity == 2 ? students.get(ownerId) : null;
        SchoolClass c = s == null ? null : classes.get(s.classId);
        person.addProperty("class", c == null ? "" : "" + c.number);
        person.addProperty("grade", c == null ? "" : "" + c.grade);
        person.addProperty("ico", avatar(ownerIdentity, ownerId));
        JsonObject result = new JsonObject();
        result.addProperty("timestamp", "" + until);
        result.add("personal_info", person);
        result.add("informations", items);
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    // ---- helpers

    private Teacher addTeacher(int userId, String name, int schId) {
        Teacher t = new Teacher();
        t.id = nextId++;
        t.userId = userId;
        t.name = name;
        t.schId = schId;
        teachers.put(t.id, t);
        return t;
    }

    private Teacher teacherOfUser(int userId) {
        for (Teacher t : teachers.values()) {
            if (t.userId == userId) {
                return t;
            }
        }
        return null;
    }

    private SchoolClass classOfCode(String code) {
        for (SchoolClass c : classes.values()) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    private List<Student> classStudents(int classId) {
        List<Student> list = new ArrayList<>();
        for (Student s : students.values()) {
            if (s.classId == classId) {
                list.add(s);
            }
        }
        return list;
    }

    private List<SchoolClass> homeworkClasses(Homework h) {
        List<SchoolClass> list = new ArrayList<>();
        for (int id : h.classIds) {
            if (classes.containsKey(id)) {
                list.add(classes.get(id));
            }
        }
        return list;
    }

    private HandIn handInOf(int homeworkId, int studentId) {
        for (HandIn h : handIns.values()) {
            if (h.homeworkId == homeworkId && h.studentId == studentId) {
                return h;
            }
        }
        return null;
    }

    /**
     * The classes a user's moments go to: a teacher's classes or a student's class; null for an
     * unknown user.
     */
    private List<Integer> classesOf(int identity, int userId) {
        List<Integer> list = new ArrayList<>();
        if (identity == 1 && teachers.containsKey(userId)) {
            for (SchoolClass c : classes.values()) {
                if (c.teacherId == userId) {
                    list.add(c.id);
                }
            }
            return list;
        }
        if (identity == 2 && students.containsKey(userId)) {
            list.add(students.get(userId).classId);
            return list;
        }
        return null;
    }

    private static boolean shareClass(List<Integer> a, List<Integer> b) {
        for (int id : a) {
            if (id > 0 && b.contains(id)) {
                return true;
            }
        }
        return false;
    }

    private List<Comment> commentsOf(String type, int targetId) {
        if ("r".equals(type)) {
            return moments.containsKey(targetId) ? moments.get(targetId).comments : null;
        }
        return compositions.containsKey(targetId) ? compositions.get(targetId).comments : null;
    }

    private void addNews(int teacherId, int studentId, int classId, int homeworkId, String title, String content, int type) {
        News n = new News();
        n.id = nextId++;
        n.teacherId = teacherId;
        n.studentId = studentId;
        n.classId = classId;
        n.homeworkId = homeworkId;
        n.title = title;
        n.content = content;
        n.type = type;
        n.time = now();
        news.put(n.id, n);
    }

    private int unread(int teacherId, int studentId) {
        int count = 0;
        for (News n : news.values()) {
            if (!n.read && (teacherId != -1 ? n.teacherId == teacherId : n.studentId == studentId)) {
                count++;
            }
        }
        return count;
    }

    private String nick(int identity, int id) {
        if (identity == 1) {
            return teachers.containsKey(id) ? teachers.get(id).name : "";
        }
        return students.containsKey(id) ? students.get(id).nickname : "";
    }

    private String avatar(int identity, int id) {
        if (identity == 1) {
            return teachers.containsKey(id) ? teachers.get(id).ico : "";
        }
        return students.containsKey(id) ? students.get(id).ico : "";
    }

    private int gender(int identity, int id) {
        return identity == 2 && students.containsKey(id) ? students.get(id).gender : 0;
    }

    private JsonObject school(int schId) {
        for (JsonElement e : data.getAsJsonArray("schools")) {
            if (e.getAsJsonObject().get("sch_id").getAsInt() == schId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String schoolName(int schId) {
        JsonObject school = school(schId);
        return school == null ? "" : school.get("sch_name").getAsString();
    }

    private JsonObject homeworkJson(Homework h) {
        JsonObject item = new JsonObject();
        item.addProperty("id", "" + h.id);
        item.addProperty("h_title", h.title);
        item.addProperty("h_text", h.text);
        item.addProperty("create_time", h.created);
        item.add("pic", urls(h.pics));
        return item;
    }

    private JsonObject tapeJson(Tape t) {
        JsonObject item = new JsonObject();
        item.addProperty("id", "" + t.id);
        item.addProperty("tape_url", t.url);
        item.addProperty("upload_time", t.time);
        item.addProperty("lesson", "" + t.lesson);
        item.addProperty("unit", "" + t.unit);
        return item;
    }

    private JsonObject pack(int goodsId, JsonObject unit) {
        JsonObject item = new JsonObject();
        item.addProperty("goods_id", "" + goodsId);
        // Lessons come with the class: their packages cost nothing.
        item.addProperty("price", "0");
        item.addProperty("files_size", "1024");
        item.addProperty("files_size_sd", "1024");
        item.addProperty("files_dir", "/files/lessons/" + goodsId + ".ygb");
        item.addProperty("files_dir_sd", "/files/lessons/" + goodsId + ".ygb");
        item.addProperty("thumb_url", "/files/lessons/" + goodsId + ".png");
        item.addProperty("img_original", "/files/lessons/" + goodsId + ".png");
        item.addProperty("series_id", "" + unit.get("series_id").getAsInt());
        item.addProperty("series_name", unit.get("series_name").getAsString());
        return item;
    }

    private static JsonObject bookJson(JsonObject book) {
        JsonObject item = new JsonObject();
        item.addProperty("id", book.get("id").getAsInt());
        item.addProperty("name", book.get("name").getAsString());
        item.addProperty("price", book.get("price").getAsString());
        item.addProperty("image", book.get("imagePath").getAsString());
        item.addProperty("thumb", book.get("imagePath").getAsString());
        item.addProperty("is_vip_goods", book.has("is_vip_goods") ? book.get("is_vip_goods").getAsInt() : 0);
        return item;
    }

    private static JsonArray newestFirst(JsonArray list) {
        JsonArray reversed = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            reversed.add(list.get(i));
        }
        return reversed;
    }

    private static JsonArray urls(List<String> pictures) {
        JsonArray list = new JsonArray();
        for (String url : pictures) {
            JsonObject item = new JsonObject();
            item.addProperty("url", url);
            list.add(item);
        }
        return list;
    }

    /**
     * Keeps an uploaded file (Base64) and returns the address it is served at.
     */
    private String store(String base64, String suffix) {
        String name = nextId++ + "." + (suffix == null ? "dat" : suffix);
        files.put(name, Base64.getDecoder().decode(base64));
        return baseUrl + "/school/file/name/" + name;
    }

    /**
     * Ids from one value or several joined with "|" or ",".
     */
    private static List<Integer> ids(String text) {
        List<Integer> list = new ArrayList<>();
        if (text != null) {
            for (String part : text.split("[|,]")) {
                if (part.trim().matches("\\d+")) {
                    list.add(Integer.parseInt(part.trim()));
                }
            }
        }
        return list;
    }

    private static int num(Map<String, String> p, String key) {
        String value = p.get(key);
        return value != null && value.trim().matches("-?\\d+") ? Integer.parseInt(value.trim()) : -1;
    }

    private static long mark(Map<String, String> p) {
        String value = p.get("timestamp");
        return value != null && value.matches("\\d+") ? Long.parseLong(value) : 0;
    }

    /**
     * A time that is later than every earlier one, so equal clock readings still order.
     */
    private long tick() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private String now() {
        return format(tick());
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    private static String enc(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("statuscode", 0);
        return answer;
    }

    static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statuscode", code);
        answer.addProperty("error", message);
        return answer;
    }

    /**
     * The store's convention for the routes called through RequestSender: 200 is success.
     */
    private static JsonObject rs(JsonObject answer) {
        if (answer.get("statuscode").getAsInt() == 0) {
            answer.addProperty("statuscode", 200);
        }
        return answer;
    }

    private static class Teacher {
        int id, userId, schId;
        String name, mobile, ico = "";
    }

    private static class Student {
        int id, userId, gender = 1, classId = -1;
        boolean monitor;
        String name, nickname, birthday, added, number = "", ico = "";
    }

    private static class SchoolClass {
        int id, schId, grade, number, repeat, teacherId;
        boolean open = true;
        long dutyEnd;
        String code, created;
    }

    private static class Homework {
        int id, teacherId, online;
        List<Integer> classIds;
        String title, text, created;
        final List<String> pics = new ArrayList<>();
    }

    private static class HandIn {
        int id, homeworkId, studentId;
        String text;
        List<Integer> compositionIds, tapeIds;
        final List<String> pics = new ArrayList<>();
    }

    private static class News {
        int id, teacherId, studentId, classId, homeworkId, type;
        String title, content, time;
        boolean read;
    }

    private static class Comment {
        int id, userId, identity;
        String content;
        long millis;
    }

    private static class Composition {
        int id, studentId;
        String title, text, type, score = "", created;
        final List<String> pics = new ArrayList<>();
        final Map<String, Long> praises = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }

    private static class Tape {
        int id, studentId, lessonId, unit, lesson;
        String url, time;
    }

    private static class Moment {
        int id, identity, authorId, kind, compositionId;
        String content;
        List<Integer> classIds;
        long millis;
        boolean deleted;
        final List<String> pics = new ArrayList<>();
        final Map<String, Long> praises = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
        final Map<String, Long> collectors = new LinkedHashMap<>();
    }
}
