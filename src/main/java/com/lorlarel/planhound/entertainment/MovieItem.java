package com.lorlarel.planhound.entertainment;

/**
 * A movie of the remote config's "fresh_entertainment" list; imageUrl is the poster shown (the
 * big poster when there is no poster).
 */
public class MovieItem {
    public String title, language, urlName, poster, bigPoster, kscore, positive, imdb, ctaLink;
    public String imageUrl;

    public MovieItem(String title, String language, String urlName, String poster, String bigPoster,
                     String kscore, String positive, String imdb, String ctaLink) {
        this.title = title;
        this.language = language;
        this.urlName = urlName;
        this.poster = poster;
        this.bigPoster = bigPoster;
        this.kscore = kscore;
        this.positive = positive;
        this.imdb = imdb;
        this.ctaLink = ctaLink;
        this.imageUrl = poster != null && !poster.isEmpty() ? poster : bigPoster;
    }
}
