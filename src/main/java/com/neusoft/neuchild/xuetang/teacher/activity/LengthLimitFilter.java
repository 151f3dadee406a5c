/*
 * Limits how many characters an editable text can hold by trimming each insertion to the room
 * left, and shows a toast whenever typed or pasted text is cut.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.neusoft.neuchild.utils.ToastUtils;

/**
 * 描述：文本框字数限制
 */
public class LengthLimitFilter implements InputFilter {
    private int maxLength;
    private Context context;

    public LengthLimitFilter(int maxLength,Context context) {
        // The stored limit is one below the argument, so passing 10 lets at most 9 characters
        // stay.
        this.maxLength = maxLength-1;
        this.context=context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left once the replaced range is removed. With limit 9, current text 8 and 3
        // characters pasted, keep is 1, so the toast shows and only the first pasted character
        // stays.
        int keep = maxLength - (dest.length() - (dend - dstart));
        if(keep<end-start){
            ToastUtils.show(context,"请输入"+maxLength+"个以内字符",Toast.LENGTH_SHORT);
        }
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            // Returning null tells the framework to accept the input unchanged.
            return null; // keep original
        } else {
            return source.subSequence(start, start + keep);
        }
    }
}
