/*
 * Applies a custom typeface to a TextView, named by the fontStyle attribute of TextViewWithFont.
 * The font is loaded from the assets fonts folder, and Typeface objects are cached by name in a
 * static map.
 */
package com.ironsource.mobilcore.discovery.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ironsource.mobilcore.R;

import java.util.HashMap;

public class FontLoader {
	private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

	public static void applyFont(Context context, AttributeSet attrs, TextView textView) {
		if (attrs != null) {
			TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);
			String fontStyle = styledAttrs.getString(R.styleable.TextViewWithFont_fontStyle);
			// The attribute string is read before recycle, which returns the array for reuse.
			styledAttrs.recycle();

			// Edit mode skips the asset load for layout previews. A missing or empty attribute
			// leaves the default typeface.
			if (!textView.isInEditMode() && !TextUtils.isEmpty(fontStyle)) {
				Typeface tf = FontLoader.loadTypeface(context.getAssets(), fontStyle);
				textView.setTypeface(tf);
			}
		}
	}

	private static Typeface loadTypeface(AssetManager am, String name) {
		// Later requests for the same name reuse the cached Typeface for the life of the process.
		if (!typefaceCache.containsKey(name)) {
			Typeface tf = Typeface.createFromAsset(am, "fonts/" + name);
			typefaceCache.put(name, tf);
		}

		return typefaceCache.get(name);
	}
}
