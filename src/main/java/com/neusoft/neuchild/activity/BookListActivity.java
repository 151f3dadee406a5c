package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.neuchild.adapter.BookListAdapter;
import com.neusoft.neuchild.data.BookList;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.Map;

/**
 * Base of the store's book list screens (a recommended list, a category, search results, a
 * series to listen to, the school library): a titled grid of the books one server call gives.
 */
public abstract class BookListActivity extends BaseActivity {

    private BookListAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        setTitle(getListTitle());
        emptyView = (TextView) findViewById(R.id.book_empty);
        adapter = new BookListAdapter(getCurrentUser(), getPageName());
        ((GridView) findViewById(R.id.book_grid)).setAdapter(adapter);
        loadBooks();
    }

    protected abstract String getListTitle();

    /**
     * The server path of the list, and its parameters.
     */
    protected abstract String getListPath();

    protected abstract Map<String, String> getListParams();

    protected int currentUserId() {
        return getCurrentUser() != null ? getCurrentUser().getUserId() : -1;
    }

    protected void loadBooks() {
        getNetworkClient().sendRequest(1, getListPath(), getListParams(), BookList.class,
                new ResponseCallback2<BookList>(this) {
                    @Override
                    public void onSuccess(BookList result) {
                        adapter.setBooks(result.getBooks());
                        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                        ToastUtils.show(activity, errorMsg);
                    }
                });
    }
}
