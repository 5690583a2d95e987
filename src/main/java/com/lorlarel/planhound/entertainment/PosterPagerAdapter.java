package com.lorlarel.planhound.entertainment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * A carousel of the usage tab: the cards (loaded posters or banners) in the owner's list, which
 * grows as they arrive; a tap opens the card's link.
 */
public abstract class PosterPagerAdapter extends PagerAdapter {

    /** A poster or banner that has arrived. */
    public interface Card {
        Bitmap getBitmap();

        String getLink();
    }

    protected final Context context;
    private final List<? extends Card> cards;

    protected PosterPagerAdapter(Context context, List<? extends Card> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Card card = cards.get(position);
        ImageView poster = new ImageView(context);
        poster.setScaleType(ImageView.ScaleType.FIT_XY);
        poster.setImageBitmap(card.getBitmap());
        final String link = card.getLink();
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
