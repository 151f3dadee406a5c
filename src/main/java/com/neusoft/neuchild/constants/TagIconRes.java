package com.neusoft.neuchild.constants;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Cover corner tags, indexed by Book.getTag(User): none, free, free for a time, discount, VIP,
 * bought, library.
 */
public class TagIconRes {
    public static final int[] ICONS = {
            android.R.color.transparent,
            R.drawable.ic_tag_free,
            R.drawable.ic_tag_limited,
            R.drawable.ic_tag_discount,
            R.drawable.ic_tag_vip,
            R.drawable.ic_tag_paid,
            R.drawable.ic_tag_library
    };
}
