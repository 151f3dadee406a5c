/*
 * Extends InfiniteViewPager by storing the context passed to its constructors and declaring
 * PageChangeListener.
 */
package com.neusoft.neuchild.xuetang.teacher.view;

import android.content.Context;
import android.util.AttributeSet;

import com.neusoft.neuchild.thirdparty.antonyt.infiniteviewpager.InfiniteViewPager;

/**
 * 循环播放
 */
public class LoopViewPager extends InfiniteViewPager {

	private float touchStartX, touchStartY;
	private boolean looping = false;
	private int currentPage;
	private int pageCount;
	private Context context;
	private PageChangeListener pageChangeListener;

	public LoopViewPager(Context context) {
		super(context);
		this.context = context;
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Implementers receive the selected page index through the single onPageSelected callback.
	 */
	public interface PageChangeListener {
		public void onPageSelected(int page);
	}

}
