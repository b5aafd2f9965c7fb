/*
 * TextView for XML inflation that passes its context and attributes to FontLoader to apply a font
 * right after construction.
 */
package com.ironsource.mobilcore.discovery.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ironsource.mobilcore.discovery.utils.FontLoader;

public class TextViewWithFont extends TextView {

  public TextViewWithFont(Context context, AttributeSet attrs) {
    super(context, attrs);
    FontLoader.applyFont(context, attrs, this);
  }

}
