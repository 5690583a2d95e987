package com.lorlarel.planhound;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** A web card's page on the app's server; a failed load shows the bundled 404 page. */
    @Test
    public void webPageLoadsAndFallsBackTo404() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "Speedtest").putExtra("sec_url", "speedtest/home");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        assertEquals(AppConfig.baseUrl + "/speedtest/home?mobile_only=1&wap=true", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", AppConfig.baseUrl);
        assertEquals("file:///android_asset/final_app/404_page.html", shadowOf(webView).getLastLoadedUrl());
    }
}
