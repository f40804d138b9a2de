/*
 * A TextView that applies a font from the assets folder, named by the first attribute of the
 * TypefaceTextView styleable. Each loaded Typeface is kept in a static map keyed by asset path, so
 * views that share a font load it once. Nothing is loaded in the layout editor preview.
 */
package com.solnoto.chillx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solnoto.chillx.R;

import java.util.HashMap;
import java.util.Map;

public class TypefaceTextView extends TextView {

    /**
     * Shared by all instances and created on first construction; entries are only ever added, so a
     * loaded font stays for the life of the class.
     */
    private static Map<String, Typeface> typefaceCache;

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (typefaceCache == null) {
            typefaceCache = new HashMap<String, Typeface>();
        }

        // Edit mode skips asset loading so that the layout editor can render the view.
        if (!isInEditMode()) {
            final TypedArray styledAttrs = context.obtainStyledAttributes(
                    attrs, R.styleable.TypefaceTextView);
            if (styledAttrs != null) {
                Typeface typeface;
                String typefacePath = styledAttrs
                        .getString(0);
                if (typefacePath != null) {
                    // On a miss the font is loaded from assets and stored, so the next view with
                    // the same path reuses it.
                    if (typefaceCache.containsKey(typefacePath)) {
                        typeface = typefaceCache.get(typefacePath);
                    } else {
                        typeface = Typeface.createFromAsset(
                                context.getAssets(), typefacePath);
                        typefaceCache.put(typefacePath, typeface);
                    }
                    setTypeface(typeface);
                }
                // The TypedArray is recycled whether or not a path was set.
                styledAttrs.recycle();
            }
        }
    }
}
