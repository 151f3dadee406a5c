/*
 * Binds composition records into response rows. A tap on the row opens BrowseCompositionActivity
 * with the composition's details and the student, and a delete icon reports the record through the
 * select listener when one was given. The delegate matches any item that is a CompositionInfo.
 */
package com.neusoft.neuchild.xuetang.teacher.homework.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.BrowseCompositionActivity;
import com.neusoft.neuchild.xuetang.teacher.data.BaseRecord;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.homework.ResponseListAdapter;
import com.neusoft.neuchild.xuetang.teacher.homework.holder.CompositionResponseHolder;

import java.util.List;

public class CompositionAdapter extends ItemDelegate<CompositionInfo, BaseRecord, CompositionResponseHolder> {

    /**
     * Null when built through the two-argument constructor, and a null listener hides the delete
     * icon in every row this delegate binds.
     */
    private ResponseListAdapter.ItemSelectListener listener;
    private String                                 studentName;
    private int                                    studentId;

    public CompositionAdapter(String studentName, int studentId) {
        this(null, studentName, studentId);
    }

    public CompositionAdapter(ResponseListAdapter.ItemSelectListener listener, String studentName, int studentId) {
        this.listener = listener;
        this.studentName = studentName;
        this.studentId = studentId;
    }

    @Override
    protected boolean isForViewType(BaseRecord item, List<BaseRecord> items, int position) {
        return item instanceof CompositionInfo;
    }

    @Override
    public CompositionResponseHolder onCreateViewHolder(ViewGroup parent) {
        return new CompositionResponseHolder(LayoutInflater.from(parent.getContext())
                                                           .inflate(R.layout.xt_cell_homework_response_composition,
                                                                    parent,
                                                                    false));
    }

    @Override
    protected void onBindViewHolder(final CompositionInfo composition,
                                    final CompositionResponseHolder viewHolder) {
        // The anonymous listener captures this binding's composition, so a recycled row gets a
        // fresh listener that points at its new record.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), BrowseCompositionActivity.class);
                // The author is sent under the xt_intent_text key and the cover under
                // xt_intent_type.
                intent.putExtra("xt_composition_id", composition.getCompositionId());
                intent.putExtra("xt_intent_title", composition.getTitle());
                intent.putExtra("xt_intent_text", composition.getAuthor());
                intent.putExtra("xt_intent_type", composition.getCover());
                // The comment button is turned off for the browsed composition, and the student's
                // name and id go along as extras.
                intent.putExtra("xt_intent_show_comment_button", false);
                intent.putExtra("xt_intent_student_name", studentName);
                intent.putExtra("xt_intent_student_id", studentId);
                // The keywords are wrapped in a Bundle stored under the same key as the intent
                // extra, so a reader must first get the Bundle and then the string list inside it.
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("xt_intent_picture_url", composition.getKeywords());
                intent.putExtra("xt_intent_picture_url", bundle);
                v.getContext().startActivity(intent);
            }
        });
        viewHolder.titleView.setText(composition.getTitle());
        // Both branches set visibility, so the icon's state comes from the listener rather than
        // from the layout's default.
        if (listener != null) {
            viewHolder.deleteImage.setVisibility(View.VISIBLE);
            viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(composition);
                }
            });
        } else {
            viewHolder.deleteImage.setVisibility(View.GONE);
        }
    }
}
