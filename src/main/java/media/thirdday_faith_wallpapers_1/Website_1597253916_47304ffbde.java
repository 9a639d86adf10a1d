/*
 * Shows a web page inside an activity and decides, link by link, whether the page loads in the
 * WebView or goes to another app. PageViewClient sends tel, mail, map, store, video and SMS links
 * to matching intents, turns failed main-page loads into a blank page with a retry dialog, and
 * keeps lastUrl and the outer currentUrl up to date. ChromeClient asks for location permission and
 * parks the WebView callback in pendingGeoCallback until onRequestPermissionsResult answers it.
 * The lifecycle methods pause and resume the WebView and cookie syncing, and they toggle the
 * resumed flag that the error dialog checks.
 */
package media.thirdday_faith_wallpapers_1;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website_1597253916_47304ffbde extends AndromoActivity {
	WebView webView;
	private boolean resumed;
	/**
	 * Requested together under request code 1, which onRequestPermissionsResult matches to answer
	 * the parked geolocation callback.
	 */
	private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	MenuItem refreshItem;
	/**
	 * Set to -1 and not read anywhere in this class.
	 */
	private int pendingIndex = -1;
	/**
	 * While false, ordinary links load inside the WebView. While true, only web URLs stay inside
	 * and other links are handed to a browser.
	 */
	private boolean externalSchemeEnabled = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so a menu created mid-load can start the
	 * refresh animation.
	 */
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Holds the WebView's geolocation callback while a permission request or rationale dialog is
	 * pending. It is cleared after onRequestPermissionsResult answers it.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	int toolbarTheme = -1;

	final class PageViewClient extends WebViewClient {
		/**
		 * The last link this client handled or sent out. A later about:blank navigation replays
		 * it.
		 */
		String lastUrl = "";

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			String failingUrl = request.getUrl().toString();
			showConnectionErrorDialog(view, failingUrl);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showConnectionErrorDialog(view, failingUrl);
		}

		/**
		 * Returning true keeps the app process alive after the renderer dies. Every other use of
		 * webView in this class checks it for null afterwards.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// The renderer is gone, so the WebView can no longer be used
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		/**
		 * Returns false and shows a toast if building or starting the intent throws. The scheme
		 * name is passed as the error message argument.
		 */
		private boolean launchExternalIntent(Uri uri, String errorMessage) {
			boolean isOpened = true;
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createSchemeIntent(uri, errorMessage);
				startActivity(intent);
			} catch (Exception e) {
				isOpened = false;
				Toast.makeText(getApplicationContext(),  R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return isOpened;
		}

		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String uriString = uri.toString();
			if (UriHelper.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Website_1597253916_47304ffbde.this, uri)) {
					String message = getString(R.string.failed_to_open_url, UriHelper.getDisplayName(uri));
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				Uri telUri = LinkHelper.prepare(UriHelper.getTelTarget(uri), 5432);
				launchIntent(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
				return true;
			} else if (!externalSchemeEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				uri = LinkHelper.prepare(uri, 5432);
				launchExternalIntent(uri, scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				Uri emailUri = LinkHelper.prepare(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, emailUri, R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				Uri locationUri = LinkHelper.prepare(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, locationUri, R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				Uri marketUri = LinkHelper.prepare(uri, 5432);
				launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				Uri youtubeUri = LinkHelper.prepare(uri, 5383);
				launchIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
				return true;
			} else if (!externalSchemeEnabled) {
				// This asset address is let through without updating lastUrl, so the link being
				// replayed is not lost.
				if ("file:///android_asset/webkit/".equals(uriString)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(uriString)) {
					// A blank page replaced the last link: handle that link again
					boolean isHandled = false;
					// If the stored link used a scheme handled above, the method recurses so it is
					// sent to its app again. Otherwise the stored page is reloaded inside the
					// WebView.
					Uri lastUri = Uri.parse(lastUrl);
					if (lastUri != null) {
						String lastUriScheme = lastUri.getScheme();
						if ("andromo".equals(lastUriScheme) || "tel".equals(lastUriScheme) || "mailto".equals(lastUriScheme) || "geo".equals(lastUriScheme) || "market".equals(lastUriScheme) || "vnd.youtube".equals(lastUriScheme) || "sms".equals(lastUriScheme) || "smsto".equals(lastUriScheme)) {
							isHandled = true;
						}
					}
					if (isHandled) {
						handleUrl(view, lastUri);
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				} else {
					lastUrl = uriString;
					return false;
				}
			} else {
				// External mode: web URLs still load inside the WebView, and any other URI is
				// converted and opened in a browser.
				Uri externalUri = null;
				String url = null;
				try {
					if (UriHelper.isWebUrl(uri)) {
						lastUrl = uriString;
						return false;
					}
					externalUri = LinkHelper.toExternalUri(uri);
					url = externalUri.toString();
					try {
						IntentHelper.openInBrowser(view.getContext(), url);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
					return true;
				} catch (Exception e) {
					// Opening failed: report the link below
				}
				// Reached only when an exception escapes the try block. If the URI was already
				// converted, the toast names the converted link.
				String message;
				if (UriHelper.isWebUrl(uri)) {
					message = getString(R.string.failed_to_open_url, UriHelper.formatDisplayName(UriHelper.getDisplayName(uri)));
				} else if (externalUri != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.getDisplayName(externalUri)), Toast.LENGTH_SHORT).show();
					lastUrl = url;
					return true;
				} else {
					message = getString(R.string.failed_to_open_url, UriHelper.getDisplayName(uri));
				}
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				lastUrl = uriString;
				return true;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// Checks for scheme & opens in applicable action
			// A null or empty URL is swallowed, which clears lastUrl.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			} else {
				return handleUrl(view, Uri.parse(url));
			}
		}

		/**
		 * An errorMessageResId of 0 suppresses the toast. The return value reports whether the
		 * intent started.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMessageResId) {
			boolean launched = true;
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception e) {
				if (errorMessageResId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
				}
				launched = false;
			}
			return launched;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {// Checks for scheme & opens in applicable action
			return handleUrl(view, request.getUrl());
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Ends the loading state and stops the refresh spinner started in onPageStarted.
			// Cookies are flushed so they persist.
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// After the error placeholder finishes loading, the history is cleared so the back key
			// cannot step onto the blank page.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The blank placeholder is not recorded, so Retry and refresh reload the real page
			// instead of the blank one.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			startRefreshAnimation();
		}

		private void showConnectionErrorDialog(final WebView view, String failingUrl) {
			// Only a failure of the main page URL is handled. Failing sub-resources such as images
			// are ignored. The page is swapped for a blank one to hide the WebView's error screen.
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				// The dialog is shown only while the activity is resumed and not finishing,
				// because showing a dialog outside that window can fail.
				if (resumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Website_1597253916_47304ffbde.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}
	}

	final class ChromeClient extends WebChromeClient {
		public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
			// When geolocation is disabled, the site is denied without a prompt.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Website_1597253916_47304ffbde.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Website_1597253916_47304ffbde.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Both permissions are already held, so access is granted right away. The
					// final false means the decision is not retained for later requests.
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// When no rationale is needed, the system prompt appears directly. Otherwise
					// an explanation dialog appears first, and its negative button or a cancel
					// denies the site.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Website_1597253916_47304ffbde.this, Manifest.permission.ACCESS_FINE_LOCATION)
							&& !ActivityCompat.shouldShowRequestPermissionRationale(Website_1597253916_47304ffbde.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// Request permission before making the location request
						ActivityCompat.requestPermissions(Website_1597253916_47304ffbde.this, locationPermissions, 1);
					} else {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Request permission before making the location request
										ActivityCompat.requestPermissions(Website_1597253916_47304ffbde.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
									default:
										break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(Website_1597253916_47304ffbde.this);
						builder.setMessage(message);
						builder.setPositiveButton(android.R.string.ok, permissionListener);
						builder.setNegativeButton(android.R.string.cancel, permissionListener);
						builder.setOnCancelListener(cancelListener);
						builder.create().show();
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The new quota is twice the estimated need. For example, an estimatedSize of 5 MB
			// yields 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The menu may be built after a load has started, so the spinner is started here if one is
		// running.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The toolbar theme is resolved only once, while the field still holds its -1 default.
		if (toolbarTheme == -1) {
			toolbarTheme = ThemeHelper.resolveToolbarTheme(this);
		}
		setToolbarTitle(R.string.Website_1597253916_47304ffbde_activity_title);

		// Must run before the CookieSyncManager.getInstance() calls in onPause, onResume and
		// onPageFinished.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// The zoom-related settings all follow zoomEnabled. The on-screen zoom buttons stay hidden
		// even when pinch zoom is on.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				// Downloads are offered to an app that can view the MIME type. If no such app
				// exists, the URL opens in a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentHelper.openInBrowser(webView.getContext(), url);
				}
			}
		});

		// This local hides the currentUrl field. The field is set only later, by onPageStarted.
		String currentUrl = "";
		Intent intent = getIntent();
		if (intent != null) {
			currentUrl = intent.getStringExtra("media.thirdday_faith_wallpapers_1.NAVIGATION_PAGE");
		}
		if (currentUrl != null && !currentUrl.equals("")) {
			currentUrl = "file:///android_asset/Website_1597253916_47304ffbde" + currentUrl;
			webView.loadUrl(currentUrl);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website_1597253916_47304ffbde_webview_content));
		}

		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it. The call is skipped when
	 * the renderer has died and webView is null.
	 */
	private void invokeWebViewMethod(String methodName) {
		// Calls the WebView method by name; failures are ignored
		if (webView != null) {
			try {
				Method targetMethod = WebView.class.getMethod(methodName);
				targetMethod.invoke(webView);
			} catch (NoSuchMethodException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (InvocationTargetException ignored) {
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		// Clearing this flag stops connection-error dialogs from appearing while the activity is
		// paused.
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean granted = false;
			// Permission counts as granted only if every result is granted. An empty result array,
			// as happens when the request is interrupted, counts as denied.
			if (grantResults.length > 0) {
				granted = true;
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			}
			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
			// The pending callback and origin are cleared so a later result cannot answer the same
			// request twice.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// After the renderer is gone, webView is null and no WebView state is saved.
		if (webView != null) {
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// currentUrl is preferred because, after a failed load, the view may be
					// showing the blank placeholder, and reload() would only reload that
					// placeholder.
					if (currentUrl != null) {
						webView.loadUrl(currentUrl);
					} else {
						webView.reload();
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private String currentUrl;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first walks back through the WebView history and leaves the activity only
		// when no history is left.
		if((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode,  event);
	}



	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website_1597253916_47304ffbde_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// The parent screen is reachable only under the material theme.
		return themeHelper.isTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}


}
