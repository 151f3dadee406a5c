/*
 * Builds class-invitation share payloads. Every channel links to the join-class page, formatted
 * with a class id and the course's note, and describes the invite with the xt_teacher_invite_you
 * string. Sina fills all three arguments, including the course title and label, and reuses the
 * description as its title. QQ, Qzone and both WeChat channels pass only the teacher name and use
 * the course title plus label as the title.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

import android.content.Context;

import com.neusoft.neuchild.data.ShareInfo;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.network.ApiUrls;

public class TeacherInviteShareProvider implements SharePopup.ShareProvider {
    private Context context;
    private String classId;
    private String teacherName;
    private String shareText;
    private Course teacherInfo;

    public TeacherInviteShareProvider(Context context, BookInfo bookInfo, Course teacherInfo) {
        this.context = context;
        // classId is the book info's chapter count as a decimal string, and teacherName is its
        // subtitle.
        this.classId = bookInfo.getChapterCount() + "";
        this.teacherName = bookInfo.getSubtitle();
        this.teacherInfo = teacherInfo;
        // Title and label are joined without a separator, so any spacing must already be in the
        // values.
        this.shareText = this.teacherInfo.getTitle() + this.teacherInfo.getLabel();
    }

    @Override
    public ShareInfo getSinaShareInfo() {
        String shareUrl = String.format(ApiUrls.joinClsPageUrl,
                classId, teacherInfo.getNote());
        String desc = context.getString(R.string.xt_teacher_invite_you, teacherName,
                teacherInfo.getTitle(), teacherInfo.getLabel());
        // The Sina description doubles as the title, with the course title and label written
        // inside it.
        return new ShareInfo(shareUrl, desc, R.drawable.ic_icon, desc);
    }

    @Override
    public ShareInfo getQzoneShareInfo() {
        // Qzone shares exactly the QQ payload.
        return getQqShareInfo();
    }

    @Override
    public ShareInfo getQqShareInfo() {
        String shareUrl = String.format(ApiUrls.joinClsPageUrl,
                classId, teacherInfo.getNote());
        String desc = context.getString(R.string.xt_teacher_invite_you, teacherName, "", "");
        return new ShareInfo(shareUrl, desc, R.drawable.ic_icon, shareText);
    }

    @Override
    public ShareInfo getWechatShareInfo() {
        String shareUrl = String.format(ApiUrls.joinClsPageUrl,
                classId, teacherInfo.getNote());
        String desc = context.getString(R.string.xt_teacher_invite_you, teacherName, "", "");
        return new ShareInfo(shareUrl, desc, R.drawable.ic_icon, shareText);
    }

    @Override
    public ShareInfo getWechatMomentShareInfo() {
        String shareUrl = String.format(ApiUrls.joinClsPageUrl,
                classId, teacherInfo.getNote());
        String desc = context.getString(R.string.xt_teacher_invite_you, teacherName, "", "");
        return new ShareInfo(shareUrl, desc, R.drawable.ic_icon, shareText);
    }

}
