package com.lorlarel.planhound.entertainment;

import android.graphics.Bitmap;

/**
 * A streaming title with its loaded poster.
 */
public class StreamCard extends MovieCard {
    public StreamCard(StreamItem item, Bitmap bitmap) {
        super(item, bitmap);
    }
}
