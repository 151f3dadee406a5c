/*
 * Shows a program list under a banner of advertisements that advances on a timer and has one
 * indicator dot per ad. Loading begins from scheduleLoad or loadDataIfEmpty, which wait until the
 * fragment is added and then send two independent requests: one for the ad list and one for the
 * program list. galleryMode picks how the banner is built. It is either a Gallery stepped by
 * simulated key presses on uiHandler, or a ViewPager stepped by setCurrentItem on pagerHandler.
 * adCount is set once the banner exists and decides whether onResume, onPause and the touch
 * listeners start or stop the timer for the current mode.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.activity.MarketingActivity;
import com.neusoft.neuchild.activity.RecommendDetailActivity;
import com.neusoft.neuchild.activity.WebViewCmmnActivity;
import com.neusoft.neuchild.adapter.ProgramAdapter;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.customerview.MyListView;
import com.neusoft.neuchild.customerview.MyViewPager;
import com.neusoft.neuchild.customerview.PagerScroller;
import com.neusoft.neuchild.customerview.BannerAdapter;
import com.neusoft.neuchild.customerview.BannerPagerAdapter;
import com.neusoft.neuchild.data.AdvertisementList;
import com.neusoft.neuchild.data.Program;
import com.neusoft.neuchild.data.ProgramList;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BookstoreFragment extends BaseFragment {
	private MyListView listView;
	private View adHeaderView;
	private Gallery adGallery;
	private LinearLayout dotLayout;
	private RequestSender requestSender;
	private List<AdvertisementList.Advertisement> ads;
	private BannerAdapter bannerAdapter;
	/**
	 * Programs that are not marked previous, plus one trailing entry added in requestPrograms; its
	 * size also decides whether loadDataIfEmpty sends requests again.
	 */
	private final List<Program> programs = new ArrayList<Program>();
	/**
	 * Programs whose isPrevious() is true, kept apart from the main list.
	 */
	private final List<Program> previousPrograms = new ArrayList<Program>();
	/**
	 * Number of ads in the banner, set when the banner is built; timers run only when it is above
	 * 1 (or at least 2 for the pager touch listener).
	 */
	private int adCount = 0;
	private ProgramAdapter programAdapter=null;
	private boolean hasPendingLoad=false;
	private MyViewPager bannerPager;
	private BannerPagerAdapter bannerPagerAdapter;
	private PagerScroller pagerScroller;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false so the returned view is attached by the fragment machinery, not by
		// the inflater.
		return inflater.inflate(R.layout.fragment_view_bs_advance, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list view must exist before initAdapters, because the ad and program callbacks later
		// add headers and set the adapter on it.
		initListView(view);
		initAdapters();
	}
	
	private void initListView(View v) {
		listView = (MyListView) v.findViewById(R.id.bsaListView);
		View footView = hostActivity.getLayoutInflater()
				.inflate(R.layout.grid_store_blank, listView, false);
		// A blank footer sits under the last row of the list.
		listView.addFooterView(footView);
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// handles clicks normally.
				return false;
			}
		});
	}
	/**
	 * Timer for pager mode; a Handler created this way is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	public Handler pagerHandler= new Handler();
	/**
	 * Moves the pager one page forward with animation, then reposts itself every 5000 ms until
	 * removed in onPause or by a touch.
	 */
	public Runnable pagerScrollRunnable=new Runnable() {
		@Override
		public void run() {
			// Only the next index is computed here; the indicator dot is updated by the
			// page-change listener.
			int currentItem = bannerPager.getCurrentItem();
			bannerPager.setCurrentItem(currentItem+1, true);
			pagerHandler.postDelayed(this, 5000);
		}
	};
	/**
	 * Timer for gallery mode, also used to poll in loadWhenAddedRunnable.
	 */
	private Handler uiHandler = new Handler();
	private Runnable galleryScrollRunnable = new Runnable() {   
        @Override  
        public void run() {  
        		// Feeding a right d-pad key to the gallery moves its selection one item forward,
        		// which fires onItemSelected and updates the dots.
        		adGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);  
                uiHandler.postDelayed(this, 5000); 
        }     
    };
	
	
	private void initAdapters() {
		requestSender = new RequestSender(getActivity(), this);
		// The adapter gets the same two list instances that requestPrograms clears and refills,
		// plus 2 on tablets and 1 otherwise.
		programAdapter=new ProgramAdapter(programs, AppConfig.getInstance().isTablet() ? 2:1,false, previousPrograms);
		afterInit();
	}

	private void loadAdvertisements() {
        // 如果没有广告，发送请求取广告
        if (ads == null || ads.size() <= 0) {
            requestSender.sendRequest(1, ApiUrls2.AD_LIST, ApiUrls.adParams("5"), AdvertisementList.class, new ResponseCallback2<AdvertisementList>(
                    getHostContext()) {
                @Override
                public void onSuccess(AdvertisementList response) {
                    super.onSuccess(response);
                    // A null or empty ad list leaves the list without a banner and adCount at 0,
                    // so no timer is ever started.
                    if (response.getAds() != null && !response.getAds().isEmpty()) {
                    	ads = response.getAds();
                        if(BookstoreFragment.this.galleryMode==true){
                       	 // When the gallery already exists, its header is taken off so it can be
                       	 // re-added below without appearing twice; otherwise the header layout is
                       	 // inflated once and its views cached.
                       	 if (adGallery != null) {
                            listView.removeHeaderView(adHeaderView);
                       	 }else{
                       		 if(getActivity() !=null){
                       			adHeaderView = View.inflate(getActivity(), R.layout.img_ad, null);
                            }else{
                            	adHeaderView = View.inflate(hostActivity,R.layout.img_ad, null);
                            }
                            adGallery = (Gallery) adHeaderView.findViewById(R.id.cover_flow);
                            dotLayout = (LinearLayout) adHeaderView.findViewById(R.id.dot_layout);
                       	 }
                       	 // The adapter is rebuilt from the new ads list on every successful
                       	 // response.
                       	 bannerAdapter = new BannerAdapter(context, ads, 2);
	                        adGallery.setAdapter(bannerAdapter);
	                        adGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	                            @Override
	                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                                DeviceUtils.playClickSound(context);
	                                // The ad's type code picks the target: 4 and 5 open the
	                                // recommendation detail, 6 opens the marketing page, 2 opens a
	                                // web view, and any other code does nothing.
	                                if (bannerAdapter.getAd(position).getTypeCode() == 4) {
	                                    Intent intent = new Intent(context, RecommendDetailActivity.class);
	                                    // The clicked row id is passed as the int recommendation
	                                    // id, and an analytics event records the ad id.
	                                    intent.putExtra("recommend", (int) id);
	                                    intent.putExtra("from_info", "推荐页Banner:" + bannerAdapter.getAd(position).getTitle());
	                                    intent.putExtra("recommendName", bannerAdapter.getAd(position).getTitle());
	                                    intent.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_RECOMMAND", true);
	                                    MobclickAgent.onEvent(context, "store_ad", bannerAdapter.getAd(position).getId() + "");
	                                    startActivity(intent);
	                                } else if (bannerAdapter.getAd(position).getTypeCode() == 5) {
	                                    Intent intent = new Intent(context, RecommendDetailActivity.class);
	                                    intent.putExtra("recommend", (int) id);
	                                    // Type 5 differs from type 4 only by this extra flag.
	                                    intent.putExtra("t", "true");
	                                    intent.putExtra("from_info", "推荐页Banner:" + bannerAdapter.getAd(position).getTitle());
	                                    intent.putExtra("recommendName", bannerAdapter.getAd(position).getTitle());
	                                    intent.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_RECOMMAND", true);
	                                    MobclickAgent.onEvent(context, "store_ad", bannerAdapter.getAd(position).getId() + "");
	                                    startActivity(intent);
	                                } else if (bannerAdapter.getAd(position).getTypeCode() == 6) {
                                        String param = "";
                                        // Without a logged-in user the marketing URL is passed
                                        // unchanged; with one, the user id is appended as a query
                                        // parameter.
                                        if (currentUser != null) {
                                            param = "&user=" + currentUser.getUserId();
                                        }
                                        Intent intent = new Intent(context, MarketingActivity.class);
                                        intent.putExtra("market_title", bannerAdapter.getAd(position).getShareActiveTitle());
                                        intent.putExtra("market_intro", bannerAdapter.getAd(position).getShareActiveIntro());
                                        intent.putExtra("market_top_title", bannerAdapter.getAd(position).getActiveName());
                                        intent.putExtra("market_url", bannerAdapter.getAd(position).getExternalUrl() + param);
                                        intent.putExtra("market_flag", bannerAdapter.getAd(position).getShareFlag());
                                        startActivity(intent);
                                    } else if (bannerAdapter.getAd(position).getTypeCode() == 2) {
	                                    Intent intent = new Intent(context, WebViewCmmnActivity.class);
	                                    Bundle bundle = new Bundle();
	                                    // For web-view ads the description becomes the page title
	                                    // and the external URL the page to load.
	                                    bundle.putString("title", bannerAdapter.getAd(position)
	                                            .getDescription());
	                                    bundle.putString("url", bannerAdapter.getAd(position)
	                                            .getExternalUrl());
	                                    intent.putExtras(bundle);
	                                    startActivity(intent);
	                                }
	                            }
	                        });
	                        // //////////////////// 添加touch事件 ////////////////////////////////
	                        adGallery.setOnTouchListener(new View.OnTouchListener() {
	                            @Override
	                            public boolean onTouch(View v, MotionEvent event) {
	                                // Only ACTION_UP matters here: lifting the finger restarts the
	                                // timer with a 10000 ms delay, so the gallery does not jump
	                                // right after the user swipes.
	                                switch (event.getAction()) {
	                                case MotionEvent.ACTION_UP:
	                                    uiHandler.removeCallbacks(galleryScrollRunnable);
	                                    uiHandler.postDelayed(galleryScrollRunnable, 10000);
	                                    break;
	                                }
	                                // Returning false lets the gallery still handle the drag and
	                                // fling itself.
	                                return false;
	                            }
	                        });
	                        // Rounding down to a multiple of ads.size() makes the start position
	                        // map to the first ad; with 3 ads the remainder is 0, so the position
	                        // stays 1073741823 and 1073741823 % 3 gives dot 0.
	                        int centerInitialPosition=1073741823 -  1073741823 % ads.size();
	
	                        bannerAdapter.notifyDataSetChanged();
	                        if(listView.getHeaderViewsCount()>0){
	                       	 listView.removeHeaderView(bannerPager);
	                        }
	                        adGallery.setSelection(centerInitialPosition, true);
	                        adGallery.setAnimationDuration(1000);
	                        adGallery.setSoundEffectsEnabled(false);
	                        // The header is added only after the gallery is fully set up;
	                        // notifying the program adapter makes the list lay out again with it.
	                        listView.addHeaderView(adHeaderView);
	                        programAdapter.notifyDataSetChanged();
	                        adCount = ads.size();
	                        // With a single ad there is nothing to rotate, so no timer is posted;
	                        // removing first keeps one pending callback, not two.
	                        if (adCount > 1) {
	                            uiHandler.removeCallbacks(galleryScrollRunnable);
	                            uiHandler.postDelayed(galleryScrollRunnable, 5000);
	                        }
	                        // Each indicator dot is an 8dp square view added to dotLayout, one per
	                        // ad, all starting unselected.
	                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	                        		DeviceUtils.dip2px(8.0F, context),
	                        		DeviceUtils.dip2px(8.0F, context));
	                        for (int index = 0; index < ads.size(); index++) {
	                            View view = new View(context);
	                            if (index > 0) {
	                                layoutParams.setMargins(DeviceUtils.dip2px(8.0F, context),
	                                        0, 0, 0);
	                            }
	                            view.setLayoutParams(layoutParams);
	                            view.setBackgroundResource(R.drawable.circle_no_select);
	                            dotLayout.addView(view);
	                        }
	                        // The dot for the current selection is lit; positions wrap by modulo,
	                        // so a position of 7 with 3 ads lights dot 1.
	                        dotLayout.getChildAt(adGallery.getSelectedItemPosition() % ads.size()).setBackgroundResource(R.drawable.circle_select);
	                        adGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
	                            @Override
	                            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
	                                // Every dot is reset before one is lit, so exactly one stays
	                                // highlighted after each selection.
	                                for (int index = 0; index < ads.size(); index++) {
	                                    dotLayout.getChildAt(index).setBackgroundResource(R.drawable.circle_no_select);
	                                }
	                                dotLayout.getChildAt(position % ads.size()).setBackgroundResource(R.drawable.circle_select);
	                            }
	
	                            @Override
	                            public void onNothingSelected(AdapterView<?> parent) {
	                            }
	                        });
                       }else{
                    	   // 当headerSize大于0 移除banner
                    	   if(listView.getHeaderViewsCount()>0){
  	                        	 // In pager mode any existing header is removed before the new one
  	                        	 // is added, so repeated responses do not stack banners.
  	                        	 listView.removeHeaderView(adHeaderView);
  	                        }
                           if (bannerPager != null) {
                        	   listView.removeHeaderView(adHeaderView);
                           }else{
                        	   adHeaderView = View.inflate(context, R.layout.discovery_title_img_layout, null);
                        	   bannerPager = (MyViewPager)adHeaderView.findViewById(R.id.cover_flow);
                        	   // With fewer than two ads swiping is turned off on the pager.
                        	   if(ads.size()<2){
                        		   bannerPager.setScrollEnable(false);
                        	   }
                               RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
                               // The banner spans the screen width at one third of it in height; a
                               // 1080-pixel-wide screen gives a 360-pixel-high banner.
                               layParams.width = AppConfig.getInstance().getScreenWidth();
                               layParams.height = AppConfig.getInstance().getScreenWidth() / 3;
                               dotLayout = (LinearLayout)adHeaderView.findViewById(R.id.dot_layout);
                           }
                           bannerPagerAdapter = new BannerPagerAdapter(getActivity(),ads, "Recommend");
                           bannerPager.setAdapter(bannerPagerAdapter);
                        // Reflection replaces the ViewPager's private scroller with a
                        // PagerScroller, so page moves use that scroller's animation; if the field
                        // cannot be found or set, the exception is printed and the default
                        // scroller stays.
                        try {  
                            Field mScroller = null; 
                            mScroller = ViewPager.class.getDeclaredField("mScroller");  
                            mScroller.setAccessible(true);  
                            pagerScroller = new PagerScroller(getActivity());  
                            mScroller.set(bannerPager, pagerScroller);  
                        } catch (Exception e) {  
                            e.printStackTrace();  
                        }    
                        // 延长滚动计时(避免在touch后立即滚动)
                        bannerPager.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// With fewer than two ads touches are ignored here. Otherwise any
								// touch event cancels the pending step, so the pager stays still
								// while the finger is down, and ACTION_UP schedules the next step
								// 10000 ms later.
								if(adCount>=2){
								pagerHandler.removeCallbacks(pagerScrollRunnable);
								switch (event.getAction()) {
	                            case MotionEvent.ACTION_UP:
	                            	pagerHandler.postDelayed(pagerScrollRunnable, 10000);
	                                break;
	                            }
								}
								return false;
							}
						});
						// Same rounding as gallery mode, so the start page shows the first ad;
						// with 3 ads 8350000 % 3 is 1, giving page 8349999, and 8349999 % 3 is 0.
						int centerInitialPosition=8350000 -  8350000 % ads.size();
                           bannerPager.setCurrentItem(centerInitialPosition,true);
                           listView.addHeaderView(adHeaderView);
                           adCount = ads.size();
                           // The timer, the dots and the page-change listener are set up only when
                           // there is more than one ad, so a single-ad banner has no dots.
                           if(ads.size()>1){
                        	   pagerHandler.postDelayed(pagerScrollRunnable, 5000);
                        	   LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                               		DeviceUtils.dip2px(8.0F, context),
	                           		DeviceUtils.dip2px(8.0F, context));
	                           for (int index = 0; index < ads.size(); index++) {
	                               View view = new View(context);
	                               if (index > 0) {
	                                   layoutParams.setMargins(DeviceUtils.dip2px(8.0F, context),
	                                           0, 0, 0);
	                               }
	                               view.setLayoutParams(layoutParams);
	                               view.setBackgroundResource(R.drawable.circle_no_select);
	                               dotLayout.addView(view);
	                           }
	                           // The dot matching the starting page is lit, using the same modulo
	                           // as onPageSelected.
	                           dotLayout.getChildAt(bannerPager.getCurrentItem() % ads.size()).setBackgroundResource(R.drawable.circle_select);
                        	   bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        		   
                        		   @Override     
                                   public void onPageSelected(int position) {    
                        		   for (int index = 0; index < ads.size(); index++) {
	                                   dotLayout.getChildAt(index).setBackgroundResource(R.drawable.circle_no_select);
	                               }
                        		   // Page positions keep growing as the timer advances, so the
                        		   // modulo maps each one back onto the ads.size() dots.
                        		   dotLayout.getChildAt(position % ads.size()).setBackgroundResource(R.drawable.circle_select);
                        		   }     
                        		   @Override     
                        		   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {     
                        		   }     
                        		   @Override     
                                       public void onPageScrollStateChanged(int state) {     
                        			   
                        		   }    
                                   });  
                           }
                       }
                    }
                }
            });
        }
    }
	
	public void scheduleLoad() {
        // Posting rather than loading at once defers the work to the handler's looper and lets the
        // runnable wait for the fragment to be added.
        uiHandler.post(loadWhenAddedRunnable);
    }

    Runnable loadWhenAddedRunnable = new Runnable() {
        @Override
        public void run() {
            // Until isAdded() is true the runnable posts itself again every 200 ms, with no limit
            // on attempts.
            if (isAdded()) {
                loadDataIfEmpty();
            } else {
                uiHandler.postDelayed(this, 200);
            }
        }
    };
	
	public synchronized void loadDataIfEmpty() {
		// Only an empty program list triggers requests; after any successful program response the
		// list holds at least the trailing entry, so later calls do nothing.
		if(programs.size() <= 0) {
            loadAdvertisements();
			requestPrograms();
		}
	}
	
	private synchronized void requestPrograms() {
		// currentUser must be non-null here, since its user id is read directly to build the
		// request parameters.
		getRequestSender().sendRequest(1, ApiUrls2.PROGRAM_LIST, ApiUrls.userParams(currentUser.getUserId()), ProgramList.class, new ResponseCallback2<ProgramList>(getHostContext()){
			@Override
			public void onSuccess(ProgramList response) {
				super.onSuccess(response);
				// A null response or list leaves the current program lists untouched.
				if (response == null || response.getPrograms() == null)
					return;
				
				// Both lists are cleared before refilling, so each success replaces the previous
				// result instead of appending to it.
				programs.clear();
				previousPrograms.clear();
				for (Program program : response.getPrograms()) {
					// Each program goes into exactly one list, chosen by isPrevious().
					if (!program.isPrevious()) {
						programs.add(program);
						continue;
					}
					
					previousPrograms.add(program);
				}
				
				// One extra entry is always appended at the end; its second argument is true only
				// when at least one previous program was found.
				programs.add(Program.makePreviousEnter(true, previousPrograms.size() > 0));

                // Setting the adapter here, not in initAdapters, means the list has no adapter
                // until the first program response arrives.
                listView.setAdapter(programAdapter);
				// 恢复滚动条到顶部
				listView.scrollTo(0, 0);
			}
			
			@Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                // Toasts are shown only while the fragment is attached to an activity.
                if (getActivity() != null) {
                    switch (errorCode) {
                    // Code -999 shows the generic network-error string. Any other code shows the
                    // server message, or nothing if that message is empty.
                    case -999:
                        ToastUtils.show(context, R.string.network_error);
                        break;
                    default:
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.show(context, message);
                        }
                        break;
                    }
                }
            }
		}.setShowLoading(false));
	}
	
	@Override
	public void onDestroy() {
		// bannerAdapter is created only in gallery mode, so in pager mode nothing is released
		// here.
		if(bannerAdapter != null){
			bannerAdapter.release();
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// The mode's timer is started again with a 5000 ms delay, but only when the banner has
		// more than one ad.
		if(adCount > 1){
			if(this.galleryMode==true){
				uiHandler.postDelayed(galleryScrollRunnable, 5000); 
			} else {
				pagerHandler.postDelayed(pagerScrollRunnable,5000);
			}
		 }
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Stopping the timer while paused keeps the banner from advancing in the background; the
		// matching handler is chosen by the same galleryMode check as in onResume.
		if(adCount > 1){
			if(this.galleryMode==true){
				uiHandler.removeCallbacks(galleryScrollRunnable);
			} else {
				pagerHandler.removeCallbacks(pagerScrollRunnable);
			}
		 }
		super.onPause();
	}

	@Override
	public void refreshAdapter() {
		// Redraws the rows from the lists requestPrograms has already filled.
		programAdapter.notifyDataSetChanged();
	}
	@Override
	public void scrollToTop() {
		// Smoothly scrolls the program list back to its first row, with a duration argument of
		// 300.
		DeviceUtils.smoothScrollToTop(listView, 300);
	}

	@Override
	public String getPageName() {
		return "闯关页";
	}
}
