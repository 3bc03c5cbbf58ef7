/*
 * TextView whose text color comes from a Style: white for THEME, holo blue bright for BACK, and
 * that blue with its RGB bits inverted for OPPBACK. The style is read from the style attribute or
 * set with setStyle, and onDraw applies the matching color before drawing.
 */
package com.solvodor.watchmanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvodor.watchmanager.R;

/**
 * 跟随系统主题显示文本的TextView
 * 
 */
public class ThemeTextView extends TextView {

    /**
     * 系统主题样式类型
     * 
     */
    public enum Style {

        THEME(0), BACK(1), OPPBACK(2);

        private int code;

        private Style(int code) {
            this.code = code;
        }

        public final int value() {
            return code;
        }

        /**
         * Maps an attribute code to a Style; unknown codes fall back to THEME.
         */
        public static Style valueOf(int code) {
            for (Style style : Style.values()) {
                if (style.code == code) {
                    return style;
                }
            }
            return THEME;
        }

    }

    private Style style = Style.THEME;

    private int textColor;

    /**
     * Built without attributes, the view keeps THEME.
     */
    public ThemeTextView(Context context) {
        super(context);
    }

    public ThemeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public ThemeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ThemeTextView);
        // Defaults to code 0, which is THEME.
        int style = typedArray.getInt(R.styleable.ThemeTextView_style, 0);
        typedArray.recycle();
        this.style = Style.valueOf(style);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color;
        switch (style) {
        case BACK:
            color = getResources().getColor(android.R.color.holo_blue_bright);
            break;
        case OPPBACK:
            // XOR with 0xffffff flips red, green and blue but keeps the alpha byte.
            color = 0xffffff
                    ^ getResources().getColor(android.R.color.holo_blue_bright);
            break;
        case THEME:
        default:
            color = Color.WHITE;
            break;
        }
        setTextColor(color);
        super.onDraw(canvas);
    }

    /**
     * 设置颜色值
     * 
     * @param color
     *            颜色值
     */
    @Override
    public void setTextColor(int color) {
        // Calls the superclass only when the color differs from the last one set, so applying the
        // color in onDraw on every pass does not re-set an unchanged color.
        if (this.textColor != color) {
            super.setTextColor(color);
            this.textColor = color;
        }
    }

    /**
     * 设置当前显示的 style
     * 
     * @param style
     *            显示的样式
     */
    public void setStyle(Style style) {
        this.style = style;
        // Invalidating makes onDraw run again and pick up the new color.
        invalidate();

    }
}
