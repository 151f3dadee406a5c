/*
 * Shows a grid of partner icons of the type named by the EXTRA_PARTNER extra, three columns on
 * phones and six on tablets. onCreate sets up the grid, then applyTransparentStatusBar sets the
 * title and asks the network client for the partner group. The success callback stores groupId and
 * partners and builds the adapter. The click listener later reads both fields to open
 * BookSearchDetailActivity for the tapped partner. The adapter stores each icon's list position in
 * its view tag, and the listener uses that position to index partners.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.neusoft.neuchild.adapter.BaseRecyclerAdapter;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.data.Partner;
import com.neusoft.neuchild.data.PartnerGroup;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.widget.ClickListener;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.binding.CellPublisherBinding;

import java.util.List;

public class PartnerActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private PartnerAdapter adapter;
    private String groupId;
    private List<Partner> partners;

    public static final String EXTRA_PARTNER = "partner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackButtonShown(false);
        setContentView(R.layout.activity_partner);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Six columns on tablets, three otherwise.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, AppConfig.getInstance().isTablet() ? 6 : 3);
        recyclerView.setLayoutManager(layoutManager);

        applyTransparentStatusBar();
    }

    /**
     * Reads the partner type from the intent, picks the title from it and starts the asynchronous
     * load that fills the grid.
     */
    private void applyTransparentStatusBar() {
        final String partnerType = getIntent().getStringExtra(EXTRA_PARTNER);

        // A missing or empty extra throws from within onCreate, so callers must always supply
        // EXTRA_PARTNER.
        if (TextUtils.isEmpty(partnerType)) {
            throw new IllegalArgumentException("PartnerActivity: argument error!!!");
        }

        // Only "_author" and "_publisher" get their own titles; any other value keeps the default
        // title but still loads.
        switch (partnerType) {
            case "_author":
                setTitle("作者");
                break;
            case "_publisher":
                setTitle("出版社");
                break;
            default:
                break;
        }

        getNetworkClient().loadPartnerGroup(partnerType, new ResponseCallback2<PartnerGroup>(this) {
            @Override
            public void onSuccess(PartnerGroup partnerGroup) {
                super.onSuccess(partnerGroup);

                // On a null group no adapter is set, so the grid stays empty and the click
                // listener is never reached.
                if (partnerGroup != null) {
                    groupId = partnerGroup.getGroupId();
                    // The same list goes to the adapter and stays in partners, so icon positions
                    // line up with partners indexes.
                    partners = partnerGroup.getTags();
                    adapter = new PartnerAdapter(partners, itemClickListener);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
    }

    private ClickListener itemClickListener = new ClickListener() {

        @Override
        public void onViewClick(View view) {

            // The tag is the Integer position set in onBindItem.
            int tag = (int) view.getTag();

            Intent intent = new Intent(view.getContext(), BookSearchDetailActivity.class);
            // Joins the group and tag ids with a pipe, e.g. group "g1" and tag "t5" give "g1|t5".
            intent.putExtra("params", groupId + "|" + partners.get(tag).getTagId());
            intent.putExtra("fromWhere", 1);
            startActivity(intent);
        }
    };

    private static class PartnerAdapter extends BaseRecyclerAdapter<CellPublisherBinding, Partner> {
        private View.OnClickListener clickListener;

        PartnerAdapter(List<Partner> partners, View.OnClickListener clickListener) {
            super(partners);
            this.clickListener = clickListener;
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_publisher;
        }

        @Override
        public void onBindItem(CellPublisherBinding viewHolder, final int position) {
            ImageLoader.getInstance().displayImage(getItems().get(position).getTagIconUrl(), viewHolder.icon, ImageLoader.ImageType.SQUARE);
            // Lets the shared click listener find out which partner was tapped.
            viewHolder.icon.setTag(position);
            viewHolder.icon.setOnClickListener(clickListener);
        }
    }
}
