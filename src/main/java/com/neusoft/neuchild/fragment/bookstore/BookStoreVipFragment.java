/*
 * Shows the VIP section of the book store as one grid: a full-width user card on top, then for
 * each book group a full-width title row followed by at most one row of book covers. loadData
 * reads the stored user and asks the server for the VIP book groups. It copies the VIP state and
 * deadline from that reply onto the user, then showBooks flattens everything into the shared items
 * list that the span lookup, item decoration and delegates all read by position. booksByTitle
 * keeps each group's full book list, so a title row can insert or remove the books past the first
 * row in place. A local sign-in broadcast starts a fresh load, and onResume refreshes only the
 * user card once books exist.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.VipReadActivity;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.fragment.BaseFragment;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookStoreVipBooks;
import com.neusoft.neuchild.data.ListTitle;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.NetConstants;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.storage.UserCallback;
import com.neusoft.neuchild.storage.UserRepository;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.VipUtils;
import com.neusoft.neuchild.widget.recycler.delegate.BaseMultiTypeAdapter;
import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书城VIP页面
 */
public class BookStoreVipFragment extends BaseFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private User user;
    private BookStoreVipBooks vipBooks;

    /**
     * Full book list of each group, keyed by group name; rebuilt in showBooks and read by
     * TitleDelegate when a title is bound or expanded.
     */
    private Map<String, List<Book>> booksByTitle;
    /**
     * Flat row list shown by the adapter: index 0 is always the User, followed by ListTitle and
     * Book entries; expanding or collapsing a title edits it in place.
     */
    private List<Object> items;
    private GridLayoutManager layoutManager;
    private VipBookAdapter adapter;

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookstore_vip, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * 初始化视图组件
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tablets get 5 columns, other devices 3, so spanCount - 1 below is never zero.
        int spanCount = AppConfig.getInstance().isTablet() ? 5 : 3;
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items is only filled in showBooks, before the adapter is attached there, so
                // lookups start once the list exists.
                Object obj = items.get(position);
                boolean isTitleOrUser = obj instanceof User || obj instanceof ListTitle;
                // User and title rows take the whole width, and each book takes one column.
                return isTitleOrUser ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        final int margin = view.getResources().getDimensionPixelOffset(R.dimen.bookstore_vip_book_margin_edge);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);
                // Removed or animating views report a negative position, and only book cells get
                // side margins.
                if (position < 0 || position >= items.size() || !(items.get(position) instanceof Book)) {
                    return;
                }

                int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                int spanCount = layoutManager.getSpanCount();
                // Spreads the edge margin across columns so the outer cells touch the screen edge
                // less; e.g. margin 30 and 3 columns give left/right 30/0, 15/15 and 0/30 for
                // columns 0, 1 and 2.
                outRect.left = margin * (spanCount - 1 - column) / (spanCount - 1);
                outRect.right = margin * column / (spanCount - 1);
            }
        });

        // The adapter is only attached in showBooks, after items has been built.
        adapter = new VipBookAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the user card only after a load has produced books, because updateUser writes
        // to items index 0.
        if (user != null && adapter != null && !isBooksEmpty()) {
            updateUser();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in loadData so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(signInReceiver);
        super.onDestroy();
    }

    /**
     * en:update user
     * chs:更新User
     */
    private void updateUser() {
        UserRepository.fetchUser(getContext(), new UserCallback<User>() {
            @Override
            public void onResult(@Nullable User userDb) {
                // The fragment may have been detached before the stored user arrives.
                if (userDb == null || getContext() == null) {
                    getStatusLayout().showEmpty();
                    return;
                }
                // For the same account, a fetched record with no deadline keeps the one held in
                // memory, which loadData copied from the VIP book reply.
                if (user.getUserId() == userDb.getUserId() && VipUtils.isEmpty(userDb.getVipOutTime())) {
                    userDb.setVipOutTime(user.getVipOutTime());
                }
                user = userDb;
                // Replaces only the user card row; titles and books are left as they are.
                items.set(0, user);
                adapter.notifyItemChanged(0);
            }
        });
    }

    /**
     * 注册登录成功广播并加载数据
     */
    @Override
    protected void loadData() {
        // The action must match the string checked in signInReceiver.
        IntentFilter intentFilter = new IntentFilter("com.neusoft.neuchild.signin.success");
        // 避免重复注册导致重复加载
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(signInReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(signInReceiver, intentFilter);
        // 读取已存user,成功时将User赋值,http获取vip状态及vip宝书列表信息
        UserRepository.fetchUser(getContext(), new UserCallback<User>() {
            @Override
            public void onResult(@Nullable User userDb) {
                if (userDb == null || getContext() == null) {
                    getStatusLayout().showEmpty();
                    return;
                }
                // The same User object receives the server VIP state below, so the card shows the
                // server values.
                user = userDb;
                getApi().getVipBooks(user.getUserId(), DeviceUtils.getPlatform(), DeviceUtils.getDeviceId(getContext()),
                        new ResponseCallback2<BookStoreVipBooks>(getContext()) {
                            @Override
                            public void onSuccess(BookStoreVipBooks data) {
                                super.onSuccess(data);
                                vipBooks = data;
                                // 更新VIP状态和到期时间
                                user.setVipState(NetConstants.VipStatusParser.parse(vipBooks.getVipStatus()));
                                user.setVipOutTime(vipBooks.getVipDeadline());
                                showBooks();
                            }

                            @Override
                            public void onFailure(int errorCode, String errMsg) {
                                super.onFailure(errorCode, errMsg);
                                // Empty view on any network or server failure; items and the
                                // adapter keep whatever they held before.
                                getStatusLayout().showEmpty();
                            }
                        });
            }
        });
    }

    @Override
    public String getTitle() {
        // Also sent as the BOOK_DETAIL_FROM extra when a book opens.
        return "书城VIP页面";
    }

    private void generateTestData() {
        vipBooks = new BookStoreVipBooks();

        List<BookStoreVipBooks.Item> items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            BookStoreVipBooks.Item item = new BookStoreVipBooks.Item();
            item.setName("" + i);

            List<Book> books = new ArrayList<>();
            for (int j = 0; j < 9; j++) {
                Book book = new Book();
                book.setName(i + ":" + j);
                books.add(book);
            }
            item.setBooks(books);

            items.add(item);
        }
        vipBooks.setItems(items);
    }

    /**
     * 显示VIP宝书列表界面
     */
    private void showBooks() {
        // Reset before the empty check, so an empty reply also clears the old group lists.
        booksByTitle = new HashMap<>();
        if (isBooksEmpty()) {
            getStatusLayout().showEmpty();
        } else {
            getStatusLayout().showContent();

            items = new ArrayList<>();
            // The user card must stay first; updateUser and the span lookup depend on index 0.
            items.add(user);
            for (BookStoreVipBooks.Item item : vipBooks.getItems()) {
                // Groups with the same name overwrite each other here, so every title with that
                // name expands from the last group's list.
                booksByTitle.put(item.getName(), item.getBooks());

                ListTitle title = new ListTitle();
                title.setName(item.getName());
                items.add(title);

                // Only the first books up to layoutManager.getSpanCount() go inline. TitleDelegate expands
                // from the same bound, so both places must use the same value.
                for (int i = 0; i < layoutManager.getSpanCount() && i < item.getBooks().size(); i++) {
                    // E.g. 3 columns and a group of 7 books: the title row plus 3 books are added,
                    // and the other 4 stay only in booksByTitle.
                    items.add(item.getBooks().get(i));
                }
            }

            adapter.setItems(items);
            // Setting the adapter again on each load makes the list rebind from the new items.
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * 判断宝书列表是否为空
     */
    private boolean isBooksEmpty() {
        // True before any successful load or when the reply has no groups.
        return vipBooks == null || VipUtils.isEmpty(vipBooks.getItems());
    }

    /**
     * 用户适配器
     */
    private class UserDelegate extends ItemDelegate {
        @Override
        protected boolean isForViewType(@NonNull Object data, List dataList, int position) {
            return data instanceof User;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createUserViewHolder(parent);
        }

        @NonNull
        public UserViewHolder createUserViewHolder(@NonNull ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_bookstore_vip_user, parent, false);
            return new UserViewHolder(itemView);
        }

        @Override
        protected void onBindViewHolder(@NonNull Object data, @NonNull RecyclerView.ViewHolder holder) {
            bindUser((User) data, (UserViewHolder) holder);
        }

        protected void bindUser(@NonNull User user, @NonNull UserViewHolder viewHolder) {
            // Picks one of three states: active VIP shows the deadline, expired VIP shows it with
            // an expired note, and otherwise the deadline is hidden.
            viewHolder.usernameView.setText(user.getShowName());

            // 显示VIP信息
            viewHolder.vipIconView.setSelected(user.isVip());
            if (user.isVip()) {
                viewHolder.deadlineView.setText("到期时间:" + user.getVipOutTime());
                viewHolder.deadlineView.setVisibility(View.VISIBLE);
                viewHolder.chargeBtn.setSelected(true);
            } else if (user.isVipExpired()) {
                viewHolder.deadlineView.setText("到期时间:" + user.getVipOutTime() + "(已过期)");
                viewHolder.deadlineView.setVisibility(View.VISIBLE);
                viewHolder.chargeBtn.setSelected(true);
            } else {
                // INVISIBLE rather than GONE keeps the card layout the same height.
                viewHolder.deadlineView.setVisibility(View.INVISIBLE);
                viewHolder.chargeBtn.setSelected(false);
            }

            // 设置VIP类型
            viewHolder.vipTypeView.setText("会员身份:" + (user.isVip() ? "哪吒看书会员" : "普通用户"));

            // 设置跳转充值界面
            viewHolder.chargeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(v.getContext(), VipReadActivity.class));
                }
            });
        }
    }

    /**
     * 标题适配器
     */
    private class TitleDelegate extends ItemDelegate {
        @Override
        protected boolean isForViewType(@NonNull Object data, List dataList, int position) {
            return data instanceof ListTitle;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createTitleViewHolder(parent);
        }

        @NonNull
        public TitleViewHolder createTitleViewHolder(@NonNull ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_bookstore_vip_title, parent, false);
            return new TitleViewHolder(itemView);
        }

        @Override
        protected void onBindViewHolder(@NonNull Object data, @NonNull RecyclerView.ViewHolder holder) {
            bindTitle((ListTitle) data, (TitleViewHolder) holder);
        }

        protected void bindTitle(@NonNull final ListTitle title, @NonNull final TitleViewHolder viewHolder) {
            String titleName = title.getName();
            viewHolder.titleView.setText(titleName);

            // The lookup by name can return null; then the more icon stays hidden.
            final List<Book> bookList = booksByTitle.get(titleName);
            final int columnCount = layoutManager.getSpanCount();
            // The icon shows only when the group has more books than fit in the first row.
            viewHolder.moreIcon.setVisibility(!VipUtils.isEmpty(bookList) && bookList.size() > columnCount ? View.VISIBLE : View.INVISIBLE);
            // The expanded flag lives on the ListTitle, so a recycled holder shows the right state
            // when bound again.
            viewHolder.moreIcon.setSelected(title.isExpanded());
            viewHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setEnabled(false);

                    // Current adapter position of the title, which changes as other groups expand
                    // above it.
                    int position = viewHolder.getAdapterPosition();
                    for (int i = columnCount; i < bookList.size(); i++) {
                        // isSelected is only toggled after the loop, so every pass takes the same
                        // branch.
                        if (!v.isSelected()) { // 需要展开
                            // Extra books go right after the inline row; e.g. title at 4 with 3
                            // columns: inline books sit at 5–7, and book 3 goes to 8, book 4 to 9,
                            // and so on.
                            int insertPosition = position + i + 1;
                            items.add(insertPosition, bookList.get(i));
                            adapter.notifyItemInserted(insertPosition);
                        } else { // 需要折叠
                            // Removes the slot just after the inline row each time; with the
                            // example above, index 8 is removed 4 times, which takes out all extra
                            // books because the list shifts up after each removal.
                            int removePosition = columnCount + position + 1;
                            items.remove(removePosition);
                            adapter.notifyItemRemoved(removePosition);
                        }
                    }
                    v.setSelected(!v.isSelected());
                    // Stored on the title so bindTitle restores the icon state later.
                    title.setExpanded(v.isSelected());

                    v.setEnabled(true);
                }
            });
        }
    }

    /**
     * 图书适配器
     */
    private class BookDelegate extends ItemDelegate {
        @Override
        protected boolean isForViewType(@NonNull Object data, List dataList, int position) {
            return data instanceof Book;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createBookViewHolder(parent);
        }

        @NonNull
        public BookViewHolder createBookViewHolder(@NonNull ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_bookstore_vip_book, parent, false);
            return new BookViewHolder(itemView);
        }

        @Override
        protected void onBindViewHolder(@NonNull Object data, @NonNull RecyclerView.ViewHolder holder) {
            bindBook((Book) data, (BookViewHolder) holder);
        }

        protected void bindBook(@NonNull final Book book, @NonNull BookViewHolder viewHolder) {
            // Cover image, title and click target are set on every bind because holders are reused
            // across books.
            ImageLoader.getInstance().displayImage(book.getImagePath(), viewHolder.coverView, ImageLoader.ImageType.BOOK_COVER);

            viewHolder.titleView.setText(book.getName());
            viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), BookDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen gets the book id and its VIP flag as extras.
                    bundle.putInt("book_id", book.getId());
                    bundle.putInt("is_vip_goods", book.getBookVipState());
                    intent.putExtras(bundle);
                    intent.setClass(v.getContext(), BookDetailActivity.class);
                    intent.putExtra("BOOK_DETAIL_FROM", getTitle());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 书城VIP适配器
     */
    private class VipBookAdapter extends BaseMultiTypeAdapter<List<Object>> {
        public VipBookAdapter() {
            // Each delegate claims rows through an instanceof check in its isForViewType, under
            // view types 0, 1 and 2.
            delegatesManager.addDelegate(0, new UserDelegate());
            delegatesManager.addDelegate(1, new TitleDelegate());
            delegatesManager.addDelegate(2, new BookDelegate());
        }
    }

    /**
     * 用户ViewHolder
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.usernameView)
        TextView usernameView;
        @BindView(R.id.deadlineView)
        TextView deadlineView;
        @BindView(R.id.vipTypeView)
        TextView vipTypeView;
        @BindView(R.id.vipIconView)
        ImageView vipIconView;
        @BindView(R.id.chargeBtn)
        ImageButton chargeBtn;

        UserViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the fields below from itemView through the matching _ViewBinding
            // class.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * 标题ViewHolder
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.titleView)
        TextView titleView;
        @BindView(R.id.moreIcon)
        ImageView moreIcon;

        TitleViewHolder(View itemView) {
            super(itemView);
            // Binds titleView and moreIcon through the matching _ViewBinding class.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * 图书ViewHolder
     */
    class BookViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.coverView)
        ImageView coverView;
        @BindView(R.id.coverClickView)
        ImageView clickView;
        @BindView(R.id.titleView)
        TextView titleView;
        @BindView(R.id.coverTagView)
        ImageView tagView;

        BookViewHolder(View itemView) {
            super(itemView);
            // Binds the cover, click, title and tag views through the matching _ViewBinding class.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Created with the fragment, so loadData and onDestroy always register and unregister the same
     * object.
     */
    private BroadcastReceiver signInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }

            String action = intent.getAction();
            // Reloads only when the fragment is visible to the user; a hidden page picks up the
            // sign-in on its next loadData.
            if (action.equals("com.neusoft.neuchild.signin.success") && getUserVisibleHint()) {
                loadData();
            }
        }
    };
}
