/*
 * Exercises the store's search tab: keyword search and its saved history, the tag and series rows,
 * and the partner row with its publisher and library buttons. openSearch opens the store on the
 * search tab through Store.open and waits until the category list has its five rows. row scrolls a
 * row into view and waits for its holder. results builds the search results screen from a captured
 * intent and collects its book names once the grid has filled. Robolectric only records started
 * intents, so each test takes the next one and builds the target screen itself. The user state
 * differs per test: a guest, a stored partner user, or a sign-in through the sign-in screen.
 */
package com.neusoft.neuchild.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.BookListeningActivity;
import com.neusoft.neuchild.activity.BookSearchDetailActivity;
import com.neusoft.neuchild.activity.BookStoreMainActivity;
import com.neusoft.neuchild.activity.PartnerActivity;
import com.neusoft.neuchild.activity.SchoolAreaActivity;
import com.neusoft.neuchild.activity.SignInActivity;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.test.Store;
import com.neusoft.neuchild.utils.SearchHistoryUtils;
import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategorySearchFragmentTest {

    /**
     * Both fields are set by openSearch, which every test calls before using them.
     */
    private BookStoreMainActivity activity;
    private RecyclerView list;

    private void openSearch() throws Exception {
        // Store.open starts the backend, so the guest tests need no separate start.
        activity = Store.open(R.id.store_tab_search);
        list = activity.findViewById(R.id.fbscRecyclerView);
        // Role avatars, hot tags, two tag groups, partners.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5, 10);
    }

    /**
     * The row at a position of the category list, scrolled into view.
     */
    private View row(final int position) throws Exception {
        // Rows off screen have no view holder. Scrolling, then idling the looper inside waitFor,
        // lays the row out.
        list.scrollToPosition(position);
        Backend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 10);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> results(Intent intent) throws Exception {
        BookSearchDetailActivity results = Robolectric.buildActivity(BookSearchDetailActivity.class, intent).setup().get();
        final GridView grid = results.findViewById(R.id.book_grid);
        // Waits for at least one book, so a search with no results would time out instead of
        // returning an empty list.
        Backend.waitFor(() -> grid.getAdapter().getCount() > 0, 10);
        List<String> names = new ArrayList<>();
        // The names keep adapter order, which the string comparisons in the tests depend on.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((Book) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void aKeywordIsSavedToTheHistoryAndFindsItsBooks() throws Exception {
        openSearch();
        SearchView searchView = activity.findViewById(R.id.editText);
        // Passing true submits the query, which both saves it to the history and starts the
        // results screen.
        searchView.setQuery("月亮", true);

        Cursor history = SearchHistoryUtils.loadHistory(activity);
        // The first row of the history cursor must be the keyword just submitted.
        history.moveToFirst();
        assertEquals("月亮", SearchHistoryUtils.getKeyword(history));
        history.close();
        assertNotNull(searchView.getSuggestionsAdapter());
        // Submitting only queued the results screen's intent, which is taken and checked here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookSearchDetailActivity.class.getName(), intent.getComponent().getClassName());
        // By book name, and the books of the series of that name.
        assertEquals("[月亮的味道, 月亮船, 星星不睡觉]", results(intent).toString());

        // A library's book is only in the library zone.
        searchView.setQuery("的", true);
        // The second keyword's results screen is a new intent, taken from the same queue.
        assertEquals("[月亮的味道]", results(shadowOf(activity).getNextStartedActivity()).toString());
    }

    @Test
    public void aTagOpensItsBooksAndAListeningSeriesItsAudiobooks() throws Exception {
        openSearch();
        // Row 2 is the first tag group, and its first tag is tapped.
        RecyclerView tags = row(2).findViewById(R.id.tagList);
        tags.getChildAt(0).findViewById(R.id.tagView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The results screen receives the tag only through these two extras.
        assertEquals("g2|t1", intent.getStringExtra("params"));
        assertEquals("动物", intent.getStringExtra("title"));
        assertEquals("[小熊过河]", results(intent).toString());

        // Row 3 holds the series; tapping its second entry opens the listening screen instead of
        // the search results.
        RecyclerView series = row(3).findViewById(R.id.tagList);
        series.getChildAt(1).findViewById(R.id.tagView).performClick();
        Intent listening = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookListeningActivity.class.getName(), listening.getComponent().getClassName());
        BookListeningActivity books = Robolectric.buildActivity(BookListeningActivity.class, listening).setup().get();
        final GridView grid = books.findViewById(R.id.book_grid);
        // Waits for exactly two audiobooks before reading the title taken from the series.
        Backend.waitFor(() -> grid.getAdapter().getCount() == 2, 10);
        assertEquals("月亮故事集", books.getTitle().toString());
    }

    @Test
    public void partnersOpenTheirBooksAndOnlyLibraryMembersTheLibrary() throws Exception {
        openSearch();
        View partners = row(4);
        // The publisher button leads to the partner list, where the second partner's icon opens a
        // search for that partner's books.
        partners.findViewById(R.id.publisherBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PartnerActivity partner = Robolectric.buildActivity(PartnerActivity.class, intent).setup().get();
        final RecyclerView grid = partner.findViewById(R.id.recyclerView);
        // The partner grid is filled from the server; two children means both partners are laid
        // out.
        Backend.waitFor(() -> grid.getChildCount() == 2, 10);
        grid.getChildAt(1).findViewById(R.id.icon).performClick();
        assertEquals("[月亮船, 星星不睡觉]", results(shadowOf(partner).getNextStartedActivity()).toString());

        // The row's buttons share one listener, which takes one tap in half a second.
        SystemClock.sleep(600);
        partners.findViewById(R.id.libraryBtn).performClick();
        // With no partner flag on the stored user, the button shows this toast and starts no
        // screen.
        assertEquals("您不是合作图书馆会员，不能进入图书馆专区。", ShadowToast.getTextOfLatestToast());
        // Saves a partner user directly, without going through the server. The same row view is
        // reused afterwards.
        new AccountManager(activity).saveUser(RequestSender.getGson().fromJson("{\"id\":1,\"partner\":true}", User.class));
        // The row's buttons share one listener, which takes one tap in half a second.
        SystemClock.sleep(600);
        partners.findViewById(R.id.libraryBtn).performClick();
        // With the flag set, the button now starts the library area; only the intent is checked.
        assertEquals(SchoolAreaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLibraryMemberSignsInAndSeesTheLibraryBooks() throws Exception {
        // The server is started here because the sign-in below runs before openSearch would start
        // it.
        Backend.start();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_name)).setText("图书馆会员");
        ((EditText) signIn.findViewById(R.id.sign_in_password)).setText("123456");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // The sign-in screen finishes once the server accepts the account, so isFinishing marks a
        // successful sign-in.
        Backend.waitFor(signIn::isFinishing, 10);

        openSearch();
        // The signed-in account is a library member, so the button starts the library area instead
        // of showing the toast.
        row(4).findViewById(R.id.libraryBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolAreaActivity.class.getName(), intent.getComponent().getClassName());
        SchoolAreaActivity area = Robolectric.buildActivity(SchoolAreaActivity.class, intent).setup().get();
        final GridView grid = area.findViewById(R.id.book_grid);
        Backend.waitFor(() -> grid.getAdapter().getCount() > 0, 10);
        assertEquals("图书馆里的猫", ((Book) grid.getAdapter().getItem(0)).getName());

        // The member reads the library's book without buying it. The book has no tag list.
        Intent page = new Intent(area, BookDetailActivity.class).putExtra("book_id", 105).putExtra("is_vip_goods", 0);
        // The detail screen is opened directly with book id 105 and the non-VIP flag.
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, page).setup().get();
        final TextView download = detail.findViewById(R.id.btn_download);
        // For this member the download button first reads "领取"; after the tap below it must change
        // to "打开".
        Backend.waitFor(() -> "领取".contentEquals(download.getText()), 10);
        // It has no series, so no series button.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.seriesView).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.easySeriesBtn).getVisibility());
        download.performClick();
        Backend.waitFor(() -> "打开".contentEquals(download.getText()), 10);
    }
}
