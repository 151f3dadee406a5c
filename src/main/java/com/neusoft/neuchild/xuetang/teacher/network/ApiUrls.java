/*
 * Builds, once when the class loads, the absolute endpoint URLs used by the teacher network code,
 * and offers two helpers that turn strings into java.net.URL objects. Each endpoint is the
 * ApiUrls2 base URL, then a path, then a fixed suffix chain that ends in the app version name. The
 * privacy and page URLs take the base URL without that chain. Because every field is static final,
 * a base URL or version name that changes later in the process is not picked up. Both helpers
 * return null instead of throwing when the string cannot become a URL.
 */
package com.neusoft.neuchild.xuetang.teacher.network;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;

public class ApiUrls {
    /**
     * Only the base URL and a file path, with none of the format, platform, category, client or
     * version suffixes that the buildUrl fields get.
     */
    public static final String privacyUrl = ApiUrls2.getBaseUrl() + "/files/web/privacy.html";
    private static final String jsonSuffix = "/format/json";
    private static final String androidSuffix = "/platform/android";
    private static final String categorySuffix = "/category/8";
    private static final String clientSuffix = "/client/neuchild";
    /**
     * Not a compile-time constant, since it calls AppConfig during class initialization. Static
     * fields initialize top to bottom, so it must stay declared above every buildUrl field;
     * otherwise those fields would embed the text null where the version belongs.
     */
    private static final String versionSuffix = "/version/" + AppConfig.getInstance().getVersionName();

    static final String loginUrl = buildUrl("/nezhaschool/nzsLogin");

    static final String compositionUrl = buildUrl("/nezhaschool/getComposition");
    static final String uploadCompositionUrl = buildUrl("/nezhaschool/uploadComposition");
    static final String compositionInfoUrl = buildUrl("/nezhaschool/compositionInfo");
    static final String commentUrl = buildUrl("/nezhaschool/getComment");
    static final String schoolNameByCityUrl = buildUrl("/nezhaschooliteration/getSchoolNameByCity");
    static final String cityUrl = buildUrl("/nezhaschooliteration/getCity");
    static final String setUpClassUrl = buildUrl("/nezhaschool/setUpClass");
    static final String removeWorksUrl = buildUrl("/nezhaschool/removeWorks");
    static final String compositionDeleteUrl = buildUrl("/nezhaschool/compositionDelete");
    static final String leaveClassUrl = buildUrl("/nezhaschool/leaveClass");
    static final String setUpStudentUrl = buildUrl("/nezhaschool/setUpStudent");
    static final String studentsHomeworkListUrl = buildUrl("/nezhaschool/studentsHomeworkList");
    static final String getSchoolClassUrl = buildUrl("/nezhaschool/getSchoolClass");
    static final String dismissClassUrl = buildUrl("/nezhaschool/dismissClass");
    static final String joinClassByStudentIdUrl = buildUrl("/nezhaschool/joinClassByStudentId");
    static final String modifyTeacherInfoUrl = buildUrl("/nezhaschool/modifyTeacherInfo");
    static final String modifyStudentInfoUrl = buildUrl("/nezhaschool/modifyStudentInfo");
    static final String modifyClassNameUrl = buildUrl("/nezhaschool/modifyClassName");
    static final String removeStudentsUrl = buildUrl("/nezhaschool/removeStudents");
    static final String setMonitorUrl = buildUrl("/nezhaschool/setMonitor");
    static final String setMonitorTimestampUrl = buildUrl("/nezhaschool/setMonitorTimestamp");
    static final String getMonitorTimestampUrl = buildUrl("/nezhaschool/getMonitorTimestamp");
    static final String classUrl = buildUrl("/nezhaschool/getClass");

    static final String commentNewUrl = buildUrl("/nezhaschooliteration/commentNew");
    static final String clickPraiseNewUrl = buildUrl("/nezhaschooliteration/clickPraiseNew");

