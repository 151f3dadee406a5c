/*
 * Builds the share payloads for one composition: a link, a description, an image resource and a
 * title for each channel that SharePopup offers. The constructor fixes the id, share title and
 * description prefix once. Each getter then formats the share-page link with that id and the
 * "text" kind, and fills the titleResId string with three arguments. For WeChat these are a
 * bracketed app-name tag, the prefix and nothing. For QQ and Qzone the tag is dropped. For Sina a
 * tail with the app name and the link is added.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

import android.content.Context;

import com.neusoft.neuchild.data.ShareInfo;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.network.ApiUrls;

public class CompositionShareProvider implements SharePopup.ShareProvider {
    private Context context;
    private String descriptionPrefix;
    private int titleResId;
    private String compositionId;
    private String shareTitle;
    private String appName;

    public CompositionShareProvider(Context context, String descriptionPrefix,
                                    CompositionInfo compositionInfo, String type) {
        this.context = context;
        // A null prefix becomes empty, so the format arguments below never contain null.
        if (descriptionPrefix == null) {
            descriptionPrefix = "";
        }

        this.descriptionPrefix = descriptionPrefix;
        // Concatenating with "" turns the id into its decimal string for the URL format.
        this.compositionId = compositionInfo.getCompositionId() + "";
        this.appName = context.getString(R.string.neumedia_name);

        this.titleResId = R.string.xt_share_composition_wx_moment;
        // type must not be null, because equals is called on it. With "_word", the author text is
        // appended after the title, cut to its first 50 characters; for example, a 60-character
        // author keeps characters 0 to 49.
        if (type.equals("_word")) {
            this.shareTitle = compositionInfo.getTitle() +
                    (compositionInfo.getAuthor().toString().length() <= 50 ?
                            compositionInfo.getAuthor().toString()
                            : compositionInfo.getAuthor().toString().substring(0, 50));
        } else {
            this.shareTitle = compositionInfo.getTitle();
        }
    }

    @Override
    public ShareInfo getWechatMomentShareInfo() {
        // Both WeChat getters build identical info; only the channel the popup passes to the share
        // call differs.
        String shareUrl = String.format(ApiUrls.sharePageUrl, compositionId, "text");
        String desc = context.getString(titleResId, "【" + appName + "】", descriptionPrefix, "");
        return new ShareInfo(shareUrl, desc, R.drawable.xt_img_share_composition, shareTitle);
    }

    @Override
    public ShareInfo getWechatShareInfo() {
        String shareUrl = String.format(ApiUrls.sharePageUrl, compositionId, "text");
        String desc = context.getString(titleResId, "【" + appName + "】", descriptionPrefix, "");
        return new ShareInfo(shareUrl, desc, R.drawable.xt_img_share_composition, shareTitle);
    }

    @Override
    public ShareInfo getQzoneShareInfo() {
        return getQqShareInfo();
    }

    @Override
    public ShareInfo getQqShareInfo() {
        String shareUrl = String.format(ApiUrls.sharePageUrl, compositionId, "text");
        // The first format argument is empty here, so QQ and Qzone descriptions carry no bracketed
        // app name.
        String desc = context.getString(titleResId, "", descriptionPrefix, "");
        return new ShareInfo(shareUrl, desc, R.drawable.xt_img_share_composition, shareTitle);
    }

    @Override
    public ShareInfo getSinaShareInfo() {
        String shareUrl = String.format(ApiUrls.sharePageUrl, compositionId, "text");
        // The third argument carries the app name followed by the full link. The resulting
        // description is also passed as the title.
        String desc = context.getString(titleResId, "", descriptionPrefix, "更多精彩尽在" + appName + shareUrl);
        return new ShareInfo(shareUrl, desc, R.drawable.xt_img_share_composition, desc);
    }

}
