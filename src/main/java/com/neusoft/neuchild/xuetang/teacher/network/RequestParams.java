/*
 * Lazily created singleton that builds the query parameter maps, and one path-style URL, that the
 * teacher requests send. Every map method returns a fresh HashMap, so callers can add or change
 * entries without affecting other requests. Int arguments become decimal strings by concatenation
 * with the empty string.
 */
package com.neusoft.neuchild.xuetang.teacher.network;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.common.Role;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    private static RequestParams instance = null;

    public static RequestParams getInstance() {
        if (instance == null) {
            instance = new RequestParams();
        }
        return instance;
    }

    private RequestParams() {

    }

    public Map<String, String> emptyParams() {
        return new HashMap<>();
    }

    public String emptyValue() {
        return "";
    }

    public String homeworkUrl(String par) {
        // par is passed through DeviceUtils.urlEncode before it becomes a path segment. That
        // segment is appended after the json/android/version suffix already in delHomeworkUrl.
        return ApiUrls.delHomeworkUrl + "/homework_id/" + DeviceUtils.urlEncode(par);
    }

    /**
     * String values are stored as given, including null, since HashMap accepts null values.
     */
    public Map<String, String> classStudentParams(String classCode, String studentId) {
        Map<String, String> map = new HashMap<>();
        map.put("class_code", classCode);
        map.put("student_id", studentId);
        return map;
    }

    public Map<String, String> studentNoParams(String studentId, String studentNo) {
        Map<String, String> map = new HashMap<>();
        map.put("student_no", studentNo);
        map.put("student_id", studentId);
        return map;
    }

    /**
     * identity is 1 for Role.TEACHER and 2 for any other role, including null. With a null
     * timestamp the key is left out rather than sent empty, so userId 7 as a teacher with no
     * timestamp gives user_id=7 and identity=1 only.
     */
    public Map<String, String> userIdentityParams(int userId, Role role, String timestamp) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", "" + userId);
        map.put("identity", "" + (role == Role.TEACHER ? 1 : 2));
        if (timestamp != null) {
            map.put("timestamp", timestamp);
        }
        return map;
    }

    public Map<String, String> classIdParams(int classId) {
        Map<String, String> map = new HashMap<>();
        map.put("class_id", "" + classId);
        return map;
    }

    public Map<String, String> classStatusParams(int classId, int status) {
        Map<String, String> map = new HashMap<>();
        map.put("class_id", "" + classId);
        map.put("status", "" + status);
        return map;

    }

    public Map<String, String> mobileUserClassParams(String mobile, int userId, int classId) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("user_id", "" + userId);
        map.put("class_id", "" + classId);
        return map;
    }
}
