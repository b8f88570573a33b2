package com.jalratra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same color the served page must contain, compared as an int against the window, bar and
     * WebView colors.
     */
    private static final int DARK = Color.parseColor("#0D1117");
    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        // The device's installed WebView package, which Robolectric lacks.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.versionName = "118.0.5993.80";
        // Must be set before the activity is built, because setup() takes the activity through its
        // lifecycle, WebView creation included, in one call.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.getBridge().getWebView();
    }

    @Test
    public void startLoadsBundledPageWithDarkBarsWindowAndWebView() throws Exception {
        assertEquals("http://localhost", shadowOf(webView).getLastLoadedUrl());
        // Reads the page straight from the bridge's local server through a hand-built request, so
        // no network or real WebView load is involved.
        String page = new String(activity.getBridge().getLocalServer().shouldInterceptRequest(get("http://localhost/"))
                .getData().readAllBytes(), StandardCharsets.UTF_8);
        // (?s) lets . cross newlines, so this requires a script tag inside head and the dark color
        // somewhere after head.
        assertTrue(page, page.matches("(?s).*<head>.*<script.*</head>.*#0D1117.*"));

        Window window = activity.getWindow();
        assertEquals(DARK, window.getStatusBarColor());
        assertEquals(DARK, window.getNavigationBarColor());
        // The cast fails the test with a ClassCastException if the decor background is anything
        // but a plain color.
        assertEquals(DARK, ((ColorDrawable) window.getDecorView().getBackground()).getColor());
        WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(window, window.getDecorView());
        assertFalse(bars.isAppearanceLightStatusBars());
        assertFalse(bars.isAppearanceLightNavigationBars());

        assertEquals(DARK, shadowOf(webView).getBackgroundColor());
        assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
        WebSettings settings = webView.getSettings();
        assertFalse(settings.supportZoom());
        assertFalse(settings.getBuiltInZoomControls());
        assertFalse(settings.getDisplayZoomControls());
    }

    @Test
    public void backWalksPageHistoryFirst() {
        shadowOf(webView).pushEntryToHistory("http://localhost/");
        // Three entries leave two steps back available, so both presses below should be spent on
        // goBack without any toast or finish.
        shadowOf(webView).pushEntryToHistory("http://localhost/a");
        shadowOf(webView).pushEntryToHistory("http://localhost/b");
        pressBack();
        pressBack();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithNoHistoryExitsOnlyOnSecondPressWithinInterval() {
        // Moves the clock well past its start before the first press.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        pressBack();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        assertFalse(activity.isFinishing());

        // At 1700 ms apart the press still counts as a first press: it shows a second toast and
        // the activity stays open.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1700));
        pressBack();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // Only 1500 ms after the previous press, this one closes the activity, which puts the exit
        // interval somewhere above 1500 ms and at or below 1700 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        pressBack();
        assertTrue(activity.isFinishing());
    }

    private void pressBack() {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    private static WebResourceRequest get(String url) {
        // A minimal main-frame GET with no headers, which is all the local server's interceptor is
        // given here.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
