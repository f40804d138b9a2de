/*
 * A Picasso transformation that crops a 10-pixel border from each side of the bitmap. key() gives
 * Picasso the name under which it caches the transformed result.
 */
package com.solnoto.chillx.view;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public final class SquareTransformation implements Transformation {

    @Override
    public final Bitmap transform(final Bitmap source) {
        // A source 20 pixels or less in either dimension gives a width or height of zero or less,
        // which createBitmap rejects.
        final Bitmap result = Bitmap
                .createBitmap(source, 10, 10, source.getWidth() - 20, source.getHeight() - 20);
        // Picasso needs the source recycled when a new bitmap is returned. createBitmap may hand
        // back the same instance, and that one must stay usable.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public final String key() {
        return "square()";
    }

}
