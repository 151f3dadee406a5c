/*
 * Sends uploads to the server as URL-encoded POST forms on background threads and reports their
 * progress to an UploadListener on the main thread. The uploads cover lesson files, avatars,
 * profile updates, compositions, homework, finished work and community posts. Each public upload
 * that uses a bundle registers one in BundleStore and returns its id, and the response callbacks
 * write the server-assigned id into it so deleteUpload can ask the server to drop that record.
 * Uploads with several images send one request per image, each started from the previous response
 * and carrying the id returned earlier. All uploads started on one instance share a single
 * listener field and a single volatile cancelled flag. sendRequest performs the HTTP exchange and
 * passes the body to a ResponseCallback, which parses statuscode and posts MSG_* messages to the
 * handler.
 */
package com.neusoft.neuchild.xuetang.teacher.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.json.JsonHelper;
import com.neusoft.neuchild.net.NetConstants;
import com.neusoft.neuchild.net.NetworkCallback.NetCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import android.text.TextUtils;
import com.neusoft.neuchild.utils.ContentEncoder;
import com.neusoft.neuchild.utils.Logger;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail2;
import com.neusoft.neuchild.xuetang.teacher.data.TagGroup;
import com.neusoft.neuchild.xuetang.teacher.util.FileSuffix;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传帮助
 */
public class UploadHelper {
    /**
     * 上传类型
     */
    public static enum ContentType {
        /**
         * Numeric codes sent in the type field of the info upload; getValue returns the number, so
         * PIC is sent as "2" and COMPOSITION as "3".
         */
        NONE(0), TEXT_ONLY(1), PIC(2), COMPOSITION(3);

        private final int value;

        private ContentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    };

    /**
     * id类型
     */
    public static enum IdType {
        /**
         * uploadComposition, uploadHomework, uploadFinishedWork, uploadInfo and
         * uploadStudentComposition store one of these names under "type" in the upload's bundle.
         * deleteUpload then uses that name as the JSON key for the stored id, for example
         * homework_id.
         */
        none, homework_id, finished_id, composition_id, info_id
    };

    /**
     * Message codes for the handler. Success and error messages carry the bundle id in arg1, or -1
     * when the upload has no bundle. Progress messages use arg1 and arg2 for bytes sent and total
     * bytes instead.
     */
    private static final int MSG_START = 1;
    private static final int MSG_SUCCESS = 2;
    private static final int MSG_ERROR = 3;
    private static final int MSG_PROGRESS = 4;
    private static final int MSG_CANCEL = 5;
    private static final int MSG_ID = 6;

    private final String TAG = "UploadHelper";
    /**
     * Sent as the suffix field of every image request, whatever extension the source file has.
     */
    private final String IMAGE_SUFFIX = "jpeg";
    private Context context;

    /**
     * Each upload method overwrites this field, so only the listener passed to the latest call
     * receives events, including those of uploads started earlier. While it is null, the handler
     * drops every message.
     */
    private UploadListener listener;

    /**
     * Bound to the main looper, so all listener callbacks run on the UI thread even though
     * requests and response parsing run on worker threads. Messages are handled in the order they
     * were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(android.os.Message msg) {
            // With no listener, the bundle bookkeeping in the cases below is skipped as well, so a
            // bundle is then neither marked done nor removed.
            if (null == listener) {
                return;
            }

            switch (msg.what) {
            case MSG_START:
                listener.onStart();
                break;
            case MSG_SUCCESS:
                // The upload succeeded, but cancel() was called while the message waited in the
                // queue. The bundle is dropped from the store, yet onComplete below still fires.
                // Otherwise the bundle is marked done, which stops deleteUpload and
                // deleteStudentLesson from calling cancel() later.
                if (msg.arg1 != -1 && cancelled) {
                    try {
                        if (BundleStore.getInstance().getBundle(msg.arg1) != null) {
                            BundleStore.getInstance().removeBundle(msg.arg1);
                        }
                    } catch (Exception e) {
                    }
                } else if (msg.arg1 != -1 && BundleStore.getInstance().getBundle(msg.arg1) != null) {
                    BundleStore.getInstance().getBundle(msg.arg1).putBoolean("done", true);
                }
                listener.onComplete(msg.obj);
                break;
            case MSG_ERROR:
                // A failed upload leaves the store, so a later delete for the same id finds no
                // bundle and reports code 1 at once. arg2 holds the server statuscode, the HTTP
                // status or -100.
                if (msg.arg1 != -1) {
                    BundleStore.getInstance().removeBundle(msg.arg1);
                }
                listener.onFailure(msg.arg2, (String) msg.obj);
                break;
            case MSG_PROGRESS:
                // arg1 is the byte count written so far and arg2 the body length. A 3000-byte body
                // yields 1024/3000, 2048/3000 and 3000/3000.
                listener.onProgress(msg.arg1, msg.arg2);
                break;

            case MSG_CANCEL:
                // obj is the boxed bundle id, or -1 from submitText. Setting "cancel" ends the
                // polling loop of a delete that is waiting on this bundle.
                if (BundleStore.getInstance().getBundle((Integer) msg.obj) != null) {
                    BundleStore.getInstance().getBundle((Integer) msg.obj).putBoolean("cancel", true);
                }
                listener.onCancelled();
                break;
            case MSG_ID:
                listener.onIdAssigned((String) msg.obj);

            default:
                break;
            }
        };
    };

    /**
     * Written by callers through cancel() and read and reset by worker threads, hence volatile.
     * The first check that finds it set posts MSG_CANCEL and resets it to false, so one cancel()
     * is used up by whichever request reaches a check first.
     */
    private volatile boolean cancelled = false; // 上传是否取消

