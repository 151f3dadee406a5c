/*
 * Builds per-channel share payloads for a record or a composition, all linking to the share page
 * with the "audio" kind. Each constructor fixes an id, a title resource and a share title. The
 * getters format the same link and fill the title resource with three arguments. WeChat gets a
 * bracketed app-name tag, QQ and Qzone get none, and Sina carries the link plus an app-name tail
 * inside its description.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

import android.content.Context;

import com.neusoft.neuchild.data.ShareInfo;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Record;
import com.neusoft.neuchild.xuetang.teacher.network.ApiUrls;

public class RecordShareProvider implements SharePopup.ShareProvider {
    private Context context;
    private String descriptionPrefix;
    private int titleResId;
    private String recordId;
    private String shareTitle;
    private String appName;

    public RecordShareProvider(Context context, String descriptionPrefix, Record record) {
        this.context = context;
        // A null prefix becomes empty, so no format argument is null.
        if (descriptionPrefix == null) {
            descriptionPrefix = "";
        }

        this.descriptionPrefix = descriptionPrefix;
        // The record's grade, as a decimal string, is the id placed in the share link.
        this.recordId = record.getGrade() + "";
        this.appName = context.getString(R.string.neumedia_name);

        this.titleResId = R.string.xt_share_record_wx_moment;

        // The share title is the unit and lesson numbers formatted into xt_which_unit_lesson.
        this.shareTitle = this.context
                .getString(R.string.xt_which_unit_lesson, record.getUnitNo(), record.getLessonNo());
    }

    public RecordShareProvider(Context context, String descriptionPrefix,
                               CompositionInfo compositionInfo) {
        this.context = context;
        if (descriptionPrefix == null) {
            descriptionPrefix = "";
        }

        this.descriptionPrefix = descriptionPrefix;
        // Composition variant: the composition id and the composition title resource are used, and
        // the title is wrapped in 《》.
        this.recordId = compositionInfo.getCompositionId() + "";
        this.appName = context.getString(R.string.neumedia_name);

        this.titleResId = R.string.xt_share_composition_wx_moment;
        this.shareTitle = "《" + compositionInfo.getTitle() + "》";
    }

    @Override
    public ShareInfo getWechatMomentShareInfo() {
        String shareUrl = String.format(ApiUrls.sharePageUrl, recordId, "audio");
        String desc = context.getString(titleResId, "【" + appName + "】", descriptionPrefix, "");
        return new ShareInfo(shareUrl, desc, R.drawable.xt_img_share_record, shareTitle);
    }

    @Override
    public ShareInfo getWechatShareInfo() {
        String shareUrl = String.format(ApiUrls.sharePageUrl, recordId, "audio");
        String desc = context.getString(titleResId, "【" + appName + "】", descriptionPrefix, "");
        return new ShareInfo(shareUrl, desc, R.drawable.xt_img_share_record, shareTitle);
    }

    @Override
    public ShareInfo getQzoneShareInfo() {
        return getQqShareInfo();
    }

    @Override
    public ShareInfo getQqShareInfo() {
        String shareUrl = String.format(ApiUrls.sharePageUrl, recordId, "audio");
        // QQ and Qzone descriptions omit the bracketed app name.
        String desc = context.getString(titleResId, "", descriptionPrefix, "");
        return new ShareInfo(shareUrl, desc, R.drawable.xt_img_share_record, shareTitle);
    }

    @Override
    public ShareInfo getSinaShareInfo() {
        String shareUrl = String.format(ApiUrls.sharePageUrl, recordId, "audio");
        // The link is embedded in the description text, followed by the app-name tail.
        String desc = context
                .getString(titleResId, "", descriptionPrefix, shareUrl + "更多精彩尽在" + appName + "APP");
        // For Sina the link field is empty, so the link reaches the post only through the
        // description, which also serves as the title.
        return new ShareInfo("", desc, R.drawable.xt_img_share_record, desc);
    }

}
