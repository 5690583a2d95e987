package com.lorlarel.planhound.entertainment;

/**
 * A streaming title of the remote config's "fresh_entertainment" list.
 */
public class StreamItem extends MovieItem {
    public StreamItem(String title, String language, String urlName, String poster, String bigPoster,
                      String kscore, String positive, String imdb, String ctaLink) {
        super(title, language, urlName, poster, bigPoster, kscore, positive, imdb, ctaLink);
    }
}
