/*
 * Selection contract: switch mode, query it, and set or read checked positions.
 */
package com.neusoft.neuchild.xuetang.teacher.adapter;

import android.view.View;

public interface RecordingSelector {

	void setMode(SelectionMode mode);

	boolean isSelectionMode();

	void setItemChecked(View view, int position, boolean checked);

	boolean isItemChecked(int position);

}
