/*
 * Keeps a clear icon in the end compound-drawable slot only while the field has text, rechecking
 * after every edit, and treats a tap released inside the right-hand strip as a clear.
 */
package com.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import app.tianyi.medicine.xy.R;

/**
 * EditText with a clear icon at its end, shown while there is text; tapping the icon empties the field.
 */
public class ClearableEditText extends AppCompatEditText {

    private final Drawable clearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded once and reused. updateIcon runs right away, so text set from XML attributes in
        // the super constructor already shows the icon.
        clearIcon = ContextCompat.getDrawable(context, R.mipmap.icon_edit_clear);
        updateIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateIcon();
            }
        });
    }

    private void updateIcon() {
        Drawable[] d = getCompoundDrawablesRelative();
        // Slots 0, 1 and 3 (start, top and bottom) are passed back unchanged, so only the end
        // drawable toggles.
        setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], length() > 0 ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is measured from the right edge. With width 600, right padding 20 and a 48
        // px icon, a release at x 532 or more clears the field.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
