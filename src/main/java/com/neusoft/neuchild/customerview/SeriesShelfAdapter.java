/*
 * Feeds a list view with one row per SeriesDetail and reads the list passed at construction on
 * every call, without copying it. getView reuses a recycled row or inflates shelf_series_item. It
 * then fills in the logo, the name and a book count taken from the series.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.data.SeriesDetail;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.List;

/**
 * The series of the bookshelf: logo, name and how many of its books are on the shelf.
 */
public class SeriesShelfAdapter extends BaseAdapter {

    private final List<SeriesDetail> seriesDetails;
    private final Context context;

    public SeriesShelfAdapter(List<SeriesDetail> seriesDetails, Context context) {
        this.seriesDetails = seriesDetails;
        this.context = context;
    }

    @Override
    public int getCount() {
        return seriesDetails.size();
    }

    @Override
    public SeriesDetail getItem(int position) {
        return seriesDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are series ids, so the list view can follow its rows by series.
        return seriesDetails.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only its contents are set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shelf_series_item, parent, false);
        }
        SeriesDetail series = seriesDetails.get(position);
        ImageLoader.getInstance().displayImage(series.getLogo_path(),
                (ImageView) convertView.findViewById(R.id.iv_series_logo), ImageLoader.ImageType.BOOK_COVER);
        ((TextView) convertView.findViewById(R.id.tv_series_name)).setText(series.getName());
        // A series with a null book list counts as having 0 books.
        int count = series.getmSeriesBooks() == null ? 0 : series.getmSeriesBooks().size();
        ((TextView) convertView.findViewById(R.id.tv_series_count))
                .setText(context.getString(R.string.shelf_series_count, count));
        return convertView;
    }
}
