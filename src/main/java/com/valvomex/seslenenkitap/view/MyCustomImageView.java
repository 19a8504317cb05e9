/*
 * An ImageView that carries one extra integer, which callers store and read through its getter and
 * setter; the three constructors only pass their arguments on to ImageView.
 */
package com.valvomex.seslenenkitap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyCustomImageView extends ImageView  {

    /**
     * Stays 0 until setPostion is called; the view never reads it itself.
     */
    private int postion;

    public MyCustomImageView(Context context) {
        super(context);
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public MyCustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
