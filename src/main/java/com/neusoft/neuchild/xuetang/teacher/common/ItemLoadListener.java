/*
 * Callback that delivers one loaded MediaResource item.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;

public interface ItemLoadListener {
    void onItemLoaded(MediaResource Unit);
}
