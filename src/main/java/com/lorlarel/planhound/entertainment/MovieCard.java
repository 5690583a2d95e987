package com.lorlarel.planhound.entertainment;

import android.graphics.Bitmap;

/**
 * A movie with its loaded poster.
 */
public class MovieCard implements PosterPagerAdapter.Card {
    public MovieItem item;
    public Bitmap bitmap;

    public MovieCard(MovieItem item, Bitmap bitmap) {
        this.item = item;
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String getLink() {
        return item.ctaLink;
    }
}
