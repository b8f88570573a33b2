/*
 * Sets up the bridge activity's look and back handling once it is created. It paints the system
 * bars, window and web view in one fixed color and turns off web view zoom and overscroll. Back
 * presses first walk the web view history, then need a second press within the interval to close;
 * lastBackPressedAt carries state between presses.
 */
package com.jalratra.app;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    private long lastBackPressedAt = 0L;
    /**
     * Window in milliseconds in which a second back press closes the activity.
     */
    private static final long BACK_PRESS_INTERVAL_MS = 1600L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first because the later steps read the bridge and its web view; if either is still
        // null, the appearance step silently does nothing.
        super.onCreate(savedInstanceState);
        setupSystemBars();
        setupWebViewAppearance();
        setupBackBehavior();
    }

    private void setupSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        getWindow().setStatusBarColor(Color.parseColor("#0D1117"));
        getWindow().setNavigationBarColor(Color.parseColor("#0D1117"));
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#0D1117"));
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (controller != null) {
            // Passing false asks for light bar icons, which suit the dark backgrounds set above.
            controller.setAppearanceLightStatusBars(false);
            controller.setAppearanceLightNavigationBars(false);
        }
    }

    private void setupWebViewAppearance() {
        WebView webView = bridge != null ? bridge.getWebView() : null;
        if (webView == null) return;
        webView.setBackgroundColor(Color.parseColor("#0D1117"));
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
    }

    private void setupBackBehavior() {
        // Registered enabled and tied to this activity's lifecycle, so it replaces the default
        // back action.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WebView webView = bridge != null ? bridge.getWebView() : null;
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
                // A second back press within the interval exits the app
                long now = SystemClock.elapsedRealtime();
                // With the initial 0, a first press at 10000 ms stores 10000 and shows the toast.
                // A press at 11200 gives 1200 < 1600 and finishes. A press at 11700 gives 1700,
                // which resets the stamp and shows the toast again.
                if (now - lastBackPressedAt < BACK_PRESS_INTERVAL_MS) {
                    finish();
                    return;
                }
                lastBackPressedAt = now;
                Toast.makeText(MainActivity.this, "再按一次退出财报通", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
