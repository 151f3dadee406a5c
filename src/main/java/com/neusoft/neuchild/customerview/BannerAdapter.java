/*
 * Feeds a Gallery banner with ad pictures. While there is at least one ad it reports a count of
 * Integer.MAX_VALUE, and positions wrap round the list by remainder. Each view that getView makes
 * or reuses is sized to the screen width, loaded through ImageLoader and recorded in a list of
 * live views. That list is pruned of views that have left their parent, and release() empties the
 * pictures of the views still in it.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.data.AdvertisementList;
import com.neusoft.neuchild.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The pictures of a Gallery banner, repeated without end so the banner can turn round and round.
 * An item's id is the recommended list its ad leads to.
 */
public class BannerAdapter extends BaseAdapter {

    private final Context context;
    private final List<AdvertisementList.Advertisement> ads;
    /** The banner's width over its height. */
    private final int ratio;
    private final List<ImageView> views = new ArrayList<>();

    public BannerAdapter(Context context, List<AdvertisementList.Advertisement> ads, int ratio) {
        this.context = context;
        this.ads = ads;
        this.ratio = ratio;
    }

    public AdvertisementList.Advertisement getAd(int position) {
        // Position wraps by remainder: with 3 ads, position 7 maps to 7 % 3 = 1, the second ad. It
        // is reached only when getCount is nonzero, that is, when the list has ads.
        return ads.get(position % ads.size());
    }

    @Override
    public int getCount() {
        return ads.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return getAd(position);
    }

    @Override
    public long getItemId(int position) {
        return getAd(position).getRecommendId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int width = AppConfig.getInstance().getScreenWidth();
            // Height is the screen width divided by the ratio in integer arithmetic: a
            // 1080-pixel-wide screen with ratio 3 gives a 360-pixel banner.
            imageView.setLayoutParams(new Gallery.LayoutParams(width, width / ratio));
        }
        // Dropping views that no longer have a parent keeps the list to the views the Gallery
        // still holds, so release() clears only those and the list does not keep views the Gallery
        // has let go.
        pruneDetachedViews();
        // A recycled view arrives here again and again, so it is added only once.
        if (!views.contains(imageView)) {
            views.add(imageView);
        }
        ImageLoader.getInstance().displayImage(getAd(position).getImageUrl(), imageView, ImageLoader.ImageType.NONE);
        return imageView;
    }

    private void pruneDetachedViews() {
        Iterator<ImageView> it = views.iterator();
        while (it.hasNext()) {
            if (it.next().getParent() == null) {
                it.remove();
            }
        }
    }

    /**
     * Lets go of the pictures when the banner is gone.
     */
    public void release() {
        for (ImageView view : views) {
            view.setImageDrawable(null);
        }
        views.clear();
    }
}
