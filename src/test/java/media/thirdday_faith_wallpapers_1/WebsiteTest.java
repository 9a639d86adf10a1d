/*
 * Drives the website screen through Robolectric: each test starts it fresh, calls its web view
 * callbacks and download listener directly, and checks what the web view loads, which activity
 * starts and which toast or dialog appears. start() is the shared entry point and keeps
 * controller, screen, webView and client in step, so any test that restarts the screen must go
 * through it. Link handling is tested by feeding URLs to shouldOverrideUrlLoading and reading the
 * next started intent from the application shadow.
 */
package media.thirdday_faith_wallpapers_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {

    /**
     * The bundled index page the screen must load when no navigation page is given.
     */
    private static final String PAGE = "file:///android_asset/Website_1597253916_47304ffbde/index.html";

    private Application app;
    private ActivityController<Website_1597253916_47304ffbde> controller;
    private Website_1597253916_47304ffbde screen;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void startScreen() {
        app = RuntimeEnvironment.getApplication();
        start(new Intent(app, Website_1597253916_47304ffbde.class));
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(Website_1597253916_47304ffbde.class, intent).setup();
        screen = controller.get();
        // Idling the main looper lets work the screen posts during setup finish before the web
        // view and its client are read.
        shadowOf(Looper.getMainLooper()).idle();
        webView = screen.findViewById(R.id.webView1);
        // The client comes from the shadow, so tests can invoke its callbacks without a real page
        // load.
        client = shadowOf(webView).getWebViewClient();
    }

    /** The link as the web view hands it over; true where the web view must not load it. */
    private boolean follow(String url) {
        return client.shouldOverrideUrlLoading(webView, url);
    }

    private Intent nextStarted() {
        // Takes the oldest started intent not yet read, or null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensItsPageWithItsTitle() {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Welcome", screen.getSupportActionBar().getTitle().toString());

        // The NAVIGATION_PAGE extra replaces index.html inside the same asset folder.
        start(new Intent(app, Website_1597253916_47304ffbde.class)
                .putExtra("media.thirdday_faith_wallpapers_1.NAVIGATION_PAGE", "/other.html"));
        assertEquals("file:///android_asset/Website_1597253916_47304ffbde/other.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksOpenTheirApps() {
        assertTrue(follow("tel://555123"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555123", dial.getDataString());

        // These schemes pass through unchanged as ACTION_VIEW data.
        String[] viewed = {"mailto:a@b.org", "geo:0,0?q=church", "market://details?id=x", "vnd.youtube:abc"};
        for (String url : viewed) {
            assertTrue(follow(url));
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }

        assertTrue(follow("smsto:555"));
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:555", sms.getDataString());

        // Plain web links stay in the web view: the result is false and no activity starts.
        assertFalse(follow("https://example.org/"));
        assertNull(nextStarted());
        // An empty URL is consumed without starting anything.
        assertTrue(follow(""));
        assertNull(nextStarted());
    }

    @Test
    public void blankPageReplaysTheLastLink() {
        // about:blank repeats the previous link, so after a phone link it dials again.
        follow("tel:555");
        nextStarted();
        assertTrue(follow("about:blank"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());

        // After a web link, the blank page loads that link into the web view instead.
        follow("https://example.org/a");
        assertTrue(follow("about:blank"));
        assertEquals("https://example.org/a", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void thePagesLinksOpenEachGallery() throws Exception {
        String html;
        try (InputStream in = app.getAssets().open("Website_1597253916_47304ffbde/index.html")) {
            // The \A delimiter makes next() return the whole file as one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        List<String> opened = new ArrayList<>();
        // Every href on the index page must be an in-app link, and the targets must be exactly
        // these three galleries in page order.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (link.find()) {
            assertTrue(follow(link.group(1)));
            opened.add(nextStarted().getComponent().getClassName());
        }
        List<String> galleries = new ArrayList<>();
        galleries.add(Gallery224445_Content.class.getName());
        galleries.add(Gallery58042_Content.class.getName());
        galleries.add(Photogallery_1597267277_664e113c92_Content.class.getName());
        assertEquals(galleries, opened);
    }

    @Test
    public void linksNoAppTakesShowAMessage() {
        // A link to an unknown screen shows a toast naming it and starts nothing.
        assertTrue(follow("andromo://NoSuchScreen"));
        assertNull(nextStarted());
        assertEquals("Failed to open NoSuchScreen", ShadowToast.getTextOfLatestToast());

        // With checkActivities on, starting an intent that nothing resolves throws, so each kind
        // of link shows its own missing-app message.
        shadowOf(app).checkActivities(true);
        assertTrue(follow("tel:555"));
        assertEquals(app.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(follow("sms:555"));
        assertEquals(app.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
        assertTrue(follow("market://details?id=x"));
        assertEquals(app.getString(R.string.no_app_found_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorOfThePageOffersRetry() {
        client.onPageStarted(webView, "https://example.org/page", null);
        // An error for a resource other than the page being loaded shows no dialog.
        client.onReceivedError(webView, -2, "offline", "https://example.org/page.css");
        assertNull(ShadowDialog.getLatestDialog());
        // While paused, a page error blanks the web view but still shows no dialog.
        controller.pause();
        client.onReceivedError(webView, -2, "offline", "https://example.org/page");
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());

        controller.resume();
        // Once resumed, the same error shows a dialog whose positive button reloads the failed
        // page after the looper runs.
        client.onReceivedError(webView, -2, "offline", "https://example.org/page");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/page", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refreshReloadsAndShowsProgress() {
        client.onPageStarted(webView, "https://example.org/page", null);
        // onPageStarted expands the refresh item's action view as progress, and onPageFinished
        // collapses it.
        assertTrue(MenuItemCompat.isActionViewExpanded(screen.refreshItem));
        client.onPageFinished(webView, "https://example.org/page");
        assertFalse(MenuItemCompat.isActionViewExpanded(screen.refreshItem));

        // Refresh reloads the page from the last callbacks, not the blank page loaded directly.
        webView.loadUrl("about:blank");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        assertEquals("https://example.org/page", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughTheHistoryFirst() {
        shadowOf(webView).setCanGoBack(true);
        // With history, back is consumed and steps the web view back once.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // Without history the goBack count stays at 1.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // After the render process is gone, back presses end with the screen finishing.
        client.onRenderProcessGone(webView, null);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDownloadOpensItsViewerOrElseTheBrowser() {
        String url = "https://example.org/hymns.pdf";
        // With no resolver check, the download opens a viewer intent carrying the PDF mime type.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 10);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertEquals("application/pdf", view.getType());

        // With checks on and only a browsable handler registered, the typed intent fails, and the
        // fallback opens the URL with no type.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browse, browser);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 10);
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertNull(opened.getType());
    }

    @Test
    public void theLocationPromptIsRefused() {
        // answer[1] records that the callback ran at all; answer[0] starts true so that a refusal
        // has to overwrite it.
        final boolean[] answer = {true, false};
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.org",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answer[0] = allow;
                        answer[1] = true;
                    }
                });
        // The prompt is answered at once, with allow set to false.
        assertTrue(answer[1]);
        assertFalse(answer[0]);
    }
}
