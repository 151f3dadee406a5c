/*
 * Shows a bottom popup of share buttons and, on a tap, passes the tapped channel and the current
 * share data to ShareUtils. Share data is set through the constructor or setShareData. When a
 * ShareProvider is set, the tapped channel's provider info replaces that data on every tap.
 * platformMap both wires the button click listeners and turns a tapped view id back into a
 * channel. The context is cast to Activity when sharing, so it must be one.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.neuchild.data.ShareInfo;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.Logger;
import com.neusoft.neuchild.utils.ShareUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * The image to share (shareTarget) may be an Integer, a String or a Bitmap;
 * any other type is only logged.
 */
public class SharePopup implements View.OnClickListener {
    int shareType;
    private PopupWindow popupWindow;
    private Context context;
    private Object shareTarget;
    private ShareUtils.ShareListener shareListener;
    private String url;
    private String title;
    private String content;
    private ShareProvider shareProvider;
    /**
     * Maps button view ids to share channels, filled by an instance initializer. Only buttons
     * listed here receive clicks from this popup.
     */
    private SparseArray<ShareUtils.ShareChannel> platformMap = new SparseArray<ShareUtils.ShareChannel>(){
        {
            put(R.id.xtpopupshareWechatMomentImageButton, ShareUtils.ShareChannel.WEIXIN_CIRCLE);
            put(R.id.xtpopupshareWechatImageButton, ShareUtils.ShareChannel.WEIXIN);
            put(R.id.xtpopupshareQqImageButton, ShareUtils.ShareChannel.QQ);
            put(R.id.xtpopupshareQzoneImageButton, ShareUtils.ShareChannel.QZONE);
            put(R.id.xtpopupshareSinaImageButton, ShareUtils.ShareChannel.SINA);
        }
    };

    public SharePopup(Context context) {
        // All share data starts null, so without setShareData or setShareProvider a tap reaches
        // only the log branch.
        this(context, null, null, null, null);
    }

    public SharePopup(Context context, Object shareTarget, String url, String title, String content) {
        this.context = context;
        setShareData(shareTarget, url, title, content);
        initPopup(context);
    }

    /**
     * @param shareTarget
     *            the image to share: an Integer, a String or a Bitmap
     */
    public void setShareData(Object shareTarget, String url, String title, String content) {
        this.shareTarget = shareTarget;
        this.url = url;
        this.title = title;
        this.content = content;
    }

    private void initPopup(Context context) {
        View contentView = LayoutInflater.from(this.context)
                .inflate(R.layout.xt_popup_share,
                        new RelativeLayout(context), false);

        // The last argument makes the popup focusable; the width fills the parent and the height
        // wraps the buttons.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击背景关闭popupWindow
        Bitmap bp2 = null;
        // A drawable built from a null bitmap gives the window a background with no visible image.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bp2));
        popupWindow.setOutsideTouchable(true);

        // Each id in platformMap must exist in xt_popup_share, since findViewById is dereferenced
        // directly.
        for (int i = 0; i < platformMap.size(); i++) {
            contentView.findViewById(platformMap.keyAt(i)).setOnClickListener(this);
        }
    }

    public void setShareListener(ShareUtils.ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * 设置后，分享时以其提供的内容替换url，title，content及分享图片
     */
    public void setShareProvider(ShareProvider shareProvider) {
        this.shareProvider = shareProvider;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View view) {
        DeviceUtils.playClickSound(view.getContext());

        // With a provider, the provider's info for the tapped channel overwrites the image, url,
        // title and content before sharing.
        if (shareProvider != null) {
            ShareInfo shareInfo = null;
            // Taps come from the buttons registered in initPopup, whose ids all map to a channel.
            switch (platformMap.get(view.getId())) {
                case WEIXIN_CIRCLE:
                    shareInfo = shareProvider.getWechatMomentShareInfo();

                    // The WeChat and QQ branches fetch the provider info first, then stop with a
                    // toast if the matching app is missing, so nothing is shared and the popup
                    // stays open. Sina has no install check.
                    if (!AppInstallChecker.isWechatInstalled(context)) {
                        ToastUtils.show(context, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                        return;
                    }

                    break;
                case WEIXIN:
                    shareInfo = shareProvider.getWechatShareInfo();

                    if (!AppInstallChecker.isWechatInstalled(context)) {
                        ToastUtils.show(context, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                        return;
                    }
                    break;
                case QQ:
                    shareInfo = shareProvider.getQqShareInfo();

                    if (!AppInstallChecker.isQqInstalled(context)) {
                        ToastUtils.show(context, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                        return;
                    }

                    break;
                case QZONE:
                    shareInfo = shareProvider.getQzoneShareInfo();

                    if (!AppInstallChecker.isQqInstalled(context)) {
                        ToastUtils.show(context, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                        return;
                    }

                    break;
                case SINA:
                    shareInfo = shareProvider.getSinaShareInfo();
                    break;
                default:
                    ToastUtils.show(context, "未处理的平台");
                    return;
            }
            // Stores the provider's values through the same setter the constructor uses, so the
            // type checks below see them.
            setShareData(shareInfo.image, shareInfo.url, shareInfo.title, shareInfo.content);
        }

        // A null image also falls through to the log branch. The popup is dismissed after any
        // branch of this chain.
        if (shareTarget instanceof Integer) {
            ShareUtils.shareImageRes((Activity)context, platformMap.get(view.getId()),
                    (Integer)shareTarget, url, title, content, shareListener);
        } else if (shareTarget instanceof String) {
            ShareUtils.shareImagePath((Activity)context, platformMap.get(view.getId()),
                    (String)shareTarget, url, title, content, shareListener);
        } else if (shareTarget instanceof Bitmap) {
            ShareUtils.shareBitmap((Activity)context, platformMap.get(view.getId()),
                    (Bitmap)shareTarget, url, title, content, shareListener);
        } else {
            Logger.e("SharePopup", "未处理的图片类型");
        }
        this.dismiss();
    }

    public enum SharePlatform {
        SINA, QZONE, QQ, WECHAT_MOMENT, WECHAT,
    }

    /**
     * One method per channel; onClick calls only the one for the tapped button. In this package,
     * implementations answer Qzone with their QQ info.
     */
    public interface ShareProvider {
        ShareInfo getSinaShareInfo();
        ShareInfo getQzoneShareInfo();
        ShareInfo getQqShareInfo();
        ShareInfo getWechatShareInfo();
        ShareInfo getWechatMomentShareInfo();
    }
}
