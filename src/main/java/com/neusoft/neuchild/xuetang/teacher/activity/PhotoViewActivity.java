/*
 * Full-screen pager of zoomable photos with a circle indicator, opened with a list of photo paths
 * or URLs and an index to show first. Each page is a TouchImageView that loads its image through
 * ImageLoader, and tapping any page closes the activity through the PhotoViewListener callback.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.widget.CircleIndicatorView;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.view.ExtendedViewPager;
import com.neusoft.neuchild.xuetang.teacher.view.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends BaseActivity {

  private ExtendedViewPager viewPager;
  private CircleIndicatorView indicator;
  private PhotoPagerAdapter adapter;
  private ArrayList<String> photoList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // May be null; the adapter then reports zero pages.
    photoList = getIntent().getStringArrayListExtra("xt_intent_photo_list");
    setContentView(R.layout.xt_activity_photo_view);
  }

  @Override
  protected void findViews() {
    viewPager = (ExtendedViewPager) findViewById(R.id.xtphotoviewViewPager);
    indicator = (CircleIndicatorView) findViewById(R.id.xtphotoviewIndicator);    // 指示器
  }

  @Override
  protected void setupViews() {
    adapter = new PhotoPagerAdapter(photoList);
    adapter.setListener(new PhotoViewListener() {
      @Override
      public void onClose() {
        finish();
      }
    });
    viewPager.setAdapter(adapter);
    indicator.setViewPager(viewPager);
    // Starts on the requested index, or the first page if none is given.
    viewPager.setCurrentItem(getIntent().getIntExtra("xt_intent_photo_list_focus", 0));
  }

  @Override
  protected String getPageName() {
    return null;
  }


  /**
   * Lets a page ask the host to close without the adapter holding a reference to the activity.
   */
  public interface PhotoViewListener {
    public void onClose();
  }

  /**
   * Creates a page per position on demand and removes it when the pager discards it; the page view
   * itself is the key object used by isViewFromObject.
   */
  private static class PhotoPagerAdapter extends PagerAdapter {
    private PhotoViewListener listener;
    private List<String> photos;
    public PhotoPagerAdapter(List<String> photos) {
      this.photos = photos;

    }

    public void setListener(PhotoViewListener listener) {
      this.listener = listener;
    }

    @Override
    public int getCount() {
      return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      return createPage(container, position);
    }

    public View createPage(final ViewGroup container, int index) {
      TouchImageView photoView = new TouchImageView(container.getContext());

      // The view is first given the raw string as a URI, and ImageLoader then displays the image
      // into it.
      photoView.setImageURI(Uri.parse(photos.get(index)));
      if (photos.get(index).startsWith("/"))
        ImageLoader.getInstance().displayImage("file:/" + photos.get(index), photoView, ImageLoader.ImageType.PHOTO_VIEW);
      else {
        ImageLoader.getInstance().displayImage(photos.get(index), photoView, ImageLoader.ImageType.PHOTO_VIEW);
      }
      container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
          .LayoutParams.MATCH_PARENT);

      photoView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          DeviceUtils.hideKeyboard(v.getContext());
          if (listener != null) {
            listener.onClose();
          }
        }
      });
      return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }
  }
}