    public UploadHelper(Context context) {
        this.context = context;
    }

    /**
     * bundleId goes in arg1 so the handler can mark the bundle done or drop it. arg2 is fixed at
     * -1.
     */
    private Message successMessage(int bundleId, Object obj) {
        return handler.obtainMessage(MSG_SUCCESS, bundleId, -1, obj);
    }

    /**
     * 删除上传
     * 
     * @param bundleId
     * @param callback
     */
    public void deleteUpload(final int bundleId, final NetCallback callback) {
        // An unknown or already removed bundle id fails with code 1 without contacting the server.
        // The callback runs on the calling thread here, but from the worker or request threads on
        // the later exits.
        if (BundleStore.getInstance().getBundle(bundleId) == null) {
            callback.onResult(1, "");
            return;
        }

        // An upload still running is told to stop. A finished one is left alone, so its stored
        // server id is sent as it is.
        if (!BundleStore.getInstance().getBundle(bundleId).getBoolean("done", false)) {
            cancel();
        }
        // The wait runs on its own thread so the caller is not blocked for up to about five
        // seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int counter = 0;// 防止死循环
                // Waits until the server has assigned an id or the bundle has been flagged as
                // cancelled. It polls every 100 ms, at most 50 times (about 5 s), so the delete
                // request never blocks forever. If the bundle leaves the store, the delete fails.
                Bundle polled;
                while ((polled = BundleStore.getInstance().getBundle(bundleId)) != null
                        && TextUtils.isEmpty(polled.getString("id")) && !polled.getBoolean("cancel", false) && counter < 50) {
                    try {
                        Thread.sleep(100);
                        counter++;
                    } catch (InterruptedException e) {
                    }
                }

                // Read again after the loop because the loop may have ended on a timeout rather
                // than on an id or a cancel. In that case the request is still sent with whatever
                // id the bundle holds.
                Bundle b = BundleStore.getInstance().getBundle(bundleId);
                if (b == null) {
                    callback.onResult(1, "");
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    // The key is the IdType name stored by the upload method and the value is the
                    // server id written by the response callback, for example {"finished_id":
                    // "42"}.
                    json.put(b.getString("type"), b.getString("id"));
                } catch (JSONException e) {
                    callback.onResult(1, e.getMessage());
                    return;
                }

                // Queued through NetConstants.RequestPool with an empty tag. Any successful
                // response removes the bundle and reports code 0; the response body is not
                // inspected.
                NetConstants.RequestPool.add(new JsonObjectRequest(ApiUrls.cancelUploadUrl, json,
                        new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        BundleStore.getInstance().removeBundle(bundleId);
                        callback.onResult(0, "");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The bundle is kept on error, so a second delete for the same id finds it
                        // again.
                        callback.onResult(1, error.getMessage());
                    }
                }), "");
            }
        }).start();
    }

    /**
     * 删除课程上传
     *
     * @param bundleId
     * @param studentId
     * @param lessonId
     * @param callback
     */
    public void deleteStudentLesson(final int bundleId, final int studentId, final int lessonId,
                                    final NetCallback callback) {
        // A lessonId of -1 counts as no lesson and fails at once with code 1.
        if (BundleStore.getInstance().getBundle(bundleId) == null || lessonId == -1) {
            callback.onResult(1, "");
            return;
        }

        if (!BundleStore.getInstance().getBundle(bundleId).getBoolean("done", false)) {
            cancel();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int counter = 0;// 防止死循环
                // This only waits for the cancel flag, again at most 50 × 100 ms. The request uses
                // studentId and lessonId, not a stored id. If the bundle leaves the store, the
                // delete fails.
                Bundle polled;
                while ((polled = BundleStore.getInstance().getBundle(bundleId)) != null
                        && !polled.getBoolean("cancel", false) && counter < 50) {
                    try {
                        Thread.sleep(100);
                        counter++;
                    } catch (InterruptedException e) {
                    }
                }
                // polled holds the last value read by the loop condition, so null means the bundle
                // left the store during the wait. A timeout with the bundle still present falls
                // through and sends the request.
                if (polled == null) {
                    callback.onResult(1, "");
                    return;
                }

                JSONObject json = new JSONObject();
                try {
                    json.put("student_id", studentId);
                    json.put("lessons_id", lessonId);
                } catch (JSONException e) {
                    callback.onResult(1, e.getMessage());
                }

                // Same flow as deleteUpload, but against the tapes cancel endpoint, and it is
                // keyed by student and lesson rather than by a server id.
                NetConstants.RequestPool.add(new JsonObjectRequest(ApiUrls.cancelUploadTapesUrl, json,
                        new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        BundleStore.getInstance().removeBundle(bundleId);
                        callback.onResult(0, "");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onResult(1, error.getMessage());
                    }
                }), "");
            }
        }).start();
    }

    /**
     * 上传课程文件
     * 
     * @param filePath
     * @param studentId
     * @param lessonId
     * @param listener
     * @return
     */
    public int uploadLessonFile(String filePath, String studentId, String lessonId, UploadListener listener) {
        // Returns -1 for a null path or when the file cannot be encoded. Otherwise it returns the
        // bundle id at once while the request runs in the background.
        if (filePath == null) {
            return -1;
        }

        Bundle b = new Bundle();
        // The bundle is registered before encoding so uploadFile can use its id, and it is removed
        // again if uploadFile refuses to start.
        int bundleId = BundleStore.getInstance().addBundle(b);
        File awkFile = new File(filePath);
        if (!uploadFile(bundleId, awkFile, studentId, lessonId, listener)) {
            BundleStore.getInstance().removeBundle(bundleId);
            return -1;
        }
        return bundleId;
    }

    private boolean uploadFile(int bundleId, File file, String studentId, String lessonId, UploadListener listener) {
        // The whole file is encoded here, on the calling thread, before any worker starts. A null
        // result means nothing is sent and the listener field is left as it was.
        String bitmapString = StringUtils.fileToBase64(file);
        if (bitmapString == null) {
            return false;
        }

        // Assigned only after encoding succeeds, so a refused upload does not replace the listener
        // of uploads already running.
        this.listener = listener;

        HashMap<String, String> form = new HashMap<String, String>();
        form.put("student_id", studentId); // 学生ID
        form.put("lessons_id", lessonId); // 课程ID
        form.put("file", bitmapString); // 上传文件
        form.put("suffix", FileSuffix.getSuffix()); // 上传文件的后缀名
        // 生成表单数据

        sendRequest(bundleId, ApiUrls.uploadMp3Url, form, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String statusCode = JsonHelper.getString(json, "statuscode");
                    String errorMessage = JsonHelper.getString(json, "error");
                    // A pending cancel outranks the server's answer: even a success is reported as
                    // MSG_CANCEL, and the flag is reset for the next request.
                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, bundleId)); // 完成、取消
                        cancelled = false;
                    } else {
                        // Only statuscode "0" counts as success. Any other value, or a missing
                        // one, becomes MSG_ERROR with the parsed code in arg2 and the server's
                        // error text as the message.
                        if (statusCode != null && statusCode.equals("0")) {
                            // 完成
                            handler.sendMessage(successMessage(bundleId, null));
                        } else {
                            // 错误
                            handler.sendMessage(handler
                                    .obtainMessage(MSG_ERROR, bundleId, StringUtils.parseInt(statusCode), errorMessage));
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                    // -100 marks a body that is not valid JSON. sendRequest uses the same code for
                    // exceptions thrown during the exchange.
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, bundleId, -100, "上传失败，请重新上传"));
                }
            }
        });

        return true;
    }

    /**
     * 上传头像
     * 
     * @param role
     * @param userId
     * @param imagePath
     * @param listener
     * @return
     */
    public int uploadAvatar(Role role, int userId, String imagePath, UploadListener listener) {
        // An empty path returns -1 without creating a bundle. An image that cannot be encoded
        // still sends the request, only without the file and suffix fields.
        if (TextUtils.isEmpty(imagePath)) {
            return -1;
        }

        Bundle b = new Bundle();
        final int bundleId = BundleStore.getInstance().addBundle(b);
        String bitmapString = StringUtils.imageToBase64(new File(imagePath));
        this.listener = listener;

        HashMap<String, String> form = new HashMap<String, String>();
        form.put("identity", role.getValue() + ""); // 身份
        form.put("user_id", userId + "");
        if (bitmapString != null) {
            form.put("file", bitmapString); // 头像文件
            form.put("suffix", IMAGE_SUFFIX); // 上传文件的后缀名
        }

        // 生成表单数据
        sendRequest(bundleId, ApiUrls.uploadIcoUrl, form, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String statusCode = JsonHelper.getString(json, "statuscode");
                    String errorMessage = JsonHelper.getString(json, "error");
                    String imageUrl = JsonHelper.getString(json, "ico");

                    if (statusCode != null && statusCode.equals("0")) {
                        // The stored id is an empty string, and deleteUpload's wait tests the id
                        // with isEmpty. So it still treats this bundle as having no id and waits
                        // for the cancel flag or the timeout.
                        BundleStore.getInstance().getBundle(bundleId).putString("id", "");
                    }

                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, bundleId)); // 完成、取消
                        cancelled = false;
                    } else {
                        // On success the ico URL from the response becomes onComplete's extra.
                        if (statusCode != null && statusCode.equals("0")) {
                            // 完成
                            handler.sendMessage(successMessage(bundleId, imageUrl));
                        } else {
                            // 错误
                            handler.sendMessage(handler
                                    .obtainMessage(MSG_ERROR, bundleId, StringUtils.parseInt(statusCode), errorMessage));
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, bundleId, -100, "上传失败，请重新上传"));
                }
            }
        });

        return bundleId;
    }

    /**
     * Unlike uploadAvatar, an empty path is accepted here: the text fields are sent without the
     * ico and suffix fields.
     */
    public int updateUserProfile(String imagePath, int userId, String nickName, String signature, UploadListener listener) {
        Bundle b = new Bundle();
        final int bundleId = BundleStore.getInstance().addBundle(b);
        String bitmapString = null;
        if (!TextUtils.isEmpty(imagePath)) {
            bitmapString = StringUtils.imageToBase64(new File(imagePath));
        }
        this.listener = listener;

        HashMap<String, String> form = new HashMap<String, String>();
        if (!TextUtils.isEmpty(imagePath)) {
            form.put("ico", bitmapString); // 头像
            form.put("suffix", IMAGE_SUFFIX); // 上传文件的后缀名
        }
        form.put("user_id", String.valueOf(userId));
        form.put("password", nickName);
        form.put("headdress", signature);

        // Uses the ApiUrls2 endpoint; all other uploads in this class use ApiUrls.
        sendRequest(bundleId, ApiUrls2.updateUserInfoUrl, form, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String statusCode = JsonHelper.getString(json, "statuscode");
                    String errorMessage = JsonHelper.getString(json, "error");
                    // The new image URL comes back under user_ico and becomes onComplete's extra.
                    String imageUrl = JsonHelper.getString(json, "user_ico");

                    if (statusCode != null && statusCode.equals("0")) {
                        BundleStore.getInstance().getBundle(bundleId).putString("id", "");
                    }

                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, bundleId)); // 完成、取消
                        cancelled = false;
                    } else {
                        if (statusCode != null && statusCode.equals("0")) {
                            // 完成
                            handler.sendMessage(successMessage(bundleId, imageUrl));
                        } else {
                            // 错误
                            handler.sendMessage(handler
                                    .obtainMessage(MSG_ERROR, bundleId, StringUtils.parseInt(statusCode), errorMessage));
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, bundleId, -100, "上传失败，请重新上传"));
                }
            }
        });

        return bundleId;
    }

    /**
     * 上传科学作文
     * 
     * @param studentId
     * @param info
     * @param listener
     * @return
     */
    public int uploadComposition(int studentId, CompositionInfo info, UploadListener listener) {
        // The caller's info object is changed: -1 means no composition id yet, so the first
        // request leaves out composition_id.
        info.setCompositionId(-1);
        Bundle b = new Bundle();
        b.putString("type", IdType.composition_id.toString());
        int bundleId = BundleStore.getInstance().addBundle(b);
        // Index -1 makes the first request carry only the ids and the title, with no image. With
        // two keyword images the chain sends index -1, then 0, then 1, three requests in all.
        uploadCompositionPage(bundleId, studentId, info, -1, listener);
        return bundleId;
    }

    /**
     * 科学作文上传页面
     * 
     * @param bundleId
     * @param studentId
     * @param info
     *            compositionId 第一次上传为-1
     * @param index
     * @param listener
     * @return
     */
    private boolean uploadCompositionPage(final int bundleId, final int studentId, final CompositionInfo info,
            int index, UploadListener listener) {
        String bitmapString = null;
        // A negative index, an index past the end of the list or a null entry sends the request
        // without a file.
        if (index >= 0 && info.getKeywords() != null && info.getKeywords().size() > index
                && info.getKeywords().get(index) != null) {
            bitmapString = StringUtils.imageToBase64(new File(info.getKeywords().get(index)));
        }
        this.listener = listener;

        HashMap<String, String> form = new HashMap<String, String>();
        if (info.getCompositionId() != -1) {
            form.put("composition_id", info.getCompositionId() + ""); // 第一次上传不传
        }
        form.put("student_id", studentId + "");
        form.put("title", info.getTitle());
        if (bitmapString != null) {
            form.put("file", bitmapString); // 上传文件
            form.put("suffix", IMAGE_SUFFIX); // 上传文件的后缀名
        }
        // Always "_image" here; submitText sends the caller's own type to the same URL.
        form.put("type", "_image");

        sendRequest(bundleId, ApiUrls.uploadCompositionUrl, form, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String statusCode = JsonHelper.getString(json, "statuscode");
                    String errorMessage = JsonHelper.getString(json, "error");
                    String compositionId = JsonHelper.getString(json, "composition_id");

                    // The id is stored as soon as it arrives so a delete can address the server
                    // record, and onIdAssigned announces it. Every later response that carries an
                    // id overwrites it and fires the callback again.
                    if (statusCode != null && statusCode.equals("0") && !TextUtils.isEmpty(compositionId)) {
                        BundleStore.getInstance().getBundle(bundleId).putString("id", compositionId);
                        handler.sendMessage(handler.obtainMessage(MSG_ID, compositionId));
                    }

                    // The cancel check comes after the id was stored, so a cancelled composition
                    // still leaves its server id in the bundle for deleteUpload.
                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, bundleId)); // 完成、取消
                        cancelled = false;
                    } else {
                        if (statusCode != null && statusCode.equals("0")) {
                            // 完成
                            List<String> files = info.getKeywords();
                            // The chain ends after the last index. With two images it finishes
                            // when index is 1, and a null or empty list finishes after the first
                            // request. On finishing, onComplete gets the id as a String.
                            if (files == null || files.size() == 0 || index == files.size() - 1) {
                                // 全部完成
                                handler.sendMessage(successMessage(bundleId, compositionId));
                            } else {
                                // 继续发送剩下的图片
                                if (info.getCompositionId() == -1) {
                                    // Only the first id is kept in info. The later requests send
                                    // it as composition_id because uploadCompositionPage reads it
                                    // from info.
                                    info.setCompositionId(StringUtils.parseInt(compositionId));
                                }
                                // The next request starts from this worker thread inside the
                                // response callback, so pages go out strictly one after another
                                // and a failure stops the rest.
                                uploadCompositionPage(bundleId, studentId, info, index + 1, listener);
                            }
                        } else {
                            // 错误
                            handler.sendMessage(handler
                                    .obtainMessage(MSG_ERROR, bundleId, StringUtils.parseInt(statusCode), errorMessage));
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, bundleId, -100, "上传失败，请重新上传"));
                }
            }
        });

        return true;
    }

    /**
     * 科学作文提交文字
     * 
     * @param params
     *            表单参数
     * @return
     */
    public boolean submitText(Map<String, String> params, UploadListener listener) {
        // One request with no bundle. Every message uses -1 as the bundle id, so on success and
        // error the handler skips the BundleStore updates.
        HashMap<String, String> form = new HashMap<String, String>();
        this.listener = listener;
        form.put("student_id", params.get("student_id"));
        form.put("text", params.get("text"));
        form.put("title", params.get("title"));
        form.put("type", params.get("type"));

        sendRequest(-1, ApiUrls.uploadCompositionUrl, form, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String statusCode = JsonHelper.getString(json, "statuscode");
                    String errorMessage = JsonHelper.getString(json, "error");

                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, -1)); // 完成、取消
                        cancelled = false;
                    } else {
                        if (statusCode != null && statusCode.equals("0")) {
                            // 完成
                            handler.sendMessage(successMessage(-1, null));
                        } else {
                            // 错误
                            handler.sendMessage(handler
                                    .obtainMessage(MSG_ERROR, -1, StringUtils.parseInt(statusCode), errorMessage));
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, -1, -100, "上传失败，请重新上传"));
                }
            }
        });

        return true;
    }

    /**
     * 上传习题
     * 
     * @param lesson
     * @param listener
     * @return
     */
    public synchronized int uploadHomework(LessonDetail2 lesson, UploadListener listener) {
        Bundle b = new Bundle();
        b.putString("type", IdType.homework_id.toString());
        int bundleId = BundleStore.getInstance().addBundle(b);
        // A null homeworkId marks the first request, and index -1 sends the text fields without an
        // image.
        uploadHomeworkPage(bundleId, null, lesson, -1, listener);
        return bundleId;
    }

    /**
     * 上传习题页面
     * 
     * @param bundleId
     * @param homeworkId
     * @param lesson
     * @param index
     * @param listener
     * @return
     */
    private synchronized boolean uploadHomeworkPage(final int bundleId, final String homeworkId,
            final LessonDetail2 lesson, int index, UploadListener listener) {
        String bitmapString = null;
        // The chain below moves index only from -1 up to size-1, which is why get(index) is called
        // without a size check.
        if (index != -1 && lesson.getMaterials() != null && lesson.getMaterials().get(index) != null) {
            bitmapString = StringUtils.imageToBase64(new File(lesson.getMaterials().get(index)));
        }
        this.listener = listener;

        HashMap<String, String> form = new HashMap<String, String>();
        if (homeworkId != null) {
            form.put("homework_id", homeworkId + ""); // 首次上传不传
        }
        String pagesString = lesson.joinPageNumbers();
        // class_id carries the joined page numbers and is left out when joinPageNumbers returns
        // null.
        if (pagesString != null) {
            form.put("class_id", pagesString);
        }
        form.put("teacher_id", lesson.getDuration() + "");
        form.put("title", lesson.getTitle()); // 作业标题
        form.put("text", lesson.getSummary()); // 文本内容
        form.put("online_submission", lesson.getPageCount() + ""); // 是否需要在线提交
        if (bitmapString != null) {
            form.put("file", bitmapString); // 作业文件
            form.put("suffix", IMAGE_SUFFIX); // 上传文件的后缀名
        }

        sendRequest(bundleId, ApiUrls.homeworkUrl, form, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String statusCode = JsonHelper.getString(json, "statuscode");
                    String errorMessage = JsonHelper.getString(json, "error");
                    String newHomeworkId = JsonHelper.getString(json, "homework_id");

                    // Each successful response that carries homework_id overwrites the stored id
                    // and fires onIdAssigned.
                    if (statusCode != null && statusCode.equals("0") && !TextUtils.isEmpty(newHomeworkId)) {
                        BundleStore.getInstance().getBundle(bundleId).putString("id", newHomeworkId); // 这里用homework_id
                        handler.sendMessage(handler.obtainMessage(MSG_ID, newHomeworkId));
                    }

                    // A response without homework_id keeps the id passed in. The next page and the
                    // final onComplete therefore use the most recent id the server returned.
                    if (newHomeworkId == null) {
                        newHomeworkId = homeworkId;
                    }

                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, bundleId)); // 完成、取消
                        cancelled = false;
                    } else {
                        if (statusCode != null && statusCode.equals("0")) {
                            // 完成
                            List<String> files = lesson.getMaterials();
                            // The last material ends the chain, and onComplete receives the
                            // homework id as a String. A null or empty material list finishes
                            // after the first request.
                            if (files == null || files.size() == 0 || index == files.size() - 1) {
                                // 全部完成
                                handler.sendMessage(successMessage(bundleId, newHomeworkId));
                            } else {
                                // 继续发送剩下的文件
                                uploadHomeworkPage(bundleId, newHomeworkId, lesson, index + 1, listener);
                            }
                        } else {
                            // 错误
                            handler.sendMessage(handler
                                    .obtainMessage(MSG_ERROR, bundleId, StringUtils.parseInt(statusCode), errorMessage));
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, bundleId, -100, "消息发布失败，请重新发布"));
                }
            }
        });

        return true;
    }

    /**
     * 提交作业
     * 
     * @param homeworkId
     * @param studentId
     * @param group
     * @param listener
     * @return
     */
    public synchronized int uploadFinishedWork(int homeworkId, int studentId, TagGroup group, String compositionJson,
            String tapesJson, UploadListener listener) {
        Bundle b = new Bundle();
        b.putString("type", IdType.finished_id.toString());
        int bundleId = BundleStore.getInstance().addBundle(b);
        // finishedId -1 marks the first request. Index -1 sends the text, composition and tape
        // fields without an image.
        uploadFinishedWorkPage(bundleId, -1, homeworkId, studentId, group, compositionJson, tapesJson, -1, listener);
        return bundleId;
    }

    /**
     * 提交作业页面
     * 
     * @param bundleId
     * @param finishedId
     * @param homeworkId
     * @param studentId
     * @param group
     * @param index
     * @param listener
     * @return
     */
    private synchronized boolean uploadFinishedWorkPage(final int bundleId, final int finishedId, final int homeworkId,
            final int studentId, final TagGroup group, final String compositionJson, final String tapesJson, int index,
            UploadListener listener) {
        String bitmapString = null;
        // Bounds and null checks: an index outside the tag list or a null entry sends no file.
        if (group.getTags() != null && index >= 0 && group.getTags().size() > index
                && group.getTags().get(index) != null) {
            bitmapString = StringUtils.imageToBase64(new File(group.getTags().get(index)));
        }
        this.listener = listener;

        HashMap<String, String> form = new HashMap<String, String>();
        if (finishedId != -1) {
            form.put("finished_id", finishedId + ""); // 首次上传不传
        }
        form.put("homework_id", homeworkId + "");
        form.put("student_id", studentId + "");
        // The text field is sent only when the group name is non-empty.
        if (group.getName() != null && !TextUtils.isEmpty(group.getName())) {
            form.put("text", group.getName()); // 文本内容
        }
        if (!TextUtils.isEmpty(compositionJson)) {
            form.put("composition_id", compositionJson);
        }
        if (!TextUtils.isEmpty(tapesJson)) {
            form.put("tapes_id", tapesJson);
        }
        if (bitmapString != null) {
            form.put("file", bitmapString); // 作业文件
        }
        // suffix is sent with every request, including the first one, which has no file.
        form.put("suffix", IMAGE_SUFFIX); // 上传文件的后缀名

        sendRequest(bundleId, ApiUrls.uploadWorksUrl, form, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String statusCode = JsonHelper.getString(json, "statuscode");
                    String errorMessage = JsonHelper.getString(json, "error");
                    // -1 is treated as "no id returned", both here and in the fallback below.
                    int newFinishedId = StringUtils.parseInt(JsonHelper.getString(json, "finished_id"));

                    if (statusCode != null && statusCode.equals("0") && newFinishedId != -1) {
                        BundleStore.getInstance().getBundle(bundleId).putString("id", newFinishedId + ""); // 这里用finished_id
                        handler.sendMessage(handler.obtainMessage(MSG_ID, newFinishedId + ""));
                    }

                    // Without a new id in the response, the chain keeps the id it was given, so
                    // every later page carries the first finished_id the server returned.
                    if (newFinishedId == -1) {
                        newFinishedId = finishedId;
                    }

                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, bundleId)); // 完成、取消
                        cancelled = false;
                    } else {
                        if (statusCode != null && statusCode.equals("0")) {
                            // 完成
                            List<String> files = group.getTags();
                            // onComplete gets the finished id as an Integer here, while the
                            // homework and composition flows pass a String.
                            if (files == null || files.size() == 0 || index == files.size() - 1) {
                                // 全部完成
                                handler.sendMessage(successMessage(bundleId, newFinishedId));
                            } else {
                                // 继续发送剩下的文件
                                uploadFinishedWorkPage(bundleId, newFinishedId, homeworkId, studentId, group,
                                        compositionJson, tapesJson, index + 1, listener);
                            }
                        } else {
                            // 错误
                            handler.sendMessage(handler
                                    .obtainMessage(MSG_ERROR, bundleId, StringUtils.parseInt(statusCode), errorMessage));
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, bundleId, -100, "上传失败，请重新上传"));
                }
            }
        });

        return true;
    }

    /**
     * 上传互动交流信息
     * 
     * @param role
     * @param userId
     * @param contentType
     * @param content
     * @param keywords
     * @param listener
     * @return
     */
    public synchronized int uploadInfo(Role role, int userId, ContentType contentType, String compositionJson,
            String content, String[] keywords, UploadListener listener) {
        Bundle b = new Bundle();
        b.putString("type", IdType.info_id.toString());
        int bundleId = BundleStore.getInstance().addBundle(b);
        // infoId -1 marks the first request and index -1 sends it without an image. The keywords
        // array holds image paths that are sent one per request afterwards.
        uploadInfoFile(bundleId, -1, role, userId, contentType, compositionJson, content, keywords, -1, listener);
        return bundleId;
    }

    /**
     * Posts a composition to the info endpoint as Role.STUDENT with ContentType.COMPOSITION and no
     * text or images. Because keywords is null, the chain ends after one request.
     */
    public synchronized int uploadStudentComposition(int studentId, String compositionJson,
            UploadListener listener) {
        Bundle b = new Bundle();
        b.putString("type", IdType.info_id.toString());
        int bundleId = BundleStore.getInstance().addBundle(b);
        uploadInfoFile(bundleId, -1, Role.STUDENT, studentId, ContentType.COMPOSITION, compositionJson, null, null,
                -1, listener);
        return bundleId;
    }

    /**
     * 上传互动交流文件：首次上传infoId传-1
     * 
     * @param bundleId
     * @param infoId
     * @param role
     * @param userId
     * @param contentType
     * @param content
     * @param keywords
     * @param index
     * @param listener
     * @return
     */
    private synchronized boolean uploadInfoFile(final int bundleId, final int infoId, final Role role,
            final int userId, final ContentType contentType, final String compositionJson, final String content,
            final String[] keywords, int index, UploadListener listener) {
        String bitmapString = null;
        // A null array, an index outside it or a null path sends the request without a file.
        if (keywords != null && index >= 0 && keywords.length > index && keywords[index] != null) {
            bitmapString = StringUtils.imageToBase64(new File(keywords[index]));
        }
        this.listener = listener;

        HashMap<String, String> form = new HashMap<String, String>();
        if (infoId != -1) {
            // info_id is sent only from the second request on; the first one is identified by the
            // missing field.
            form.put("info_id", infoId + "");
        }
        form.put("identity", role.getValue() + "");// Role
        form.put("user_id", userId + ""); // userId
        form.put("type", contentType.getValue() + ""); // 0 默认 1 不需要传图片 2 需要传图片 3科学作文
        if (!TextUtils.isEmpty(content)) {
            // The text goes through ContentEncoder first and is URL-encoded again in encodeForm.
            form.put("content", ContentEncoder.encode(content)); // 文本内容
        }
        if (!TextUtils.isEmpty(compositionJson)) {
            form.put("composition_id", compositionJson); // 科学作文
        }
        if (bitmapString != null) {
            form.put("file", bitmapString); // 上传文件
        }

        form.put("suffix", IMAGE_SUFFIX); // 上传文件的后缀名

        sendRequest(bundleId, ApiUrls.informationUrl, form, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String statusCode = JsonHelper.getString(json, "statuscode");
                    String errorMessage = JsonHelper.getString(json, "error");
                    // The server returns the new id as community_id, while requests send it back
                    // as info_id.
                    int newInfoId = StringUtils.parseInt(JsonHelper.getString(json, "community_id"));

                    // The stored id is the number turned back into a String, so an id like 7 is
                    // stored as "7".
                    if (statusCode != null && statusCode.equals("0") && newInfoId != -1) {
                        BundleStore.getInstance().getBundle(bundleId).putString("id", newInfoId + ""); // 这里用community_id
                        handler.sendMessage(handler.obtainMessage(MSG_ID, newInfoId + ""));
                    }

                    if (newInfoId == -1) {
                        newInfoId = infoId;
                    }

                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, bundleId)); // 完成、取消
                        cancelled = false;
                    } else {
                        // On the last image, or at once when there are none, onComplete receives
                        // the info id as an Integer.
                        if (statusCode != null && statusCode.equals("0")) {
                            // 完成
                            if (keywords == null || keywords.length == 0 || index == keywords.length - 1) {
                                // 全部完成
                                handler.sendMessage(successMessage(bundleId, newInfoId));
                            } else {
                                // 继续发送剩下的图片
                                uploadInfoFile(bundleId, newInfoId, role, userId, contentType, compositionJson, content,
                                        keywords, index + 1, listener);
                            }
                        } else {
                            // 错误
                            handler.sendMessage(handler
                                    .obtainMessage(MSG_ERROR, bundleId, StringUtils.parseInt(statusCode), errorMessage));
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, bundleId, -100, "上传失败，请重新上传"));
                }
            }
        });

        return true;
    }

    /**
     * Only raises the flag; the worker or response callback that checks it next posts MSG_CANCEL.
     * If no request is running, the flag stays set and the next upload on this instance is
     * cancelled in sendRequest before it sends anything.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * 编码表单数据
     * 
     * @param tapesResult
     * @return
     */
    private byte[] encodeForm(HashMap<String, String> tapesResult) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : tapesResult.entrySet()) {
            // Keys and values are URL-encoded as UTF-8. For example, {a="1+2", b="x"} becomes
            // "a=1%2B2&b=x", with pairs in HashMap iteration order. A null value makes the encoder
            // throw, and inside sendRequest that is caught and reported as error -100.
            sb.append(encodeField(entry.getKey())).append("=")
                    .append(encodeField(entry.getValue())).append("&");
        }
        // Removes the trailing "&". sendRequest always adds the common fields first, so the map is
        // never empty here. URLEncoder output is ASCII, so the default charset of getBytes does
        // not change the bytes.
        return sb.deleteCharAt(sb.length() - 1).toString().getBytes();
    }

    /**
     * The UTF-8 charset is always supported by Java, so the checked exception is rethrown
     * unchecked.
     */
    private static String encodeField(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs one POST on a new thread in this order: cancel check, MSG_START, common fields,
     * connection setup, encoding, chunked writing with progress, then reading the response. The
     * body is passed to callback on this worker thread, so JSON parsing and any next-page request
     * also run off the main thread.
     */
    private void sendRequest(final int bundleId, final String url, final HashMap<String, String> form,
            final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStream outputStream = null;
                DataOutputStream dataOutput = null;
                InputStream is = null;
                BufferedReader streamReader = null;

                try {
                    // A cancel set before the thread runs stops the request before MSG_START, so
                    // the listener gets onCancelled without onStart.
                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, bundleId)); // 完成、取消
                        cancelled = false;
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_START)); // 开始
                        // 加入公共表单数据
                        form.put("format", "json");
                        // The common fields are written into the caller's map and overwrite any
                        // key of the same name. Chained page requests build a new map each time,
                        // so they are added fresh.
                        form.put("platform", "android");
                        form.put("category", "8");
                        form.put("client", "neuchild");
                        form.put("version", AppConfig.getInstance().getVersionName());

                        URL userUrl = new URL(url);
                        connection = (HttpURLConnection) userUrl.openConnection();
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setUseCaches(false);
                        // Redirects are not followed, so a 3xx status lands in the error branch
                        // with its code.
                        connection.setInstanceFollowRedirects(false);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        // 20 seconds each for connecting and for every blocking read.
                        connection.setReadTimeout(20000);
                        connection.setConnectTimeout(20000);

                        // The whole body is built in memory first. Its byte length sets
                        // fixed-length streaming, so the connection sends the bytes as they are
                        // written instead of buffering the body to compute a length.
                        byte[] data = encodeForm(form); // 表单数据
                        ByteArrayInputStream bis = new ByteArrayInputStream(data);

                        // 数据长度已知，使用定长流模式
                        connection.setFixedLengthStreamingMode(data.length);
                        // 发送数据
                        outputStream = connection.getOutputStream();
                        dataOutput = new DataOutputStream(outputStream);

                        long totalFileSize = data.length;
                        long sentLength = 0;

                        // Checked again after the connection is opened and the body is encoded,
                        // both of which can take time for large images.
                        if (cancelled) {
                            handler.sendMessage(handler.obtainMessage(MSG_CANCEL, bundleId)); // 完成、取消
                            cancelled = false;
                        } else {
                            // 每次最大读取为1024字节
                            int bufferSize = 1024;
                            byte[] buffer = new byte[bufferSize];
                            int length = -1;
                            // The in-memory body is copied in 1024-byte chunks so the cancel flag
                            // can be checked and progress posted between writes.
                            while ((length = bis.read(buffer)) != -1) {
                                if (cancelled) {
                                    handler.sendMessage(handler.obtainMessage(MSG_CANCEL, bundleId)); // 完成、取消
                                    cancelled = false;
                                    // Returning here still runs the finally block, which
                                    // disconnects with the body only partly sent.
                                    return;
                                }

                                // 向服务器写数据
                                dataOutput.write(buffer, 0, length);
                                sentLength += length;
                                // Message args are ints, so the long counters are narrowed when
                                // they are posted.
                                int progress = (int) sentLength;
                                // 计算进度
                                handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, progress,
                                        (int) totalFileSize)); // 进度
                            }

                            if (cancelled) {
                                handler.sendMessage(handler.obtainMessage(MSG_CANCEL, bundleId)); // 完成、取消
                                cancelled = false;
                            } else {
                                int responseCode = connection.getResponseCode();
                                // Only 200 and 206 count as success. Any other status becomes
                                // MSG_ERROR with the HTTP code in arg2, and the flag is cleared.
                                if (responseCode == 200 || responseCode == 206) {
                                    is = connection.getInputStream();
                                    streamReader = new BufferedReader(new InputStreamReader(is));
                                    String readLine;
                                    StringBuilder responseResult = new StringBuilder();

                                    // readLine drops line breaks, so a body split over several
                                    // lines is joined into one string before JSON parsing.
                                    while ((readLine = streamReader.readLine()) != null) {
                                        responseResult.append(readLine);
                                    }

                                    // A cancel that arrives after the server has answered still
                                    // skips the callback, so no id from this response reaches the
                                    // bundle.
                                    if (cancelled) {
                                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, bundleId)); // 完成、取消
                                        cancelled = false;
                                    } else {
                                        if (callback != null) {
                                            callback.onResponse(responseResult.toString());
                                        }
                                    }
                                } else {
                                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, bundleId,
                                            connection.getResponseCode(), "网络连接失败"));
                                    cancelled = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a bad URL, a timeout, an I/O error or a form value
                    // the encoder rejects, is reported as -100. The cancel flag is not reset on
                    // this path.
                    Logger.e(TAG, e.toString());
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, bundleId, -100, "上传失败，请重新上传"));
                } finally {
                    // Failures while releasing the connection and streams are ignored, so cleanup
                    // never posts a second error.
                    try {
                        if (connection != null) {
                            connection.disconnect();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (dataOutput != null) {
                            dataOutput.flush();
                        }
                        if (dataOutput != null) {
                            dataOutput.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (streamReader != null) {
                            streamReader.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    /**
     * 上传进度监听
     */
    public interface UploadListener {
        /**
         * Every method runs on the main thread, because calls arrive only through handler.
         */
        public void onStart();

        /**
         * extra depends on the upload: the image URL for avatars and profiles, a String id for
         * compositions and homework, an Integer id for finished work and info posts, and null for
         * lesson files and submitText.
         */
        public void onComplete(Object extra);

        /**
         * errorCode is the server statuscode, the HTTP status code, or -100 for a local failure or
         * an unparsable response.
         */
        public void onFailure(int errorCode, String message);

        /**
         * Counts bytes of the encoded form body, not of the source file, so totals include the
         * text fields and the encoding overhead.
         */
        public void onProgress(long progress, long total);

        /**
         * Fires for each response that carries an id, so an upload with several pages may call it
         * once per page.
         */
        public void onIdAssigned(String id);

        /**
         * The upload stopped at a cancel check; no success or failure follows for that request.
         */
        public void onCancelled();
    }

    /**
     * Called on the sendRequest worker thread with the full response body, only for HTTP 200 or
     * 206 and only when no cancel is pending.
     */
    private interface ResponseCallback {
        public void onResponse(String result);
    }
}
