package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.customerview.MyViewPager;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.dialog.BuyDialog;
import com.neusoft.neuchild.fragment.bookshelf.BookShelfFragment;
import com.neusoft.neuchild.utils.BookOpener;
import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * The bookshelf screen, opened from the store's main screen: a title bar with the shelf's edit
 * button over a pager whose page holds the shelf. While the shelf deletes books, the pager does
 * not scroll and the title bar is hidden. It hears the buy dialog the shelf opens, and shows the
 * shelf's books again when a purchase or download changed them.
 */
public class BookShelfAndCloudActivity extends BaseActivity implements BuyDialog.BuyListener {

    /**
     * The shelf asks to go to the store (its empty shelf's button).
     */
    public interface ShelfStoreListener {
        void onGoToStore();
    }

    /**
     * The shelf's menu button (edit, delete, book or series view).
     */
    public View editButton;
    /**
     * The page holding the shelf.
     */
    public View mainContent;
    public MyViewPager pageScroller;

    private BookShelfFragment shelfFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_shelf_and_cloud);
        editButton = findViewById(R.id.delelte_top);
        mainContent = findViewById(R.id.shelf_main_content);
        pageScroller = (MyViewPager) findViewById(R.id.page_scroller);
        pageScroller.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page is the layout's own child, already in the pager.
                return mainContent;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        });

        shelfFragment = new BookShelfFragment();
        shelfFragment.setCallback(new BookShelfFragment.ShelfCallback() {
            @Override
            public void onReload() {
                shelfFragment.refreshShelfView();
            }

            @Override
            public void onProgress(int bookId, int type) {
                // The shelf page shows the progress itself; the host has no other page showing it.
            }
        });
        shelfFragment.setStoreListener(new ShelfStoreListener() {
            @Override
            public void onGoToStore() {
                // The shelf is opened from the store's main screen, which is under it.
                finish();
            }
        });
        getFragmentManager().beginTransaction().replace(R.id.shelf_main_content, shelfFragment).commit();
    }

    public View getTitleBar() {
        return findViewById(R.id.title_bar);
    }

    /**
     * A purchase asked for while the shelf is open (e.g. from the reader) shows the buy dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shelfFragment.handleBuyIntent(intent);
    }

    /**
     * The reader returns here, possibly asking to buy the book it showed a trial of.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BookOpener.REQUEST_READ) {
            BookOpener.release(this);
            shelfFragment.handleBuyIntent(data);
        }
    }

    @Override
    public void onQueueChanged(DownloadQueue downloadQueue) {
        shelfFragment.reloadBooksView();
    }

    @Override
    public void onStateChanged(int state, int bookId, Bundle params) {
        shelfFragment.reloadBooksView();
    }

    @Override
    public void onBackPressed() {
        if (findViewById(R.id.delete_area).getVisibility() == View.VISIBLE) {
            shelfFragment.resetDeleteMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        return "书架页";
    }
}
