package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** Signs a user in and opens a book's page as the store's lists do. */
    static BookDetailActivity open(int userId, int bookId) throws Exception {
        User user = new User();
        user.setId(userId);
        user.setName("读者" + userId);
        new AccountManager(RuntimeEnvironment.getApplication()).saveUser(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("book_id", bookId).putExtra("is_vip_goods", 0).putExtra("BOOK_DETAIL_FROM", "排行榜");
        final BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        final TextView title = activity.findViewById(R.id.tv_title);
        Backend.waitFor(() -> title.getText().length() > 0, 10);
        return activity;
    }

    @Test
    public void bookPageShowsDataAndComments() throws Exception {
        BookDetailActivity activity = open(31, 101);
        assertEquals("小熊过河", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("晨光少儿出版社", ((TextView) activity.findViewById(R.id.tv_publishername)).getText().toString());
        assertEquals("下载", ((TextView) activity.findViewById(R.id.btn_download)).getText().toString());
        final ListView comments = activity.findViewById(R.id.list_comment);
        Backend.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() >= 2, 10);
        View first = comments.getAdapter().getView(0, null, comments);
        assertEquals("豆豆", ((TextView) first.findViewById(R.id.user_name)).getText().toString());
        assertEquals("画面很温暖。", ((TextView) first.findViewById(R.id.comment)).getText().toString());
    }
}
