/*
 * Shows a swipeable gallery of asset photos, one page per entry in the photo-files string array,
 * and lets the user toggle captions, share the current photo or set it as wallpaper. Caption
 * visibility lives in captionsVisible, survives configuration changes under the "CaptionState"
 * bundle key, and reaches fragments through updateFragmentCaptions and the adapter's
 * weak-reference map. Sharing copies the asset into the app's files directory and sends a provider
 * URI through a chooser. Setting a wallpaper first checks WRITE_EXTERNAL_STORAGE, then either
 * streams the asset to WallpaperManager or copies it to public Pictures, registers it with
 * MediaStore and launches an ATTACH_DATA chooser; wallpaperPending and a registered receiver turn
 * the system's wallpaper-changed broadcast into a success toast.
 */
package media.thirdday_faith_wallpapers_1;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery58042_Content extends AndromoActivity implements
        ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one helper; it is only consulted by
     * isParentReachable to test for the "material" theme.
     */
    private static AndromoActivity.ThemeHelper themeHelper =
            new AndromoActivity.ThemeHelper();

    /**
     * Created in onCreate; its fragmentRefs map is also read directly by the captions toggle in
     * onOptionsItemSelected to reach fragments that are already alive.
     */
    PhotoPagerAdapter pagerAdapter;

    int pendingIndex = -1;

    /**
     * Looked up from R.id.pager in onCreate; its current item is the photo that share, wallpaper
     * and caption actions act on.
     */
    PhotoViewPager pager;

    // Whether to jump to the index passed in the launching intent.
    private boolean jumpToExtraIndex = true;

    // Whether or not the wallpaper functionality is available.
    private boolean wallpaperEnabled =
            !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Gates the share context item, the share action item and both share-intent builders, which
     * return null when it is false.
     */
    private boolean shareEnabled = true;

    /**
     * Because this is false and never reassigned here, the captions options item is always removed
     * and a fresh launch starts with captions hidden.
     */
    private boolean captionsAvailable = false;

    /**
     * Final so the same instance is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver =
            new WallpaperChangeReceiver();
    /**
     * Set to true just before a WallpaperManager.setStream call and cleared on IOException or when
     * the receiver shows its toast, so the success toast appears only for wallpapers this activity
     * set directly; the ATTACH_DATA chooser path never sets it.
     */
    private boolean wallpaperPending = false;

    // Whether or not the captions are visible.
    private boolean captionsVisible = captionsAvailable;

    // Stores the current tracker instance.
    private AnalyticsTracker tracker = null;

    /**
     * Set before a permission request so the rationale dialog's listener, which runs later, can
     * read the code to pass to requestPermissions.
     */
    private int permissionRequestCode;

    /**
     * Matched in onRequestPermissionsResult to resume the wallpaper action once
     * WRITE_EXTERNAL_STORAGE is granted.
     */
    private static final int SETWALLPAPER_REQUEST_CODE = 2;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery58042_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps the two unpinned detail-override styles to their pinned counterparts; for example
        // UnpinnedNoImage becomes PinnedNoImage, while any other style id passes through
        // unchanged.
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen is reported reachable only when the theme helper finds the "material"
        // theme on this activity.
        return themeHelper.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // The current pager position decides which photo a context action applies to.
        final int photoIndex = pager.getCurrentItem();
        if (photoIndex == -1) {
            // If the photo index is -1, something weird happened. Let the
            // parent class handle the request instead.
            return super.onContextItemSelected(item);
        }

        final int groupId = item.getGroupId();
        Intent shareChooser;

        // Group ids match those added in onCreateContextMenu: 1 is the wallpaper item and 3 is the
        // share item; item ids are always 0 there, so only the group distinguishes them.
        switch (groupId) {
        case 1:
            if (wallpaperEnabled) {
                // Goes through the permission check rather than setting the wallpaper directly,
                // because the attach path writes a copy to external storage.
                checkPermissionAndSetWallpaper();
            }
            break;
        case 2:
            /*
             * Nothing to do for this group.
             */
            break;
        case 3:
            if (shareEnabled) {
                // Null when sharing is disabled or the asset copy failed, in which case no
                // activity is started.
                shareChooser = createShareChooser(photoIndex);
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
            }
            break;
        default:
            /*
             * Allow the parent class to process the request.
             */
            return super.onContextItemSelected(item);
        }

        // Return true because the context menu item click has
        // been handled.
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery58042_activity_title);

        // Get the caption state that was stored for a config change
        if (savedInstanceState == null) {
            // A fresh launch takes the default from captionsAvailable, which is false.
            captionsVisible = captionsAvailable;
        } else {
            // After a configuration change the saved choice wins; a bundle without the key yields
            // true.
            captionsVisible =
                    savedInstanceState.getBoolean("CaptionState", true);
        }

        // Get the tracker instance.
        tracker = AnalyticsTracker.getInstance(this);

        // Register the broadcast receiver.
        final IntentFilter filter =
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with the unregisterReceiver call in onDestroy; registering twice or not
        // unregistering would leave a receiver tied to a destroyed activity.
        registerReceiver(wallpaperChangeReceiver, filter);

        // Set up the PagerAdapter.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager.
        pager = findViewById(R.id.pager);
        // Converts 16 dp into pixels for the gap between pages; on a display with density 2.0 this
        // gives 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                        .getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // Registers this activity as the pager's listener, so the onPage* overrides
        // below are called back by the pager.
        pager.setOnPageChangeListener(this);

        /*
         * If the jumpToExtraIndex flag is set, check for the extras bundle. If
         * the extras bundle exists and contains an index value, navigate to the
         * specified photo.
         */
        if (jumpToExtraIndex) {
            // -1 stands for "no index supplied", both when there are no extras and when the
            // "index_position" key is absent; the pager then stays on its first page.
            int index = -1;
            final Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                // The index is passed through unchecked, so the launching intent must supply a
                // valid position within the photo-files array.
                pager.setCurrentItem(index, false);
            }
        }

        final LinearLayout contentAdLayout =
                findViewById(R.id.contentAdLayout);
        // Fills the content ad slot on creation; onDelayedAdLoad repeats the same call against the
        // same layout.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Just call add() for each menuitem that we need.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group id 1 is what onContextItemSelected treats as the wallpaper action.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            // Group id 3 is what onContextItemSelected treats as the share action.
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = this.getMenuInflater();

        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Remove the captions and wallpaper items if they are not available.
        if (menu != null) {
            if (!captionsAvailable) {
                // Always taken here, since captionsAvailable is false throughout this class.
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                // Removed when the device capability check reported wallpapers unsupported,
                // keeping the menu in line with wallpaperEnabled.
                menu.removeItem(R.id.set_as_wallpaper);

            }
        }

        if (shareEnabled) {
            // example of adding it the long way and always showing as action
            MenuItem item = menu.add(0, R.id.share, 0,
                    R.string.options_menu_share);
            if (item != null) {

                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);

            }
        }

        // Now do super, because this is a hook.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout =
                findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate is removed here so it stops receiving wallpaper
        // broadcasts once the activity is gone.
        super.onDestroy();

        // Unregister the broadcast receiver.
        unregisterReceiver(wallpaperChangeReceiver);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Get the id of the menu item clicked
        final int id = item.getItemId();

        // Call the appropriate code for each menu item
        switch (id) {
        case R.id.set_as_wallpaper:
            // No wallpaperEnabled check is needed here because the item is removed from the menu
            // when it is false, and setWallpaperFromAsset checks the flag again.
            checkPermissionAndSetWallpaper();
            return true;
        case R.id.share:
            // Shares whichever photo the pager shows at the moment the item is tapped.
            final Intent intent = createShareChooser(pager.getCurrentItem());
            if (intent != null) {
                startActivity(intent);
            }
            return true;
        // The current fragment's change is animated while every other live fragment changes at
        // once; the loop skips the current index and any position whose fragment was never
        // created or has been destroyed.
        case R.id.captions:
            // Toggle the caption visibility
            captionsVisible = !captionsVisible;
            // Get the current photo index
            final int currIndex = pager.getCurrentItem();
            // Update the captions visibility state for the current fragment
            updateFragmentCaptions(currIndex, captionsVisible, true);
            // Iterate through all the other photo fragments and hide/show
            // captions
            for (int index = 0; index < pagerAdapter.getCount(); index++) {
                // The map is filled by the adapter's instantiateItem; a position with no entry
                // yields null, and a destroyed fragment yields a cleared reference.
                final WeakReference<Fragment> ref =
                        pagerAdapter.fragmentRefs.get(index);
                PhotoViewerFragment photoFragment =
                        ref != null ? (PhotoViewerFragment) ref
                                .get() : null;
                if (index == currIndex || photoFragment == null) {
                    continue;
                } else {
                    photoFragment.setCaptionVisibility(captionsVisible, false);
                }
            }
            return true;
        default:
            break;
        }

        // Now do super, because this is a hook.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position,
            final float positionOffset, final int positionOffsetPixels) {
        // Pushes the caption state to the page at position and to the one after it, so the page
        // that slides into view already matches; updateFragmentCaptions ignores position + 1 past
        // the last page.
        updateFragmentCaptions(position, captionsVisible, false);
        /*
         * Also update the caption visibility for the next fragment, for use
         * if/when the user swipes to it.
         */
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(final int position) {
        // Reset the pager's pending selection for the newly selected page.
        pager.pendingSelection = null;

        // Reapplies the caption state to the page that has just become current, without
        // animation.
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case SETWALLPAPER_REQUEST_CODE:
            // Only a grant of the first requested permission continues; a denial or an empty
            // result array (a cancelled request) leaves the wallpaper unset with no message.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the pager position at the time the result arrives, which may differ from
                // the one when the request was made.
                setWallpaperFromAsset(pager.getCurrentItem());
            }
            break;

        default:
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
            break;
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Reads the same key and default as onCreate, so the restored caption state matches what
        // onSaveInstanceState stored.
        if (savedInstanceState != null) {
            // Get the previous choice for visible captions.
            captionsVisible = savedInstanceState.getBoolean("CaptionState",
                    true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the caption toggle under "CaptionState", the key read back in onCreate and
        // onRestoreInstanceState.
        if (outState != null) {
            // Add the caption state to the bundle for recreation
            outState.putBoolean("CaptionState", captionsVisible);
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Wraps createShareIntent in a system chooser titled with share_using; any null from the inner
     * builder passes straight through.
     */
    private Intent createShareChooser(final int position) {
        if (!shareEnabled) {
            return null;
        }

        final Intent shareIntent = createShareIntent(position);
        if (shareIntent != null) {
            return Intent.createChooser(shareIntent,
                    getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Copies the asset to the app's files directory under a name made of the current time in
     * milliseconds plus the asset's extension, then shares it through a provider URI.
     */
    private Intent createShareIntent(final int position) {
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = null;
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        String photoFile;

        photoFile = getPhotoPath(position);

        if (photoFile != "") {

            // The extension keeps its leading dot, so "Gallery58042/gallery_0/cross.png" gives
            // ".png" and a saved name such as "12345.png".
            final String fileExtension =
                    photoFile.substring(photoFile.lastIndexOf("."));

            final String filename =
                    String.valueOf(System.currentTimeMillis()) + fileExtension;
            File file = new File(getFilesDir(), filename);
            try {
                InputStream inputStream =
                        this.getAssets().open(photoFile);

                byte[] buffer = new byte[1024];

                FileOutputStream fileOutputStream =
                        new FileOutputStream(file);

                int length = 0;

                // Copies in 1024-byte chunks until read returns 0 or -1.
                while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {

                    fileOutputStream.write(buffer, 0, length);
                }

                fileOutputStream.close();
                inputStream.close();

                // The authority is the package name plus ".provider", which has to match the
                // provider declared for this app for the URI to resolve.
                Uri uri =
                        FileProviderWrapper.getUriForFile(
                                getApplicationContext(),
                                getPackageName() + ".provider", file);

                // Lets the app chosen by the user read the file through the URI without holding
                // any storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                return shareIntent;
            } catch (Exception e) {
                return null;

            }

        }

        return null;
    }

    /**
     * Applies caption visibility to the fragment at index, doing nothing for indices outside 0 to
     * getCount() - 1.
     */
    private void updateFragmentCaptions(final int index,
            final boolean isCaptionVisible, final boolean animate) {
        // Retrieve the fragment at the specified position
        if (index < 0 || index >= pagerAdapter.getCount()) {
            return;
        }

        // Goes through the adapter's instantiateItem, which returns the existing fragment or
        // creates one, and also refreshes the weak-reference map entry for that position.
        final PhotoViewerFragment fragment =
                (PhotoViewerFragment) pagerAdapter.instantiateItem(
                        pager, index);

        if (fragment != null) {
            // Explicitly hide/show captions and update the captions if needed
            fragment.setCaptionVisibility(isCaptionVisible, animate);
        }
    }

    /**
     * Builds the asset path for a photo index, for example index 2 holding "c.jpg" gives
     * "Gallery58042/gallery_0/c.jpg"; an index outside the array gives the empty-string result
     * that callers check for.
     */
    private String getPhotoPath(final int index) {
        final String[] photoFiles = getResources()
                .getStringArray(R.array.Gallery58042_photo_files);
        if (index < 0 || index >= photoFiles.length
                || photoFiles[index] == "") {
            return "";
        }

        return "Gallery58042/gallery_0/"
                + photoFiles[index];
    }

    private void setWallpaperFromAsset(final int index) {
        if (!wallpaperEnabled) {
            return;
        }

        // The direct WallpaperManager stream is used only below API 9 when WallpaperCompat does not
        // prefer a chooser; every other case goes to the attach-data chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                && !WallpaperCompat.prefersChooser()) {
            String assetPath = getPhotoPath(index);
            if (assetPath == "") {
                return;
            }

            InputStream inputStream;
            try {
                // Set before setStream so that the wallpaper-changed broadcast triggered by it
                // finds the flag and shows the success toast.
                wallpaperPending = true;
                inputStream = getResources().getAssets().open(assetPath);
                final WallpaperManager wallpaperManager = WallpaperManager
                        .getInstance(this);
                wallpaperManager.setStream(inputStream);
                inputStream.close();
                return;
            } catch (final IOException ioe) {
                // Cleared on failure so a later wallpaper change made outside this activity does
                // not produce a false success toast.
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Reached on API 9 and later, or whenever WallpaperCompat prefers the chooser.
        attachAndSetWallpaper(index);
    }

    /**
     * Copies the photo into public Pictures, turns that file into a MediaStore content URI and
     * offers it to wallpaper-capable apps through an ATTACH_DATA chooser, with WallpaperCompat's fallback
     * or a direct stream if no app can take it.
     */
    private void attachAndSetWallpaper(final int index) {
        if (!wallpaperEnabled) {
            return;
        }

        String assetPath = getPhotoPath(index);
        if (assetPath == "") {
            return;
        }

        // get the cached file
        Uri fileUri;

        // The caller's early return guarantees wallpaperEnabled is true here, so getImageUri uses
        // its wallpaper naming.
        fileUri = getImageUri(index, wallpaperEnabled);

        // Converts the file URI's path into a MediaStore content URI, looking up an existing row
        // or inserting a new one.
        Uri imageUri =
                getMediaStoreUri(this, new File(fileUri.getPath()));

        if (imageUri != null) {
            final Intent setAsWallpaperIntent =
                    new Intent(Intent.ACTION_ATTACH_DATA);
            setAsWallpaperIntent.setDataAndType(imageUri, "image/*");

            setAsWallpaperIntent.putExtra("mimeType", "image/*");
            // Grants read and write access on the content URI to whichever app handles the attach
            // request.
            setAsWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Ask the system to choose the proper app
            final Intent chooser =
                    Intent.createChooser(setAsWallpaperIntent,
                        getString(R.string.set_as_chooser_title));
            // NEW_TASK starts the chooser in its own task rather than on top of this activity's
            // back stack.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(chooser);
                return;

                /*
                 * ActivityNotFoundException is possible, from case where intent
                 * could not be fired.
                 */
            } catch (final ActivityNotFoundException anfe) {
                // When WallpaperCompat offers a fallback it takes over entirely and the direct stream
                // below is skipped.
                if (WallpaperCompat.hasFallback()) {
                    WallpaperCompat.openFallback(this);
                    return;
                }

                try {
                    if (assetPath != "") {
                        try {
                            InputStream inputStream;
                            // Same pattern as the pre-Gingerbread path: set before setStream so
                            // the broadcast receiver reports success.
                            wallpaperPending = true;
                            inputStream = getResources().getAssets().open(assetPath);
                            final WallpaperManager wallpaperManager = WallpaperManager
                                    .getInstance(this);
                            wallpaperManager.setStream(inputStream);
                            inputStream.close();
                            return;
                        } catch (final IOException ioe) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    return;
                } catch (final NullPointerException npe) {
                    return;
                }

            }
        }
    }

    /**
     * Copies the asset into a "Faith Wallpapers" folder under the public Pictures directory,
     * picking a name that doesn't collide, asks the media scanner to index it and returns its file
     * URI.
     */
    private Uri getImageUri(final int index,
            final boolean isSetWallpaperRequest) {
        String assetPath = getPhotoPath(index);
        if (assetPath == "") {
            return null;
        }

        Uri assetUri;
        assetUri = Uri.parse(assetPath);
        if (assetUri == null) {
            return null;
        }

        String lastPathSegment = assetUri.getLastPathSegment();

        String fileExtension;
        String filename;

        // Extension including its dot, taken from the last path segment of the asset path.
        fileExtension = lastPathSegment.substring(lastPathSegment
                .lastIndexOf("."));

        // Wallpaper copies are always named "wallpaper" plus the asset's extension; uniqueFilePath
        // then adds a counter when that name is taken.
        if (isSetWallpaperRequest) {
            if (lastPathSegment == null || "".equals(lastPathSegment)) {
                filename = "wallpaper";
                fileExtension = ".jpg";
            } else {
                filename = "wallpaper";
                fileExtension = lastPathSegment.substring(lastPathSegment
                        .lastIndexOf("."));
            }
        } else {
            if (lastPathSegment == null || "".equals(lastPathSegment)) {
                filename = "image";
                fileExtension = ".jpg";
            } else {
                filename = lastPathSegment;
            }
        }

        File appDirectory;

        // API 8 is where getExternalStoragePublicDirectory became available; older devices build
        // the Pictures path by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            appDirectory = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator +
                 "Faith Wallpapers");
        } else {
            appDirectory = new File(Environment.getExternalStorageDirectory()
                    + File.separator +"Pictures" + File.separator +
                    "Faith Wallpapers");
        }

        if (!appDirectory.exists()) {
            appDirectory.mkdirs();
        }

        String directoryName = appDirectory.getAbsolutePath();
        String fullPath;

        if (directoryName != null) {
            fullPath = uniqueFilePath(directoryName, filename, fileExtension);
        } else {
            fullPath = null;
        }

        Uri imageUri = null;
        File file = null;

        if (fullPath != null) {
            imageUri = Uri.parse(fullPath);
            if (imageUri != null) {
                file = new File(imageUri.getPath());
            }
        }

        if (file != null) {
            try {
                // openFd works only on assets stored uncompressed in the package; on any
                // IOException the trace is printed, the partial file deleted and the URI still
                // returned, and getMediaStoreUri then resolves it only if the file exists.
                copyAssetToFile(getResources().getAssets()
                        .openFd(assetPath), file);
                // Asks the media scanner to index the new file so it shows up in galleries.
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }

        return imageUri;
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
     * content URI, e.g. id 42 gives EXTERNAL_CONTENT_URI with "42" appended; if no row exists but
     * the file does, a row is inserted and its URI returned, otherwise null.
     */
    private static Uri getMediaStoreUri(final Context context,
            final File imageFile) {

        String filePath = imageFile.getAbsolutePath();

        Cursor cursor =
                context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media._ID },
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    private static String uniqueFilePath(final String directoryPath,
            final String filename, final String fileExtension) {
        String uniqueFilename = filename + fileExtension;
        File file = new File(directoryPath, uniqueFilename);
        int uniqueNumber = 0;
        while (file.exists()) {
            uniqueNumber++;
            uniqueFilename = filename + uniqueNumber + fileExtension;
            file = new File(directoryPath, uniqueFilename);
        }

        String fullPath =
                "file://" + directoryPath + File.separator + uniqueFilename;
        return fullPath;

    }

    /**
     * Sets the wallpaper at once if WRITE_EXTERNAL_STORAGE is granted; otherwise it requests the
     * permission, first through a rationale dialog when the system says one should be shown, and
     * resumes in onRequestPermissionsResult.
     */
    private void checkPermissionAndSetWallpaper() {
        // Check for a permission
        permissionRequestCode = SETWALLPAPER_REQUEST_CODE;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Requested only when the positive button was pressed;
                                    // dismissing the dialog any other way leaves the permission
                                    // unrequested.
                                    ActivityCompat.requestPermissions(
                                            Gallery58042_Content.this,
                                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                SETWALLPAPER_REQUEST_CODE);

            }

        } else {
            setWallpaperFromAsset(pager.getCurrentItem());
        }
    }

    /**
     * Streams the asset into the file through buffered streams in 8 KB reads until end of stream,
     * closing both streams in finally; IOExceptions are printed and rethrown so the caller can
     * react.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file)
            throws IOException {
        InputStream assetStream = null;
        OutputStream fileStream = null;

        try {
            byte[] buf = new byte[8192];
            int len;
            assetStream = new BufferedInputStream(afd.createInputStream());

            fileStream = new BufferedOutputStream(new FileOutputStream(file));

            while ((len = assetStream.read(buf)) != -1) {
                fileStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (assetStream != null)
                    assetStream.close();
                if (fileStream != null)
                    fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showPermissionRationale(String message,
            DialogInterface.OnClickListener okListener) {
        // Shows a support AlertDialog with the given message, handing okListener to the builder;
        // the listener's own BUTTON_POSITIVE check decides whether the permission request is made.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .create().show();
    }

    /**
     * The adapter that is responsible for managing the fragment instances.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * A map storing weak references to the fragments by position.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(final FragmentManager fm) {
            super(fm);
            // Keyed by pager position; entries are refreshed in instantiateItem and cleared in
            // destroyItem.
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public void destroyItem(final ViewGroup container,
                final int position, final Object object) {
            // After the superclass removes the fragment, the weak reference is cleared but the map
            // key stays, so lookups for this position then get a reference whose get() returns
            // null.
            super.destroyItem(container, position, object);

            // Also clear the fragment's weak reference.
            final WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the photo-files array, read fresh on every call; an
            // empty array gives zero pages.
            return getResources().getStringArray(
                    R.array.Gallery58042_photo_files).length;
        }

        @Override
        public Fragment getItem(final int position) {
            final Resources resources = getResources();
            if (resources == null) {
                return null;
            }

            /*
             * Get the arrays that contain the metadata necessary for populating
             * the photo viewer fragment.
             */
            final String[] photoFiles = resources
                    .getStringArray(R.array.Gallery58042_photo_files);
            // Titles and captions are indexed by the same position as the photo files, so both
            // arrays need at least as many entries as the photo-files array.
            final String[] titleArray = resources
                    .getStringArray(R.array.Gallery58042_photo_titles);
            final String[] captionArray = resources
                    .getStringArray(R.array.Gallery58042_photo_captions);
            if (photoFiles == null || titleArray == null
                    || captionArray == null) {
                return null;
            }

            /*
             * Return a new photo viewer fragment for the given position.
             */

            final PhotoViewerFragment fragment = PhotoViewerFragment.newInstance(
                    "Gallery58042/gallery_0/"
                            + photoFiles[position], titleArray[position],
                    captionArray[position], captionsVisible, tracker);

            return fragment;
        }

        @Override
        public Object instantiateItem(final ViewGroup container,
                final int position) {
            /*
             * Retain a weak reference to each fragment that is instantiated.
             */
            Object thisFragment = super.instantiateItem(container, position);
            if (thisFragment == null) {
                return null;
            }

            PhotoViewerFragment fragment =
                    (PhotoViewerFragment) thisFragment;

            /*
             * Clear the previous entry from the map (if applicable).
             */
            final WeakReference<Fragment> ref = fragmentRefs.get(position);
            // Any older reference for the position is cleared before the new one is stored, so the
            // map holds at most one live fragment per page.
            if (ref != null) {
                ref.clear();
            }

            fragmentRefs.put(position, new WeakReference<Fragment>(fragment));

            return fragment;
        }
    }

    /**
     * Receives the wallpaper change notifications sent by the system.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context,
                @SuppressWarnings("unused") final Intent intent) {
            // Only notify the user if the request was made from the photo
            // activity.
            if (wallpaperPending) {
                // Toasts only while a direct wallpaper set from this activity is pending, then
                // resets the flag so later system wallpaper changes stay silent.
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
