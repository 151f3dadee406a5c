/*
 * Sells VIP plans: shows whether the user is a VIP, lists the plans and order details in one
 * RecyclerView, and pays the chosen plan with WeChat Pay. The activity owns the list of row
 * objects, fills it from the server in loadCategories, and hands it to VipPayAdapter. The adapter
 * picks a delegate for each entry by its class. The delegates share state with the activity: the
 * chosen plan arrives through onCategorySelected, the agreement box writes agreed, and the address
 * row saves to addressPreferences. pay reads these three before it calls PayManager. After a
 * payment result, and on every resume, the VIP state is fetched again.
 */
package com.neusoft.neuchild.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.data.VipCategoryList;
import com.neusoft.neuchild.data.VipCategoryList.VipCategory;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.pay.wechat.PayManager;
import com.neusoft.neuchild.storage.UserCallback;
import com.neusoft.neuchild.storage.UserRepository;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.vip.category.VipCategoryAdapter;
import com.neusoft.neuchild.vip.holder.AddressViewHolder;
import com.neusoft.neuchild.vip.holder.BannerViewHolder;
import com.neusoft.neuchild.vip.holder.HintViewHolder;
import com.neusoft.neuchild.vip.holder.PaymentViewHolder;
import com.neusoft.neuchild.vip.holder.SubtitleViewHolder;
import com.neusoft.neuchild.widget.ClickListener;
import com.neusoft.neuchild.widget.recycler.delegate.BaseMultiTypeAdapter;
import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Becoming or staying a VIP: the user's VIP state, the plans on sale and the order (banner,
 * payment method, gift address, agreement), paid with WeChat Pay. The user's VIP state is always
 * the server's: after paying it is asked again, since only the server knows whether the payment
 * arrived.
 */
public class VipReadActivity extends BaseActivity implements VipCategoryAdapter.CategorySelectListener {

    /** The rows of the order list besides plans (VipCategory) and subtitles (String). */
    private static class BannerRow {
        /**
         * Image URLs, one banner page each.
         */
        final List<String> images;

        BannerRow(List<String> images) {
            this.images = images;
        }
    }

    private static class PaymentRow {
    }

    private static class AddressRow {
    }

    private static class HintRow {
    }