    static final String expandUrl = buildUrl("/nezhaschool/getExpanead");
    static final String lessonsUrl = buildUrl("/nezhaschool/getLessons");
    static final String messageUrl = buildUrl("/nezhaschool/getMessage");
    static final String delHomeworkUrl = buildUrl("/nezhaschool/delHomework");
    /**
     * The public endpoints here and further down can be used from other packages; the
     * package-private ones only from code in this network package.
     */
    public static final String updateStudentNoUrl = buildUrl("/nezhaschoolth/updateStudentNo");
    public static final String joinClassByClassCodeUrl = buildUrl("/nezhaschoolth/joinClassByClassCode");
    static final String getClassInfoByCodeUrl = buildUrl("/nezhaschoolth/getClassInfoByCode");
    static final String submitHomeworkInfoUrl = buildUrl("/nezhaschool/submitHomeworkInfo");
    static final String studentsListUrl = buildUrl("/nezhaschool/getStudentsList");
    static final String studentsInfoUrl = buildUrl("/nezhaschool/getStudentsInfo");
    static final String audioListUrl = buildUrl("/nezhaschool/audioList");
    static final String audiosDeleteUrl = buildUrl("/nezhaschool/audiosDelete");
    static final String checkHomeworkUrl = buildUrl("/nezhaschool/checkHomework");
    static final String studentNewsUrl = buildUrl("/nezhaschool/getStudentNews");
    static final String teacherNewsUrl = buildUrl("/nezhaschool/getTeacherNews");
    static final String updateNewsStatusUrl = buildUrl("/nezhaschool/updateNewsStatus");

    static final String homeworkInfoUrl = buildUrl("/nezhaschool/homeworkInfo");

    static final String newsUrl = buildUrl("/nezhaschooliteration/getNews");
    static final String informationsUrl = buildUrl("/nezhaschooliteration/getInformations");
    static final String collectListUrl = buildUrl("/nezhaschooliteration/getCollect");
    static final String collectUrl = buildUrl("/nezhaschooliteration/collect");
    static final String delInformationUrl = buildUrl("/nezhaschooliteration/delInformation");

    public static final String newsListUrl = buildUrl("/nezhaschooliteration/getNewsList");
    public static final String registStatusUrl = buildUrl("/nezhaschoolth/getRegistStatus");
    public static final String changeRegistStatusUrl = buildUrl("/nezhaschoolth/changeRegistStatus");
    public static final String transferClassUrl = buildUrl("/nezhaschoolth/transferClass");

    static final String uploadMp3Url = buildUrl("/nezhaschool/uploadmp3");
    static final String homeworkUrl = buildUrl("/nezhaschool/homework");
    static final String uploadWorksUrl = buildUrl("/nezhaschool/uploadWorks");
    static final String informationUrl = buildUrl("/nezhaschooliteration/information");
    static final String uploadIcoUrl = buildUrl("/nezhaschoolth/uploadIco");
    static final String cancelUploadUrl = buildUrl("/nezhaschooliteration/cancelUpload");
    static final String cancelUploadTapesUrl = buildUrl("/nezhaschooliteration/canceluplodtapes");
    public static final String audioType = "audio";
    public static final String textType = "text";

    /**
     * The path is joined into the format pattern, and the whole suffix chain is the single %s
     * argument. So /nezhaschool/nzsLogin yields base +
     * /nezhaschool/nzsLogin/format/json/platform/android/category/8/client/neuchild/version/ +
     * versionName. Because the path and base URL become part of the pattern, a % character in
     * either would be read as a format specifier.
     */
    private static String buildUrl(String str) {
        return String.format(ApiUrls2.getBaseUrl() + str + "%s", jsonSuffix + androidSuffix + categorySuffix + clientSuffix + versionSuffix);
    }

    /**
     * A malformed string is only printed as a stack trace and null is returned, so callers must
     * check the result before using it.
     */
    public static URL toUrl(String urlStr) {
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Fills urlTemplate with args through String.format, so sharePageUrl with 12 and audio gives
     * .../sharepage.php?id=12&type=audio. A malformed result prints a stack trace, and a null
     * template makes String.format throw NullPointerException, which is logged; in both cases null
     * is returned. Other format errors are not caught here and reach the caller.
     */
    public static URL toFormattedUrl(String urlTemplate, Object... args) {
        URL url = null;
        try {
            url = new URL(String.format(urlTemplate, args));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            Logger.e("XtUrls", "str是空的，你在逗我吗？");
        }
        return url;
    }

    /**
     * Page templates with two %s slots, filled by String.format as toFormattedUrl does. Like
     * privacyUrl, they skip the suffix chain.
     */
    public static final String sharePageUrl = ApiUrls2.getBaseUrl() + "/web/active/nezhaschool/sharepage.php?id=%s&type=%s";
    public static final String joinClsPageUrl = ApiUrls2.getBaseUrl() + "/web/active/nezhaschool/joinCls.php?id=%s&code=%s";
}
