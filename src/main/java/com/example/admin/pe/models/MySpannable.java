/*
 * A ClickableSpan that draws link text in one fixed orange, underlined or not as chosen at
 * construction.
 */
package com.example.admin.pe.models;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable link text ("See More" / "See Less"); callers override onClick.
 */
public class MySpannable extends ClickableSpan {

    private boolean isUnderline = true;

    public MySpannable(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // This replaces ClickableSpan's default link colour and underline entirely.
        ds.setUnderlineText(isUnderline);
        ds.setColor(Color.parseColor("#E77411"));
    }

    @Override
    public void onClick(View widget) {
    }
}
