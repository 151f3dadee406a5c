package com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper;

/**
 * Callback interface for a selected position.
 */
public interface PositionSelectedListener {

    /**
     * Called when a position has been selected.
     * @param position the selected position
     */
    public void onPositionSelected(int position);
    
}
