/*
 * Builds a multi-type list for a homework response by registering four item delegates under
 * integer keys and then handing them the record list; each delegate claims records by their
 * runtime class. The short constructor passes no listeners, so its rows are read-only. The long
 * one passes delete and text listeners, which turns on editing in the content row and delete icons
 * in the record and composition rows. Photo calls are forwarded to the content delegate.
 */
package com.neusoft.neuchild.xuetang.teacher.homework;

import android.app.Fragment;
import android.text.TextWatcher;

import com.neusoft.neuchild.widget.recycler.delegate.BaseMultiTypeAdapter;
import com.neusoft.neuchild.xuetang.teacher.data.BaseRecord;
import com.neusoft.neuchild.xuetang.teacher.homework.adapter.CompositionAdapter;
import com.neusoft.neuchild.xuetang.teacher.homework.adapter.ContentAdapter;
import com.neusoft.neuchild.xuetang.teacher.homework.adapter.HomeworkDetailAdapter;
import com.neusoft.neuchild.xuetang.teacher.homework.adapter.RecordAdapter;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoGridView;

import java.util.List;

public class ResponseListAdapter extends BaseMultiTypeAdapter<List<BaseRecord>> {

    /**
     * The content delegate is registered under typeComposition, the record delegate under
     * typeContent and the composition delegate under typeRecord.
     */
    private int            typeDetail = 1, typeComposition = 2, typeContent = 3, typeRecord = 4;

    /**
     * Kept so that addPhoto and clearPhotos reach the same content delegate instance that was
     * registered.
     */
    private ContentAdapter contentAdapter;

    public ResponseListAdapter(List<BaseRecord> baseRecords, Fragment fragment, String studentName, int studentId) {
        contentAdapter = new ContentAdapter(fragment);
        delegatesManager.addDelegate(typeDetail, new HomeworkDetailAdapter(false, fragment));
        delegatesManager.addDelegate(typeComposition, contentAdapter);
        delegatesManager.addDelegate(typeContent, new RecordAdapter());
        delegatesManager.addDelegate(typeRecord, new CompositionAdapter(studentName, studentId));
        setItems(baseRecords);
    }

    public ResponseListAdapter(List<BaseRecord> baseRecords, Fragment fragment, String studentName, int studentId,
                               PhotoGridView.OnDeleteClickListener deleteListener, ItemSelectListener listener,
                               TextWatcher textWatcher) {
        contentAdapter = new ContentAdapter(fragment, deleteListener, textWatcher);
        delegatesManager.addDelegate(typeDetail, new HomeworkDetailAdapter(false, fragment));
        delegatesManager.addDelegate(typeComposition, contentAdapter);
        delegatesManager.addDelegate(typeContent, new RecordAdapter(listener));
        delegatesManager.addDelegate(typeRecord, new CompositionAdapter(listener, studentName, studentId));
        setItems(baseRecords);
    }

    public interface ItemSelectListener {
        void onSelect(BaseRecord record);
    }

    public void addPhoto(String file) {
        contentAdapter.addPhotoPath(file);
    }

    public void clearPhotos() {
        contentAdapter.clearPhotos();
    }
}
