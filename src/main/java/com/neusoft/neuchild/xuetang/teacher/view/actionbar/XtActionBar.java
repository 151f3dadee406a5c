package com.neusoft.neuchild.xuetang.teacher.view.actionbar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * The school module's top bar: a left button that closes the screen, a title, one right image
 * button, one right text button, a count bubble and a bottom line. The right buttons and the
 * bubble are hidden until a screen adds them.
 */
public class XtActionBar extends RelativeLayout {

    /**
     * Told when the left button is tapped, before the screen closes.
     */
    public interface OnLeftButtonClickListener {
        void onLeftButtonClick(View v);
    }

    private TextView leftView;
    private TextView titleView;
    private ImageButton rightButton;
    private TextView rightText;
    private TextView bubbleView;
    private View bottomLine;
    private OnLeftButtonClickListener leftButtonClickListener;

    public XtActionBar(Context context) {
        super(context);
        init(context);
    }

    public XtActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.xt_view_action_bar, this, true);
        leftView = (TextView) findViewById(R.id.xttopbarBackImageButton);
        titleView = (TextView) findViewById(R.id.xttopbarTitleTextView);
        rightButton = (ImageButton) findViewById(R.id.xttopbarExtraImageButton);
        rightText = (TextView) findViewById(R.id.xttopbarExtraTextView);
        bubbleView = (TextView) findViewById(R.id.xttopbarBubbleTextView);
        bottomLine = findViewById(R.id.xttopbarBottomLine);
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftButtonClickListener != null) {
                    leftButtonClickListener.onLeftButtonClick(v);
                }
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getLeftView() {
        return leftView;
    }

    public ImageButton getRightButton() {
        return rightButton;
    }

    public TextView getRightText() {
        return rightText;
    }

    public View getBottomLine() {
        return bottomLine;
    }

    /**
     * Icon 0 leaves the left button without an icon; the text replaces the word on it.
     */
    public void setLeftButton(int iconRes, String text) {
        leftView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        leftView.setText(text);
    }

    /**
     * Icon 0 leaves the left button without an icon; its word keeps, in the given colour.
     */
    public void setLeftButton(int iconRes, int textColorRes) {
        leftView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        leftView.setTextColor(getResources().getColorStateList(textColorRes));
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener) {
        leftButtonClickListener = listener;
    }

    /**
     * Shows the count over the right button; 0 or less hides it, above 99 shows "···".
     */
    public void setRightBubble(int count) {
        setRightBubble(count > 0 ? (count > 99 ? "···" : String.valueOf(count)) : null);
    }

    /**
     * An empty text hides the bubble.
     */
    public void setRightBubble(String text) {
        bubbleView.setText(text);
        bubbleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public ImageButton addRightImageButton(int iconRes) {
        return addRightImageButton(iconRes, true);
    }

    /**
     * Puts the icon on the right image button and shows or hides it; it starts enabled.
     */
    public ImageButton addRightImageButton(int iconRes, boolean shown) {
        rightButton.setImageResource(iconRes);
        rightButton.setEnabled(true);
        rightButton.setVisibility(shown ? VISIBLE : GONE);
        return rightButton;
    }

    public TextView addRightButton(int textRes) {
        rightText.setText(textRes);
        rightText.setEnabled(true);
        rightText.setVisibility(VISIBLE);
        return rightText;
    }

    public TextView addRightButton(int textRes, int textColorRes) {
        addRightButton(textRes);
        rightText.setTextColor(getResources().getColorStateList(textColorRes));
        return rightText;
    }
}
