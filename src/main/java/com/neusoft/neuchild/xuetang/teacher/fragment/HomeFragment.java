/*
 * Builds the home screen: a header filled from the stored lesson detail (avatar, name, title,
 * class and an age-or-note line) above a pager of three course cards, each of which opens its own
 * activity. bindViews looks up the views, and setupViews configures the pager and the avatar.
 * Every onResume re-reads the store through refreshUserInfo, so the header picks up changes made
 * on other screens. CardPageTransformer shrinks the cards beside the centre one as they slide.
 * CourseCardAdapter sizes each page as a fraction of the usable width so that several cards show
 * at once.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.customerview.CircleImageView;
import android.support.v4.view.ViewPager;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.CompositionActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.ExpandRecommendActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.LearningActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentJoinClassActivity;
import com.neusoft.neuchild.xuetang.teacher.common.Gender;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.view.LoopViewPager;

public class HomeFragment extends ActionBarFragment{

    private CircleImageView avatarView;
    private TextView nameText;
    private TextView titleText;
    private TextView classText;
    private TextView pointText;
    private LoopViewPager viewPager;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.xt_fragment_xuetang, container, false);
    }

    @Override
    public void bindViews(View contentView) {
        avatarView = (CircleImageView) contentView.findViewById(R.id.xtxuetangAvatarImageView);
        nameText = (TextView) contentView.findViewById(R.id.xtxuetangNameTextView);
        titleText = (TextView) contentView.findViewById(R.id.xtxuetangUserTitleTextView);
        classText = (TextView) contentView.findViewById(R.id.xtxuetangClassTextView);
        pointText = (TextView) contentView.findViewById(R.id.xtxuetangPointTextView);
        viewPager = (LoopViewPager) contentView.findViewById(R.id.xtxuetangViewPager);
    }

    @Override
    public void setupViews(View contentView) {
        // Keeps more pages alive on each side on tablets (5) than on phones (3), because narrow
        // pages put several cards on screen at once.
        viewPager.setOffscreenPageLimit(DeviceUtils.isTablet(getActivity()) ? 5 : 3);
        viewPager.setPageTransformer(true, new CardPageTransformer());
        // Usable width is the screen width minus xt_bg_padding on both sides; for example, 1080px
        // with 40px padding gives 1000px, which the adapter uses to size each page.
        float horizonWidth = getResources().getDisplayMetrics().widthPixels - 2*getResources().getDimension(R.dimen.xt_bg_padding);
        CourseCardAdapter adapter = new CourseCardAdapter(getActivity(), horizonWidth);
        viewPager.setAdapter(adapter);
        StringUtils.initAvatar(getActivity(), avatarView);
    }

    /**
     * @Title: onResume
     * @Description: 刷新用户信息
     */
    @Override
    public void onResume() {
        // Reloads the header before super.onResume, so returning from another screen, such as the
        // class-join page, shows fresh data; a new UserInfoStore is made on each call.
        refreshUserInfo();
        super.onResume();
    }

    /**
     * A null detail means nothing is stored: the title is hidden, the class reads 暂无班级, the age
     * line reads 0岁 and the girl avatar is shown. Otherwise each field comes from the detail, and
     * the title is hidden again whenever its text is empty, so a value cleared since the last
     * resume does not linger.
     */
    private void refreshUserInfo(){
        UserInfoStore store = new UserInfoStore(getActivity());
        LessonDetail detail = store.loadLessonDetail();
        if ( detail == null ){
            titleText.setVisibility(View.INVISIBLE);
            classText.setText("暂无班级");
            pointText.setText("0岁");
            avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
        } else {
            // The boy placeholder type is used only when getStartPage equals Gender.BOY's value;
            // any other value gets the girl one.
            ImageLoader.getInstance().displayImage(detail.getTeacherName(), avatarView,
                    detail.getStartPage() == Gender.BOY.getValue() ? ImageLoader.ImageType.XT_AVATAR_BOY : ImageLoader.ImageType.XT_AVATAR_GIRL);
            nameText.setText(detail.getImageUrl());
            if (TextUtils.isEmpty(detail.getVideoUrl())) {
            	titleText.setVisibility(View.INVISIBLE);
            } else {
                titleText.setText(detail.getVideoUrl());
                titleText.setVisibility(View.VISIBLE);
            }
            // A section number of zero or less counts as no class: 0 shows 暂无班级, while 3 shows
            // getResolvedUrl's text. The listener on the next line is reset to null once a class
            // exists, which removes one set on an earlier resume.
            classText.setText(detail.getSectionNo() <= 0 ? "暂无班级" : detail.getResolvedUrl());
            // Without a class, tapping 暂无班级 opens the class-code page.
            classText.setOnClickListener(detail.getSectionNo() <= 0 ? joinClassListener : null);
            // A non-empty note replaces the age line; otherwise the age comes from
            // StringUtils.getAge on getSchoolName, with 岁 appended.
            if (TextUtils.isEmpty(detail.getNote())) {
                pointText.setText(StringUtils.getAge(detail.getSchoolName()) + "岁");
            } else {
                pointText.setText(detail.getNote());
            }
        }
    }

    /**
     * Opens the class-code page, where a student with no class joins one.
     */
    private final View.OnClickListener joinClassListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), StudentJoinClassActivity.class));
        }
    };

    /**
     * Scales pages by their offset from the centre: full size at position 0, down to the 0.85
     * floor by an offset of 0.15, and held there out to ±1; pages beyond ±1 only get alpha 1.
     * Example: a 400x600 card at position 0.5 gets scale 0.85, horizontal margin 30, vertical
     * margin 45, and translationX -30+22.5 = -7.5, which pulls it toward the centre.
     */
    public class CardPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE=0.85f;
        private static final float MAX_SCALE=1.0f;
        @Override
        public void transformPage(View view, float position) {
            int pageWidth=view.getWidth();
            int pageHeight=view.getHeight();
            if(position<-1.0f){
                view.setAlpha(1.0f);
            }else if(position<=1.0f){
                float scaleFactor=Math.max(MIN_SCALE,1.0f-Math.abs(position));
                float verticalMargin=pageHeight*(1.0f-scaleFactor)/2.0f;
                float horizontalMargin=pageWidth*(1.0f-scaleFactor)/2.0f;
                if(position<0){
                    view.setTranslationX(horizontalMargin-verticalMargin/2.0f);
                }else{
                    view.setTranslationX(-horizontalMargin+verticalMargin/2.0f);
                }
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // With MAX_SCALE at 1.0, the factor (1 - MAX_SCALE) is zero, so this sets alpha to
                // 1.0 whatever the scale.
                view.setAlpha((scaleFactor-MIN_SCALE)/(1.0f-MIN_SCALE)*(1.0f-MAX_SCALE)+MAX_SCALE);
            }else{
                view.setAlpha(1.0f);
            }

        }
    }


    /**
     * Each page is inflated from xt_course_card with its card's background and a click handler.
     * The handler plays the click sound, logs an analytics event and starts the card's activity,
     * passing the title as xt_intent_title.
     */
    private class CourseCardAdapter extends PagerAdapter {
        private Context context;
        private float pageWidth;

        private final CourseCard[] cards = new CourseCard[]{
                new CourseCard(R.drawable.xt_img_course_card_study, LearningActivity.class, "课程学习"),
                new CourseCard(R.drawable.xt_img_course_card_writing, CompositionActivity.class, "作文"),
                new CourseCard(R.drawable.xt_img_course_card_reading, ExpandRecommendActivity.class, "拓展阅读")
        };

        public CourseCardAdapter(Context context, float lastHorizontalWidth) {
            this.context = context;
            float firstHorizontalWidth = context.getResources().getDimension(R.dimen.xt_course_card_width);
            // Reduces to card width divided by usable width, which is the share of the pager each
            // page takes; for example, a 300px card in 1000px gives 0.3, so about three cards fit
            // across.
            pageWidth = 1.0f / (lastHorizontalWidth / firstHorizontalWidth);
        }

        @Override
        public int getCount() {
            return cards.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).
                    inflate(R.layout.xt_course_card, container, false);
            // Positions past the array fall back to the first card's background.
            view.setBackgroundResource(position < cards.length ? cards[position].imageRes : cards[0].imageRes);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());
                    if (position > cards.length) {
                        return;
                    }
                    AnalyticsUtils.onEvent(getActivity(), "学堂模块首页", "【" + cards[position].title + "】点击");
                    Intent intent = new Intent(context, cards[position].targetActivity);
                    intent.putExtra("xt_intent_title", cards[position].title);
                    startActivity(intent);
                }
            });
            return view;
        }

        /**
         * instantiateItem returns the view itself as the page key, so destroyItem removes that
         * view and isViewFromObject compares by identity.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public float getPageWidth(int position) {
            return pageWidth;
        }

        private class CourseCard{
            int imageRes;
            Class<?> targetActivity;
            String title;

            CourseCard(int imageRes, Class<?> targetActivity, String title) {
                this.imageRes = imageRes;
                this.targetActivity = targetActivity;
                this.title = title;
            }
        }
    }
}
