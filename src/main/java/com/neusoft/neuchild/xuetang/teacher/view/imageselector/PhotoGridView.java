package com.neusoft.neuchild.xuetang.teacher.view.imageselector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.PhotoViewActivity;
import com.neusoft.neuchild.xuetang.teacher.common.ImagePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of photos (local paths or urls), as tall as its rows. Tapping a photo opens the photo
 * viewer. When editable, each photo has a delete button and, below the maximum count, an add cell
 * lets the user take or pick a photo; the result comes back to the fragment (or else the activity)
 * as request 8194 (camera) or 8193 (gallery), which then calls addPhoto.
 */
public class PhotoGridView extends GridView {

    /**
     * Told after a photo was removed from the grid's list.
     */
    public interface OnDeleteClickListener {
        void onDelete(int position, String path);
    }

    private List<String> photos = new ArrayList<String>();
    private int maxCount = 9;
    private boolean editable = true;
    private Fragment fragment;
    private OnDeleteClickListener onDeleteClickListener;
    private final PhotoAdapter adapter = new PhotoAdapter();

    public PhotoGridView(Context context) {
        super(context);
        init();
    }

    public PhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (getNumColumns() == AUTO_FIT) {
            setNumColumns(4);
        }
        setAdapter(adapter);
    }

    /**
     * Expanded to all its rows, since the grid sits inside scrolling lists.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * The fragment whose onActivityResult gets the taken or picked photo.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        refresh();
    }

    /**
     * The grid shows and changes this very list; null shows nothing.
     */
    public void setData(List<String> photos) {
        this.photos = photos != null ? photos : new ArrayList<String>();
        refresh();
    }

    public void addPhoto(String path) {
        if (path != null && photos.size() < maxCount) {
            photos.add(path);
            refresh();
        }
    }

    /**
     * Shows the list anew. The list is the caller's (HomeworkResponseFragment adds a picture to it
     * and then calls this), so it is left as it is.
     */
    public void clearPhotos() {
        refresh();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        refresh();
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        onDeleteClickListener = listener;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private boolean hasAddCell() {
        return editable && photos.size() < maxCount;
    }

    private void openPhoto(int position) {
        Intent intent = new Intent(getContext(), PhotoViewActivity.class);
        intent.putStringArrayListExtra("xt_intent_photo_list", new ArrayList<String>(photos));
        intent.putExtra("xt_intent_photo_list_focus", position);
        getContext().startActivity(intent);
    }

    private void choosePhoto() {
        String[] choices = {getContext().getString(R.string.xt_photogrid_take), getContext().getString(R.string.xt_photogrid_pick)};
        new AlertDialog.Builder(getContext()).setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (fragment != null) {
                    if (which == 0) {
                        ImagePicker.capturePhoto(fragment);
                    } else {
                        ImagePicker.pickImage(fragment);
                    }
                } else if (getContext() instanceof Activity) {
                    if (which == 0) {
                        ImagePicker.capturePhoto((Activity) getContext());
                    } else {
                        ImagePicker.pickImage((Activity) getContext());
                    }
                }
            }
        }).show();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size() + (hasAddCell() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position < photos.size() ? photos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.xt_cell_photo_grid, parent, false);
            }
            ImageView photoView = (ImageView) convertView.findViewById(R.id.xtphotogridImageView);
            TextView deleteView = (TextView) convertView.findViewById(R.id.xtphotogridDeleteTextView);
            TextView addView = (TextView) convertView.findViewById(R.id.xtphotogridAddTextView);
            if (position >= photos.size()) {
                photoView.setVisibility(GONE);
                deleteView.setVisibility(GONE);
                addView.setVisibility(VISIBLE);
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choosePhoto();
                    }
                });
                return convertView;
            }
            addView.setVisibility(GONE);
            photoView.setVisibility(VISIBLE);
            // A local path is loaded as a file, like the photo viewer does.
            String photo = photos.get(position);
            ImageLoader.getInstance().displayImage(photo.startsWith("/") ? "file:/" + photo : photo, photoView, ImageLoader.ImageType.SQUARE);
            deleteView.setVisibility(editable ? VISIBLE : GONE);
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = photos.remove(position);
                    refresh();
                    if (onDeleteClickListener != null) {
                        onDeleteClickListener.onDelete(position, path);
                    }
                }
            });
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhoto(position);
                }
            });
            return convertView;
        }
    }
}
