/*
 * Hosts the store's pages as fragments in one container, one per tab, each made the first time its
 * tab is chosen and then hidden and shown instead of replaced. onCreate first removes any pages
 * the fragment manager restored under the tag prefix. It then checks the first tab, whose listener
 * runs showTab(0). showTab keeps pages and currentTab in step: it hides the old page, adds or
 * shows the new one, and runs the transaction at once, so the page is attached before it gets its
 * visibility hint and its loading call. Three entry buttons open the school, bookshelf and task
 * screens.
 */
package com.neusoft.neuchild.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.neusoft.neuchild.fragment.CategorySearchFragment;
import com.neusoft.neuchild.fragment.bookstore.BookStoreSortFragment;
import com.neusoft.neuchild.fragment.bookstore.BookStoreVipFragment;
import com.neusoft.neuchild.fragment.bookstore.BookstoreFragment;
import com.neusoft.neuchild.fragment.bookstore.RankFragment;
import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * The main screen the start page opens (extra "isFirstStart"): the store, one tab per page (store
 * home, rankings, categories by age, VIP store, category search).
 */
public class BookStoreMainActivity extends BaseActivity {

    /**
     * The position of an id here is the tab index that createPage and the tag suffix also use, so
     * adding a tab here needs a matching case there.
     */
    private static final int[] TAB_IDS = {R.id.store_tab_home, R.id.store_tab_rank, R.id.store_tab_sort,
            R.id.store_tab_vip, R.id.store_tab_search};

    /**
     * Followed by the tab index, e.g. "store_page_2" for the categories page, so onCreate can find
     * restored pages by tag.
     */
    private static final String PAGE_TAG_PREFIX = "store_page_";

    /**
     * One slot per tab, null until that tab is first shown; slots are never cleared, so a hidden
     * page keeps its state.
     */
    private final Fragment[] pages = new Fragment[TAB_IDS.length];
    /**
     * -1 means no page is shown yet, so the first showTab has nothing to hide.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store_main);

        // Pages restored by the fragment manager are removed; each tab makes its page anew.
        FragmentManager manager = getFragmentManager();
        // A recreated screen starts with an empty pages array, so a restored page left in the
        // container would sit under the new page showTab adds.
        FragmentTransaction restored = manager.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment page = manager.findFragmentByTag(PAGE_TAG_PREFIX + i);
            if (page != null) {
                restored.remove(page);
            }
        }
        restored.commit();

        RadioGroup tabs = (RadioGroup) findViewById(R.id.store_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId not in TAB_IDS matches nothing and shows no page.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
        // Checking the tab fires the listener above, so the home page is made and added here.
        tabs.check(TAB_IDS[0]);

        // The school module's entry.
        findViewById(R.id.discovery_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BookStoreMainActivity.this, DiscoveryActivity.class));
            }
        });
        // The bookshelf's entry.
        findViewById(R.id.bookshelf_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BookStoreMainActivity.this, BookShelfAndCloudActivity.class));
            }
        });
        // The task centre's entry.
        findViewById(R.id.task_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BookStoreMainActivity.this, TaskActivity.class));
            }
        });
    }

    /**
     * Shows the page of a tab, making it on its first showing, and starts its loading.
     */
    private void showTab(int index) {
        // Choosing the shown tab again does nothing, so its loading call is not repeated.
        if (index == currentTab) {
            return;
        }
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentTab >= 0) {
            // currentTab is set only after its page exists, so this slot is never null.
            transaction.hide(pages[currentTab]);
            pages[currentTab].setUserVisibleHint(false);
        }
        if (pages[index] == null) {
            pages[index] = createPage(index);
            transaction.add(R.id.store_tab_content, pages[index], PAGE_TAG_PREFIX + index);
        } else {
            transaction.show(pages[index]);
        }
        transaction.commit();
        // Without running the transaction now, a newly added page would not yet be attached when
        // it gets the hint and loading call below.
        manager.executePendingTransactions();
        currentTab = index;
        pages[index].setUserVisibleHint(true);

        // Home schedules a load and rankings refresh on every showing. Categories pick age 0 only
        // when nothing is loaded yet, then restore the selection. The VIP and search pages get
        // only the visibility hint.
        if (pages[index] instanceof BookstoreFragment) {
            ((BookstoreFragment) pages[index]).scheduleLoad();
        } else if (pages[index] instanceof RankFragment) {
            ((RankFragment) pages[index]).refresh();
        } else if (pages[index] instanceof BookStoreSortFragment) {
            BookStoreSortFragment sortFragment = (BookStoreSortFragment) pages[index];
            if (sortFragment.isAllEmpty()) {
                sortFragment.selectAge(0);
            }
            sortFragment.restoreSelection();
        }
    }

    private Fragment createPage(int index) {
        switch (index) {
            case 0:
                return new BookstoreFragment();
            case 1:
                RankFragment rankFragment = new RankFragment();
                rankFragment.setPageName(getPageName());
                return rankFragment;
            case 2:
                return new BookStoreSortFragment();
            case 3:
                return new BookStoreVipFragment();
            default:
                // Index 4, or any index beyond it, gives the category search page.
                return new CategorySearchFragment();
        }
    }

    @Override
    protected String getPageName() {
        return "书城";
    }
}
