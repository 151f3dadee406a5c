/*
 * Supplies a ViewPager with one fresh ImageView per page, picks the ad by page position modulo the
 * list size, and removes the view again in destroyItem. The count is Integer.MAX_VALUE while there
 * are ads, so swiping never reaches an end, and 0 when the list is empty. The view itself is the
 * page's key object, which is why isViewFromObject compares by identity.
 */
package com.neusoft.neuchild.customerview;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.neusoft.neuchild.data.AdvertisementList;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.StoreLinkOpener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The pages of a ViewPager banner, repeated without end; a tap opens what the ad leads to.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<AdvertisementList.Advertisement> ads;
    /** The page the banner is on, e.g. "Recommend", for the statistics. */
    private final String from;

    public BannerPagerAdapter(Activity activity, List<AdvertisementList.Advertisement> ads, String from) {
        this.activity = activity;
        this.ads = ads;
        this.from = from;
    }

    @Override
    public int getCount() {
        return ads.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the page index round the list: with 4 ads, page 9 shows 9 % 4 = 1, the second ad.
        final AdvertisementList.Advertisement ad = ads.get(position % ads.size());
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(ad.getImageUrl(), imageView, ImageLoader.ImageType.NONE);
        imageView.setContentDescription(ad.getTitle());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the click sound, logs a store_ad event with the ad's id as text, then
                // opens the ad with a source label built from the page name, so "Recommend" gives
                // "RecommendBanner:".
                DeviceUtils.playClickSound(activity);
                MobclickAgent.onEvent(activity, "store_ad", ad.getId() + "");
                StoreLinkOpener.open(activity, ad, from + "Banner:");
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
