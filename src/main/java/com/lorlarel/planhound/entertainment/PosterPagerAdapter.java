package com.lorlarel.planhound.entertainment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A carousel of loaded posters or banners of the usage tab; a tap opens the entry's link.
 */
public abstract class PosterPagerAdapter extends PagerAdapter {

    protected final Context context;

    protected PosterPagerAdapter(Context context) {
        this.context = context;
    }

    protected abstract Bitmap getBitmap(int position);

    protected abstract String getLink(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView poster = new ImageView(context);
        poster.setScaleType(ImageView.ScaleType.FIT_XY);
        poster.setImageBitmap(getBitmap(position));
        final String link = getLink(position);
        poster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (link != null && !link.isEmpty()) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            }
        });
        container.addView(poster);
        return poster;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