    /**
     * Filled in this order by loadCategories: optional banner, plan subtitle, plans, payment
     * subtitle, payment row, optional gift subtitle and address row, and the hint row last.
     */
    private final List<Object> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private VipPayAdapter adapter;
    private TextView stateView;
    private TextView amountView;
    /**
     * Stays null until the plan adapter reports a choice; pay refuses to order while it is null.
     */
    private VipCategory selectedCategory;
    /**
     * Starts true, so the agreement box is shown checked and pay goes through unless the user
     * unchecks it.
     */
    private boolean agreed = true;
    /**
     * Holds the keys "name", "phone" and "address", written by the address row and read back both
     * when that row is bound and by pay.
     */
    private SharedPreferences addressPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_read);
        setTitle(R.string.vip_read_title);
        addressPreferences = getSharedPreferences("vip_address", Context.MODE_PRIVATE);
        stateView = (TextView) findViewById(R.id.vipStateView);
        amountView = (TextView) findViewById(R.id.vipPayAmountView);
        recyclerView = (RecyclerView) findViewById(R.id.vipRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VipPayAdapter();
        recyclerView.setAdapter(adapter);
        Button payButton = (Button) findViewById(R.id.vipPayButton);
        payButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                pay();
            }
        });
        // Shows the locally stored user at once; onResume, which follows onCreate, then replaces
        // this with the server's answer.
        showUser(refreshUser());
        loadCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshVipState();
    }

    @Override
    protected String getPageName() {
        return "VIP购买页面";
    }

    private void loadCategories() {
        User user = refreshUser();
        // With no stored user, -1 is sent as the user id.
        Map<String, String> params = ApiUrls.userParams(user != null ? user.getUserId() : -1);
        getNetworkClient().sendRequest(Request.Method.POST, ApiUrls2.VIP_CATEGORIES, params, VipCategoryList.class,
                new ResponseCallback2<VipCategoryList>(this) {
                    @Override
                    public void onSuccess(VipCategoryList list) {
                        // The list is rebuilt from scratch, so a second load does not leave old
                        // rows behind.
                        items.clear();
                        // The banner row is added only when the banner list is non-empty.
                        if (!DeviceUtils.isEmpty(list.getBanners())) {
                            items.add(new BannerRow(list.getBanners()));
                        }
                        items.add(getString(R.string.vip_pay_choose_plan));
                        if (list.getCategories() != null) {
                            items.addAll(list.getCategories());
                        }
                        items.add(getString(R.string.vip_pay_method));
                        items.add(new PaymentRow());
                        // With no gift in the reply, neither the gift subtitle nor the address row
                        // appears; pay still sends whatever address is saved.
                        if (list.getGift() != null) {
                            items.add(getString(R.string.vip_pay_gift, list.getGift()));
                            items.add(new AddressRow());
                        }
                        items.add(new HintRow());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Asks the server for the user's VIP state and shows it.
     */
    private void refreshVipState() {
        // Runs on each resume and after each payment result, so the state line follows the server.
        UserRepository.fetchUser(this, new UserCallback<User>() {
            @Override
            public void onResult(@Nullable User user) {
                showUser(user);
            }
        });
    }

    private void showUser(User user) {
        // The guest check comes first, because the later branches call methods on user.
        if (DeviceUtils.isGuest(this, user)) {
            stateView.setText(R.string.relogin);
        } else if (user.isVip()) {
            stateView.setText(getString(R.string.vip_state_vip, user.getVipOutTime()));
        } else {
            stateView.setText(R.string.vip_state_not_vip);
        }
    }

    @Override
    public void onCategorySelected(VipCategory category, boolean isClick) {
        selectedCategory = category;
        // A discount price of 0 means no discount. For example, price 30 with discount 0 shows 30,
        // and price 30 with discount 25 shows 25.
        float price = category.getDiscountPrice() == 0 ? category.getPrice() : category.getDiscountPrice();
        amountView.setText(getString(R.string.vip_pay_amount, DeviceUtils.formatPrice(price)));
        // When isClick is false, only the chosen plan and the amount change; the plan cells on
        // screen are left as they are.
        if (isClick) {
            // Only one plan is chosen: the other plans' cells on screen let go of the selection.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                // A child with no adapter position gives -1 and is skipped, so items.get is never
                // called with it.
                int position = recyclerView.getChildAdapterPosition(child);
                // The test uses identity, so only the plan object just chosen keeps its cell
                // selected.
                if (position >= 0 && items.get(position) instanceof VipCategory && items.get(position) != category) {
                    child.findViewById(R.id.contentLayout).setSelected(false);
                }
            }
        }
    }

    private void pay() {
        User user = refreshUser();
        // The checks run in order: guest, then no plan, then no agreement, and the first failure
        // shows its toast and stops.
        if (DeviceUtils.isGuest(this, user)) {
            ToastUtils.show(this, R.string.relogin);
            return;
        }
        if (selectedCategory == null) {
            ToastUtils.show(this, R.string.vip_pay_no_plan);
            return;
        }
        if (!agreed) {
            ToastUtils.show(this, R.string.vip_pay_agree_first);
            return;
        }
        // A never-saved field is sent as an empty string.
        Map<String, String> address = new HashMap<>();
        address.put("name", addressPreferences.getString("name", ""));
        address.put("phone", addressPreferences.getString("phone", ""));
        address.put("address", addressPreferences.getString("address", ""));
        PayManager.getInstance().pay(this, user.getUserId(), "vip", selectedCategory.getId(), address,
                new PayManager.PayCallback() {
                    @Override
                    public void onPayResult(int errCode) {
                        // A non-OK result only adds a toast; the state is fetched either way,
                        // since the server decides whether the user is now a VIP.
                        if (errCode != BaseResp.ErrCode.ERR_OK) {
                            ToastUtils.show(VipReadActivity.this, R.string.pay_not_finished);
                        }
                        refreshVipState();
                    }
                });
    }

    /**
     * The order list: banner, subtitles, plans, payment method, gift address and agreement.
     */
    private class VipPayAdapter extends BaseMultiTypeAdapter<List<Object>> {
        /**
         * Each delegate claims its entries by class: BannerRow, String, VipCategory, PaymentRow,
         * AddressRow and HintRow. The plan delegate gets this activity as its
         * CategorySelectListener, which is how onCategorySelected is reached.
         */
        VipPayAdapter() {
            delegatesManager.addDelegate(0, new BannerDelegate());
            delegatesManager.addDelegate(1, new SubtitleDelegate());
            delegatesManager.addDelegate(2, new VipCategoryAdapter(VipReadActivity.this));
            delegatesManager.addDelegate(3, new PaymentDelegate());
            delegatesManager.addDelegate(4, new AddressDelegate());
            delegatesManager.addDelegate(5, new HintDelegate());
            setItems(items);
        }
    }

    private static View inflate(ViewGroup parent, int layoutId) {
        // attachToRoot is false because the RecyclerView or pager adds the row itself; the parent
        // is passed only for layout parameters.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    private class BannerDelegate extends ItemDelegate<BannerRow, Object, BannerViewHolder> {
        @Override
        protected boolean isForViewType(@NonNull Object item, List<Object> items, int position) {
            return item instanceof BannerRow;
        }

        @NonNull
        @Override
        public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return new BannerViewHolder(inflate(parent, R.layout.cell_vip_pay_banner));
        }

        @Override
        protected void onBindViewHolder(@NonNull final BannerRow row, @NonNull BannerViewHolder holder) {
            // A new pager adapter is built on each bind, so the pages always come from the row
            // being bound.
            holder.bannerPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return row.images.size();
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    // instantiateItem returns the page's view as its key, so a view matches its
                    // key only when they are the same object.
                    return view == object;
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    ImageView image = new ImageView(container.getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(row.images.get(position), image, ImageLoader.ImageType.NONE);
                    container.addView(image);
                    return image;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    // Removes the view that instantiateItem added, so pages the pager drops do not
                    // build up in the container.
                    container.removeView((View) object);
                }
            });
            // The indicator is attached after the pager has its adapter, so it can read the page
            // count.
            holder.bannerIndicator.setViewPager(holder.bannerPager);
        }
    }

    private class SubtitleDelegate extends ItemDelegate<String, Object, SubtitleViewHolder> {
        @Override
        protected boolean isForViewType(@NonNull Object item, List<Object> items, int position) {
            // Any String in items is drawn as a subtitle; loadCategories adds only subtitle
            // strings.
            return item instanceof String;
        }

        @NonNull
        @Override
        public SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return new SubtitleViewHolder(inflate(parent, R.layout.cell_vip_pay_subtitle));
        }

        @Override
        protected void onBindViewHolder(@NonNull String text, @NonNull SubtitleViewHolder holder) {
            holder.subtitleView.setText(text);
        }
    }

    /**
     * WeChat Pay is the one payment method.
     */
    private class PaymentDelegate extends ItemDelegate<PaymentRow, Object, PaymentViewHolder> {
        @Override
        protected boolean isForViewType(@NonNull Object item, List<Object> items, int position) {
            return item instanceof PaymentRow;
        }

        @NonNull
        @Override
        public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return new PaymentViewHolder(inflate(parent, R.layout.cell_vip_pay_payment));
        }

        @Override
        protected void onBindViewHolder(@NonNull PaymentRow row, @NonNull PaymentViewHolder holder) {
            holder.payIcon.setImageResource(R.drawable.ic_pay_wechat);
            holder.paymentView.setText(R.string.vip_pay_wechat);
            // Checked and disabled, so the single method cannot be turned off.
            holder.paymentCheckBox.setChecked(true);
            holder.paymentCheckBox.setEnabled(false);
        }
    }

    /**
     * Where the gift goes; the address is kept on this device and sent with each order.
     */
    private class AddressDelegate extends ItemDelegate<AddressRow, Object, AddressViewHolder> {
        @Override
        protected boolean isForViewType(@NonNull Object item, List<Object> items, int position) {
            return item instanceof AddressRow;
        }

        @NonNull
        @Override
        public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return new AddressViewHolder(inflate(parent, R.layout.cell_vip_pay_address));
        }

        @Override
        protected void onBindViewHolder(@NonNull AddressRow row, @NonNull final AddressViewHolder holder) {
            // Each bind reloads the saved values, so edits made without pressing save are lost
            // when the row is bound again.
            holder.nameEdit.setText(addressPreferences.getString("name", ""));
            holder.phoneEdit.setText(addressPreferences.getString("phone", ""));
            holder.addressEdit.setText(addressPreferences.getString("address", ""));
            holder.saveButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // apply writes the values into the shared preferences at once and saves them
                    // to disk in the background, so a pay right after saving already reads the new
                    // address.
                    addressPreferences.edit()
                            .putString("name", holder.nameEdit.getText().toString())
                            .putString("phone", holder.phoneEdit.getText().toString())
                            .putString("address", holder.addressEdit.getText().toString())
                            .apply();
                    ToastUtils.show(VipReadActivity.this, R.string.vip_pay_address_saved);
                }
            });
        }
    }

    private class HintDelegate extends ItemDelegate<HintRow, Object, HintViewHolder> {
        @Override
        protected boolean isForViewType(@NonNull Object item, List<Object> items, int position) {
            return item instanceof HintRow;
        }

        @NonNull
        @Override
        public HintViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return new HintViewHolder(inflate(parent, R.layout.cell_vip_pay_hint));
        }

        @Override
        protected void onBindViewHolder(@NonNull HintRow row, @NonNull HintViewHolder holder) {
            holder.agreementView.setText(R.string.vip_pay_agreement);
            // The old listener is removed before setChecked, so setting the box to agreed does not
            // run a listener left from an earlier bind.
            holder.agreementCheckBox.setOnCheckedChangeListener(null);
            holder.agreementCheckBox.setChecked(agreed);
            holder.agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag outlives the view, so a recycled or rebound row shows the user's
                    // last choice.
                    agreed = isChecked;
                }
            });
        }
    }
}
