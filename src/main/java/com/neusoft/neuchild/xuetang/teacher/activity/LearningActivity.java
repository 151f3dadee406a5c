/*
 * Hosts the student lesson-learning screen: a pager with one fold-paper fragment per module listed
 * in the stored lesson's path, an icon tab strip, a term picker in the title and a batch
 * download/delete mode. onCreate builds pageInfos from the lesson detail and sizes
 * lessonFragments. setupViews then wires the pager, resolves the current term in initTitle and
 * loads page 0 once its fragment exists. Each page load passes the current term to its fragment as
 * a "grade|half" parameter. The hamburger menu enters an action mode that locks tabs, title and
 * paging until the bottom button or Cancel returns to SelectionMode.NONE.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.BookOpener;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.PositionSelectedListener;
import com.neusoft.neuchild.xuetang.teacher.common.ExerciseType;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.fragment.FoldPaperFragment;
import com.neusoft.neuchild.xuetang.teacher.fragment.FoldPaperFragment2;
import com.neusoft.neuchild.xuetang.teacher.fragment.FoldPaperPadFragment;
import com.neusoft.neuchild.xuetang.teacher.view.ToggleViewPager;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.striptabview.LessonStripTabView;

import java.util.Calendar;
import java.util.HashMap;

public class LearningActivity extends BaseActivity implements PositionSelectedListener {
    /**
     * SharedPreferences file holding the chosen term per subject id, written by saveSelectedTerm
     * and read by initTitle.
     */
    private static String termPrefsName = "term_preferences";
    private LessonStripTabView stripTabView;
    private ToggleViewPager viewPager;
    private TextView bottomTextView;
    /**
     * One entry per module page, in the order parsed from the lesson path; its length is the
     * pager's page count.
     */
    private PageInfo[] pageInfos;
    private String[] termNames;
    private TextView titleView;
    /**
     * Index into termNames of the committed term, highlighted in the term dialog.
     */
    private int currentTermIndex;
    /**
     * Grid position picked in the term dialog, copied into currentTermIndex by saveSelectedTerm.
     */
    private int pendingTermIndex;
    private Dialog termDialog;
    /**
     * Display name of the committed term, such as "3年级·下"; termToParam derives the fragments'
     * query parameter from it.
     */
    private String currentTerm;
    private LessonPagerAdapter pagerAdapter;
    private FoldPaperFragment[] lessonFragments;
    /**
     * Batch mode of the current page; any value other than NONE disables tabs, title clicks and
     * paging.
     */
    private SelectionMode actionMode = SelectionMode.NONE;

    private LearningActivity.HamburgerMenu hamburgerMenu;

    /**
     * Maps each module key parsed from the lesson path to its tab icon and exercise type.
     */
    private final HashMap<String, PageInfo> pageInfoMap =
            new HashMap<String, PageInfo>() {
                // HashMap is Serializable, so the anonymous subclass declares its own serial
                // version id.
                private static final long serialVersionUID = 958802377435170566L;

                {
                    put("_spell", new PageInfo(R.drawable.xt_img_striptab_pinyin, ExerciseType.PINYIN));
                    put("_chinese", new PageInfo(R.drawable.xt_img_striptab_hanzi, ExerciseType.HANZI));
                    put("_read", new PageInfo(R.drawable.xt_img_striptab_reading, ExerciseType.READING));
                    put("_daybyday",
                            new PageInfo(R.drawable.xt_img_striptab_accumulate, ExerciseType.ACCUMULATE));
                }
            };

    public LearningActivity() {
        // Twelve terms: grades 1 to 6, each with an upper (上) and lower (下) half. A term's index
        // is (grade − 1) × 2, plus 1 for the lower half, so "3年级·下" sits at index 5.
        termNames = new String[] {"1年级·上", "1年级·下", "2年级·上", "2年级·下", "3年级·上", "3年级·下",
                "4年级·上", "4年级·下", "5年级·上", "5年级·下", "6年级·上", "6年级·下"};
        currentTermIndex = 0;
    }

    @Override
    protected void findViews() {
        stripTabView = (LessonStripTabView) findViewById(R.id.xtlearningStripTabView);
        viewPager = (ToggleViewPager) findViewById(R.id.xtlearningToggleViewPager);
        bottomTextView = (TextView) findViewById(R.id.xtlearningBottomFloatingTextView);
    }

    /**
     * titleView must be assigned before initTitle, which styles and fills it. initTitle must run
     * before loadFirstPage, which turns currentTerm into the fragment parameter.
     */
    @Override
    protected void setupViews() {
        pagerAdapter = new LessonPagerAdapter(getFragmentManager());
        viewPager.addOnPageChangeListener(new LessonPageChangeListener());

        viewPager.setAdapter(pagerAdapter);
        stripTabView.setViewPager(viewPager);

        titleView = getXtActionBar().getTitleView();
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermDialog();
            }
        });

        // Hidden until an action mode starts; setActionMode then switches it between VISIBLE and
        // GONE.
        bottomTextView.setVisibility(View.INVISIBLE);
        bottomTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(v.getContext());
                // Delete asks for confirmation first, while download proceeds at once. Both act on
                // the current page's fragment and then leave action mode.
                if (actionMode == SelectionMode.DELETE) {
                    DialogUtils.showConfirmDialog(
                            LearningActivity.this,
                            getString(R.string.xt_confirmation_for_delete_course),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (viewPager.getCurrentItem() < pageInfos.length) {
                                        AnalyticsUtils.onEvent(LearningActivity.this,
                                                StringUtils.getModuleName(pageInfos[viewPager.getCurrentItem()].lessonType)
                                                        + "子模块展现", "【批量删除】点击");
                                    }
                                    lessonFragments[viewPager.getCurrentItem()].refreshItems();
                                    setActionMode(SelectionMode.NONE);
                                }
                            });
                } else if (actionMode == SelectionMode.DOWNLOAD) {
                    if (viewPager.getCurrentItem() < pageInfos.length) {
                        AnalyticsUtils.onEvent(LearningActivity.this,
                                StringUtils.getModuleName(pageInfos[viewPager.getCurrentItem()].lessonType) + "子模块展现",
                                "【批量下载】点击");
                    }

                    lessonFragments[viewPager.getCurrentItem()].reloadItems();
                    setActionMode(SelectionMode.NONE);
                }
            }
        });

        ActionBarUtils.applyStudentStyle(getXtActionBar());
        initTitle();
        setUpHamburger();

        hamburgerMenu = new HamburgerMenu(this, downloadClickListener, deleteClickListener);

        loadFirstPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LessonDetail lessonDetail = new UserInfoStore(this).loadLessonDetail();

        SparseArray<String> sparseArray =
                lessonDetail == null ? null : StringUtils.parseModuleKeys(lessonDetail.getPath());
        // Without a stored lesson detail or parsable module keys, onCreate returns before
        // setContentView, leaving pageInfos and lessonFragments null.
        if (lessonDetail == null || sparseArray == null) {
            return;
        }

        // Keys are read with SparseArray.get for 0..size-1, so the parsed module keys are expected
        // to be numbered consecutively from 0.
        pageInfos = new PageInfo[sparseArray.size()];
        for (int index = 0; index < sparseArray.size(); index++) {
            pageInfos[index] = pageInfoMap.get(sparseArray.get(index));
        }

        setContentView(R.layout.xt_activity_learning);
        setFullScreen(true);

        // Slots are filled lazily by LessonPagerAdapter.instantiateItem. Until then a page's slot is null.
        lessonFragments = new FoldPaperFragment[pageInfos.length];
        // Book opening stays disabled while this screen exists; onDestroy re-enables it.
        BookOpener.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onCreate's BookOpener switch and clears the listener on the application's course
        // helper.
        BookOpener.setEnabled(true);
        ((MainApplication) getApplicationContext()).getCourseHelper().setListener(null);
    }

    // Retries until the first page's fragment has been created, then loads it
    private void loadFirstPage() {
        // The right button is hidden when the first module is reading, the same rule
        // onPageSelected applies to later pages.
        getXtActionBar().getRightButton().setVisibility(
                pageInfos[0].lessonType == ExerciseType.READING ? View.GONE : View.VISIBLE);
        // Each retry is posted to the next message-loop turn, with no limit, until the pager has
        // instantiated page 0's fragment.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(null != lessonFragments[0]) {
                    // The first load passes false; the term dialog passes true when it reloads
                    // page 0 after a term change.
                    lessonFragments[0].handleResult(false, termToParam(currentTerm));
                }else {
                    loadFirstPage();
                }
            }
        });
    }

    private void setUpHamburger() {
        // Puts the hamburger icon in the action bar's right slot; setActionMode calls this again
        // when leaving action mode.
        getXtActionBar().addRightImageButton(R.drawable.xt_img_hamburger).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() < pageInfos.length) {
                    AnalyticsUtils.onEvent(LearningActivity.this,
                            StringUtils.getModuleName(pageInfos[viewPager.getCurrentItem()].lessonType) + "子模块展现",
                            "【汉堡】点击");
                }
                hamburgerMenu.showAt(v);
            }
        });
    }

    private void setUpCancel() {
        // Shown in place of the hamburger during action mode. Tapping it returns to NONE without
        // applying the batch action.
        getXtActionBar().addRightButton(R.string.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setActionMode(SelectionMode.NONE);
            }
        });
    }

    private boolean isInActionMode() {
        return actionMode != SelectionMode.NONE;
    }

    /**
     * The mode is stored first so isInActionMode reflects it. Then the right button is swapped and
     * the mode is pushed only to the current page's fragment, which is safe because paging is
     * locked while the mode is active.
     */
    private void setActionMode(SelectionMode mode) {
        this.actionMode = mode;

        if (isInActionMode()) {
            setUpCancel();
        } else {
            setUpHamburger();
        }

        lessonFragments[viewPager.getCurrentItem()].setMode(actionMode);
        stripTabView.setClickable(!isInActionMode());
        getXtActionBar().getTitleView().setClickable(!isInActionMode());
        viewPager.setScrollable(!isInActionMode());
        // The button starts disabled on each mode change. onPositionSelected enables it once the
        // fragment reports at least one selected item.
        bottomTextView.setEnabled(false);
        bottomTextView.setVisibility(isInActionMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Resolves the starting term in this order: the term saved for this subject; otherwise one
     * derived from the lesson's salt value as grade and the current month; otherwise
     * defaultTermName.
     */
    private void initTitle() {
        LessonDetail lessonDetail = new UserInfoStore(getApplicationContext()).loadLessonDetail();

        SharedPreferences closeTipPrefs = getSharedPreferences(termPrefsName, MODE_PRIVATE);

        applyTitleStyle();

        currentTerm = closeTipPrefs.getString(lessonDetail.getSubjectId() + "", "");

        if (currentTerm == null || currentTerm.length() <= 0) {
            if (lessonDetail.getSalt() != null && lessonDetail.getSalt().length() > 0) {
                // Grades above 6 fall back to 6th grade, lower half.
                if (Integer.parseInt(lessonDetail.getSalt()) <= 6) {
                    Calendar calender = Calendar.getInstance();
                    // Date.getMonth is zero-based, so indices 3–7 (April through August) pick the
                    // lower half (下) and other months the upper half (上). For example, salt "2" in
                    // May gives the 下 term.
                    if (calender.getTime().getMonth() < 8 && calender.getTime().getMonth() > 2) {
                        currentTerm =
                                getResources().getString(R.string.xt_grade_lesson, lessonDetail.getSalt(), "下");
                    } else {
                        currentTerm =
                                getResources().getString(R.string.xt_grade_lesson, lessonDetail.getSalt(), "上");
                    }
                } else {
                    currentTerm = getResources().getString(R.string.xt_grade_lesson, "6", "下");
                }
            } else {
                currentTerm = defaultTermName();
            }

        }
        titleView.setText(currentTerm);
        // locate the current term in the term list
        for (int idx = 0; idx < termNames.length; idx++) {
            if (currentTerm.equals(termNames[idx])) {
                currentTermIndex = idx;
                pendingTermIndex = idx;
            }
        }
    }

    /**
     * Parses the integer after the first "-" in the school name; values 3–9 pick 1年级·下 and
     * anything else 1年级·上. For example, "x-5" gives termNames[1]. The name needs a "-" followed by
     * an integer, or split or parse throws.
     */
    private String defaultTermName() {
        UserInfoStore mSpUtils = new UserInfoStore(getApplicationContext());
        String school = mSpUtils.loadLessonDetail().getSchoolName();
        String[] timestamp = school.split("-");

        int term = Integer.parseInt(timestamp[1]);
        if (term <= 9 && term >= 3) {// 第二学期
            return termNames[1];
        } else {// 第一学期
            return termNames[0];
        }
    }

    /**
     * Gives the title a background and a right-hand expand arrow so it reads as the term picker.
     */
    private void applyTitleStyle() {
        Drawable imageDrawable = getResources().getDrawable(R.drawable.xt_shape_learning_activity_title_bg);
        titleView.setBackgroundDrawable(imageDrawable);
        Drawable rightDrawable =
                getResources().getDrawable(R.drawable.xt_img_list_expand_on_choose_city);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
    }

    /**
     * A new dialog is built on each tap. The two-column grid lists all twelve terms and marks
     * currentTermIndex with a gold label and a visible underline.
     */
    private void showTermDialog() {
        termDialog = new Dialog(this, R.style.Theme_Dialog);
        termDialog.setContentView(R.layout.xt_dialog_term);
        GridView gridView = (GridView) termDialog.findViewById(R.id.gv_term);
        gridView.setNumColumns(2);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return termNames.length;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // Item views are recycled, so both text color and underline visibility are set on
                // each bind.
                if (convertView == null) {
                    convertView =
                            getLayoutInflater().inflate(R.layout.xt_expand_unit_grid_item, parent, false);
                }

                TextView chapterView = (TextView) convertView.findViewById(R.id.tv_grid_item_unit);

                View mBottomLine = convertView.findViewById(R.id.v_grid_item_line);

                int chapter = position;
                chapterView.setText(termNames[chapter]);
                if (position == currentTermIndex) {
                    chapterView.setTextColor(Color.parseColor("#d4ac56"));
                    mBottomLine.setVisibility(View.VISIBLE);
                } else {
                    mBottomLine.setVisibility(View.INVISIBLE);
                    chapterView.setTextColor(getResources().getColor(R.color.white));
                }
                return convertView;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // pendingTermIndex is set before saveSelectedTerm commits it. Fragments already
                // created drop their lesson selections before the new term loads.
                pendingTermIndex = position;

                clearFragmentSelections();

                saveSelectedTerm();

                titleView.setText(currentTerm);

                // On page 0 the fragment reloads directly. Otherwise, switching to page 0 lets
                // onPageSelected load it with the new term.
                if (viewPager.getCurrentItem() == 0) {
                    lessonFragments[0].handleResult(true, termToParam(currentTerm));
                } else {
                    viewPager.setCurrentItem(0);
                }

                termDialog.dismiss();
            }
        });
        termDialog.show();
    }

    @Override
    public void onPositionSelected(int selectedCount) {
        bottomTextView.setEnabled(selectedCount > 0);
    }

    /**
     * Builds "grade|half" from a term name: "3年级·下" splits on "·" into "3年级" and "下", giving
     * "3|2". "上" maps to 1 and anything else to 2. Only the first character is taken as the grade,
     * and the name must contain "·".
     */
    private String termToParam(String currentTerm) {
        String term = currentTerm.split("·")[1];
        return currentTerm.substring(0, 1) + "|" + (term.equals("上") ? 1 : 2);

    }

    /**
     * Commits the dialog pick to currentTermIndex and currentTerm, then stores the name under the
     * subject id with a synchronous commit so initTitle restores it next time.
     */
    private void saveSelectedTerm() {
        SharedPreferences sharedPreferences = getSharedPreferences(termPrefsName, MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        currentTermIndex = pendingTermIndex;
        currentTerm = termNames[currentTermIndex];

        LessonDetail lessonDetail = new UserInfoStore(getApplicationContext()).loadLessonDetail();
        editor.putString(lessonDetail.getSubjectId() + "", currentTerm);
        editor.commit();
    }

    private void clearFragmentSelections() {
        // Only slots the pager has already filled are reset; null slots have no fragment yet.
        for(int i = 0; i < lessonFragments.length; i ++) {
            if(lessonFragments[i] != null) {
                lessonFragments[i].resetLessons();
            }
        }
    }

    private OnClickListener downloadClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes the popup, then enters download mode for the current page;
            // deleteClickListener does the same for delete.
            actionMode = SelectionMode.DOWNLOAD;
            hamburgerMenu.dismiss();
            setActionMode(actionMode);
        }
    };

    private OnClickListener deleteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            actionMode = SelectionMode.DELETE;
            hamburgerMenu.dismiss();
            setActionMode(actionMode);
        }
    };


    private class LessonPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        /**
         * Each page selection reloads that page's fragment with the current term and hides the
         * right button on reading pages.
         */
        @Override
        public void onPageSelected(int position) {
            AnalyticsUtils.onEvent(LearningActivity.this, "课程学习",
                    StringUtils.getModuleName(pageInfos[position].lessonType) + "子模块展现");
            lessonFragments[position].handleResult(false, termToParam(currentTerm));
            getXtActionBar()
                    .getRightButton()
                    .setVisibility(
                            pageInfos[position].lessonType == ExerciseType.READING ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected String getPageName() {
        return "课程学习页面";
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for a
     * position. instantiateItem returns either that new fragment or a re-attached existing one, so
     * its override keeps lessonFragments pointing at the fragment actually shown.
     */
    public class LessonPagerAdapter extends FragmentPagerAdapter {
        public LessonPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Tablets get the pad fragment and phones the second fold-paper fragment. The page's
            // exercise type travels in the arguments.
            if (DeviceUtils.isTablet(LearningActivity.this)) {
                lessonFragments[position] = new FoldPaperPadFragment();
            } else {
                lessonFragments[position] = new FoldPaperFragment2();
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("xt_intent_learning_page_id", pageInfos[position].lessonType);
            lessonFragments[position].setArguments(bundle);
            lessonFragments[position].setListener(LearningActivity.this);
            return lessonFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            lessonFragments[position] = (FoldPaperFragment) item;
            // The listener is set again because a re-attached fragment from the FragmentManager
            // did not pass through getItem on this instance.
            lessonFragments[position].setListener(LearningActivity.this);
            return item;
        }

        @Override
        public int getCount() {
            return pageInfos.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title carries the module's icon resource id; the lesson strip tab shows the icon.
            return "" + pageInfos[position].iconRes;
        }
    }

    /**
     * Dropdown with download and delete entries. Each tap plays the click sound and forwards to
     * the listener the activity passed in.
     */
    private class HamburgerMenu implements OnClickListener {

        private DisplayMetrics metrics;
        private PopupWindow popupWindow;
        private TextView downloadView;
        private TextView deleteView;

        private View.OnClickListener downloadListener;
        private View.OnClickListener deleteListener;

        public HamburgerMenu(Context context, View.OnClickListener downloadListener,
                View.OnClickListener deleteListener) {
            metrics = context.getResources().getDisplayMetrics();

            View menuView =
                    LayoutInflater.from(context).inflate(R.layout.xt_hamburger_menu,
                            new RelativeLayout(context), false);

            int width =
                    (int) (getResources().getDimension(R.dimen.xt_hamburger_width));
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Focusable popup with a fixed width from dimens and a height that wraps its content.
            popupWindow = new PopupWindow(menuView, width, height, true);
            // A non-null background lets outside touches dismiss the popup on older platform
            // releases.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
            popupWindow.setOutsideTouchable(true);


            downloadView = (TextView) menuView.findViewById(R.id.xthamburgermenuDownloadTextView);

            deleteView = (TextView) menuView.findViewById(R.id.xthamburgermenuDeleteTextView);

            downloadView.setOnClickListener(this);
            deleteView.setOnClickListener(this);

            this.downloadListener = downloadListener;
            this.deleteListener = deleteListener;
        }

        public void showAt(View v) {
            // 20dp converted to pixels; at density 2.0 the popup is shifted 40px right of the
            // anchor.
            int xoff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
            popupWindow.showAsDropDown(v, xoff, 0);
        }

        public void dismiss() {
            popupWindow.dismiss();
        }

        @Override
        public void onClick(View v) {
            DeviceUtils.playClickSound(v.getContext());
            switch (v.getId()) {
                case R.id.xthamburgermenuDownloadTextView:
                    downloadListener.onClick(v);
                    break;
                case R.id.xthamburgermenuDeleteTextView:
                    deleteListener.onClick(v);
                    break;
            }
        }
    }


    /**
     * Pairs a module's tab icon resource with its exercise type.
     */
    private class PageInfo {
        public PageInfo(int iconRes, ExerciseType lessonType) {
            this.iconRes = iconRes;
            this.lessonType = lessonType;
        }

        public int iconRes;
        public ExerciseType lessonType;
    }

}
