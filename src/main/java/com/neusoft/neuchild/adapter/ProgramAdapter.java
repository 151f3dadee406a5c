/*
 * Lays out programs in rows of a fixed number of columns for a ListView. Each list row is a
 * horizontal LinearLayout, built again on every getView, with equal-width cells. bindProgram sets
 * up each cell as either a plain program, which opens through StoreLinkOpener, or the entry item,
 * which opens the page of past programs. previousPage changes only the label given to
 * StoreLinkOpener. previousPrograms is what the entry item hands to PreviousProgramActivity.
 */
package com.neusoft.neuchild.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.activity.PreviousProgramActivity;
import com.neusoft.neuchild.data.Program;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.StoreLinkOpener;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.List;

/**
 * The program list of the store home, in rows of one or more columns. A program opens what it
 * leads to; the entry item at the end opens the past programs.
 */
public class ProgramAdapter extends BaseAdapter {

    private final List<Program> programs;
    private final int columns;
    private final boolean previousPage;
    private final List<Program> previousPrograms;

    /**
     * @param previousPage     true on the past programs' own page
     * @param previousPrograms the past programs the entry item opens
     */
    public ProgramAdapter(List<Program> programs, int columns, boolean previousPage, List<Program> previousPrograms) {
        this.programs = programs;
        this.columns = columns;
        this.previousPage = previousPage;
        this.previousPrograms = previousPrograms;
    }

    @Override
    public int getCount() {
        // Rounds up: 7 programs in 3 columns give (7 + 2) / 3 = 3 rows, and the last row has one
        // program.
        return programs == null ? 0 : (programs.size() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int position) {
        // A row's item is the first program in it; row 1 with 3 columns returns program 3.
        return programs.get(position * columns);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a LinearLayout is reused as a row; any other view is replaced by a new one.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(parent.getContext());
        // The cells are inflated again on every call, so the old ones must go first.
        row.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Row 2 with 3 columns covers indices 6, 7 and 8.
        for (int i = position * columns; i < (position + 1) * columns; i++) {
            View cell = inflater.inflate(R.layout.cell_program, row, false);
            // Width 0 with weight 1 gives each cell an equal share of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            row.addView(cell, params);
            if (i < programs.size()) {
                bindProgram(cell, programs.get(i));
            } else {
                // Slots past the end stay INVISIBLE rather than GONE, so they keep their space and
                // the last row's cells line up with the rows above.
                cell.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }

    private void bindProgram(View cell, final Program program) {
        ImageView imageView = (ImageView) cell.findViewById(R.id.program_image);
        TextView titleView = (TextView) cell.findViewById(R.id.program_title);
        // The entry item gets a fixed image and a title that depends on whether there are past
        // programs.
        if (program.isEnter()) {
            imageView.setImageResource(R.drawable.img_previous_program);
            titleView.setText(program.hasPrevious() ? R.string.previous_program : R.string.previous_program_none);
            // With no past programs the entry cell is disabled; the click code below checks
            // hasPrevious as well.
            cell.setEnabled(program.hasPrevious());
        } else {
            ImageLoader.getInstance().displayImage(program.getImageUrl(), imageView, ImageLoader.ImageType.NONE);
            titleView.setText(program.getTitle());
            cell.setEnabled(true);
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (program.isEnter()) {
                    if (program.hasPrevious()) {
                        // The list is handed over through a static setter before the page starts,
                        // not through the intent.
                        PreviousProgramActivity.setPrograms(previousPrograms);
                        context.startActivity(new Intent(context, PreviousProgramActivity.class));
                    }
                } else {
                    // The source label passed on depends only on whether this list is the past
                    // programs' own page.
                    StoreLinkOpener.open(context, program, previousPage ? "往期节目:" : "推荐页节目:");
                }
            }
        });
    }
}
