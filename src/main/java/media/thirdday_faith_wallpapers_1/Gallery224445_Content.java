/*
 * Shows a swipeable gallery of photos bundled as app assets, and lets the user toggle captions,
 * share the current photo or set it as wallpaper. The pager adapter builds one fragment per entry
 * of the photo filename array and keeps weak references to them, so caption visibility can be
 * pushed to live fragments when toggled or while pages scroll. Wallpaper requests go through the
 * storage-permission check first. They then either stream the asset straight into WallpaperManager
 * or copy it into public Pictures, register it in the media store and open a "set as" chooser. A
 * receiver registered in onCreate and unregistered in onDestroy turns the wallpaperSetPending flag
 * into a success toast.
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

/**
 * The activity passes itself to setOnPageChangeListener in onCreate; the onPage* overrides near
 * the end are the methods it implements for that role.
 */
public class Gallery224445_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    // Theme helper
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    int selectedPosition = -1;
    /**
     * Both are assigned in onCreate and dereferenced by the menu, permission and page handlers, so
     * none of those may run before onCreate.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;

    // Jump to the page passed in the launching intent
    private boolean restoreSavedPosition = true;

    // Wallpaper option
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    // Share option
    private boolean shareEnabled = true;

    // Captions
    private boolean captionsAvailable = true;

    /**
     * Kept in a final field so the same instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct setStream call and cleared on IOException or by the
     * receiver, so the success toast follows only wallpaper changes started through the direct
     * paths.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Field initializers run in order, so captionsAvailable is already true here; onCreate may
     * overwrite this from saved state.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Assigned in onCreate before the adapter exists, because getItem hands it to every new
     * fragment.
     */
    private AnalyticsTracker tracker = null;
    /**
     * requestWallpaperPermission sets this to 2, the same code onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    @Override
    protected int getDetailOverridesResId() {
        // Swap the "unpinned" styles for their "pinned" counterparts
        int id = super.getDetailOverridesResId();
        // Only the two unpinned variants are remapped; any other style id from the parent is
        // returned unchanged.
        if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            id = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
            id = R.style.DetailOverrides_PinnedNoImage;
        }
        return id;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery224445_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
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
        // The parent is reachable only when the helper reports the "material" theme for this
        // activity.
        return themeHelper.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    private Uri copyPhotoToPictures(int currentPosition, boolean forWallpaper) {

        // Convert the assets' filename to a Uri applicable to the current photo
        String assetPath = getPhotoAssetPath(currentPosition);
        File imageFile = null;

        if (assetPath != "") {

            // Get the URI of the photo we're displaying
            Uri assetUri = Uri.parse(assetPath);

            // If a valid URI
            if (assetUri != null) {

                // Break down the URI to extract the filename and extension
                String filename = assetUri.getLastPathSegment();
                // Assumes the last path segment contains a dot; the extension keeps the dot, e.g.
                // ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));

                // Use a filename appropriate for the operation (based on the original asset file)
                if (forWallpaper) {
                    // For wallpapers the base name is always replaced by "wallpaper" and only the
                    // extension is kept, so repeated sets produce wallpaper.jpg, wallpaper1.jpg
                    // and so on.
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    extension = ".jpg";
                }

                // Use the public Pictures folder where available
                File targetDir;
                // API 8 and later ask the framework for the public Pictures folder; older builds
                // assemble the same path from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { // API level 8
                    targetDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Faith Wallpapers");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Faith Wallpapers");
                }
                if (!targetDir.exists()) {
                    // Creates the folder together with any missing parents.
                    targetDir.mkdirs();
                }
                String dir = targetDir.getAbsolutePath();

                // Pick a filename that doesn't exist yet
                if (dir != null) {
                    dir = buildUniqueFilePath(dir, filename, extension);
                }
                Uri imageUri;
                if (dir != null) {
                    imageUri = Uri.parse(dir);
                    if (imageUri != null) {
                        imageFile = new File(imageUri.getPath());
                    }
                } else {
                    imageUri = null;
                }

                // Copy file from assets to storage
                if (imageFile != null) {
                    try {
                        // openFd reads the asset through a file descriptor; on an IOException here
                        // the partial file is deleted, and the Uri is returned either way.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), imageFile);
                        // Notify the media scanner so our new file gets listed
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        imageFile.delete();
                    }
                }
                return imageUri;
            }
        }
        return null;
    }

    // Looks up the file in the media store and registers it if it isn't indexed yet;
    // returns a content URI for the file, or null
    private static Uri registerImageInMediaStore(Context context, File imageFile) {

        // Check if the Image exists already in the gallery
        final String absoluteFilePath = imageFile.getAbsolutePath();
        // Matches on the _data column, so only a row whose stored path equals this exact absolute
        // path is found.
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, "_data=? ",
                new String[]{absoluteFilePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            final int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int id = cursor.getInt(idIndex);
            cursor.close();
            // Builds a row Uri from the first match's id, e.g. id 42 gives the images content Uri
            // followed by "/42".
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        // Not indexed yet: a new row is inserted only if the file is really on disk, and insert
        // returns the new row's Uri.
        if (imageFile.exists()) { // Register the image now
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absoluteFilePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Not found & couldn't be added
        return null;
    }

    // Check if the filename already exists on the device or not,
    // if it does, iterate a counter starting from 1, to create a unique filename
    private static String buildUniqueFilePath(String dir, String filename, String extension) {

        //Default starting filename: No appended index, e.g wallpaper.jpg
        String filenameToTest = filename + extension;
        // Probes names in order: the plain name first, then the name with 1, 2, … appended
        // directly before the extension, with no separator.
        File testFile = new File(dir, filenameToTest);

        //Number-append for unique & incremental filenames
        int index = 0;

        // Continue iterating with different suffixes if that name already exists
        while (testFile.exists()) {
            // Example: if wallpaper.jpg and wallpaper1.jpg both exist, the loop stops at index 2
            // and returns dir/wallpaper2.jpg. A name can still be taken between this check and the
            // actual write.
            index++;
            filenameToTest = filename + index + extension;
            testFile = new File(dir, filenameToTest);
        }

        // This path should be unique
        return "file://" + dir + File.separator + filenameToTest;
    }

    /**
     * Copies the asset's bytes into the target file, overwriting it, and rethrows any IOException
     * after logging it.
     */
    private static void copyAssetToFile(AssetFileDescriptor from, File to) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // The copy moves through an 8 KB buffer; read returns -1 at the end of the asset,
            // which ends the loop.
            byte[] buf = new byte[8192];
            is = new BufferedInputStream(from.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(to));
            int nRead;
            while ((nRead = is.read(buf)) != -1) {
                os.write(buf, 0, nRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing os also flushes what remains in the BufferedOutputStream; without it the
            // tail of the image would never reach the file.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ie) {
                ie.printStackTrace();
                throw ie;
            }
        }
    }

    /**
     * Entry point for every wallpaper request. With WRITE_EXTERNAL_STORAGE already granted it
     * applies the wallpaper to the current page at once; otherwise it asks for the permission, and
     * onRequestPermissionsResult carries on with request code 2.
     */
    private void requestWallpaperPermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) { // No permission yet
            // This is true once the user has denied the permission before, so an explanation
            // dialog is shown before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user first; request the permission if they accept
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button leads to the permission request; any
                                // other button closes the dialog and nothing further happens.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery224445_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
                // The result arrives in onRequestPermissionsResult
            }
        } else {
            applyWallpaper(photoPager.getCurrentItem());
        }
    }

    /**
     * Sets caption visibility on the fragment at index. Indices outside 0..count-1 are ignored,
     * which lets callers pass position + 1 on the last page without harm.
     */
    private void updatePhotoFragment(int index, boolean showCaption, boolean animate) {
        if (index >= 0) {
            if (index < pagerAdapter.getCount()) {
                // instantiateItem returns the fragment already held for this position or creates
                // one through getItem; the adapter's override also records it in fragmentRefs.
                PhotoViewerFragment photoFragment = (PhotoViewerFragment)
                        pagerAdapter.instantiateItem(photoPager, index);
                if (photoFragment != null) {
                    photoFragment.setCaptionVisibility(showCaption, animate);
                }
            }
        }
    }

    /**
     * The same listener is passed to two builder calls, so the listener itself must tell the
     * buttons apart through its which argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClicklistener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, onClicklistener)
                .setNegativeButton(android.R.string.cancel, onClicklistener);
        builder.create().show();
    }

    /**
     * Copies the photo at index into the app's private files folder under a timestamp name
     * (milliseconds since the epoch plus the asset's extension) and wraps it in an ACTION_SEND
     * intent. It returns null when sharing is off, the index has no asset or any step throws.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent intent;
            intent = new Intent(Intent.ACTION_SEND);

            // Create and set the type for the intent
            intent.setType("image/*");

            // Convert the assets' filename to its path in the assets
            String assetPath = getPhotoAssetPath(index);

            if (assetPath != "") {
                // Get the extension
                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                long time = System.currentTimeMillis();
                String newFilename = String.valueOf(time) + extension;

                File file = new File(getFilesDir(), newFilename);
                try {
                    // Unlike copyPhotoToPictures, this opens the asset as a plain stream rather
                    // than through a file descriptor.
                    InputStream inputStream = getAssets().open(assetPath);

                    byte[] buffer = new byte[1024];
                    int byteCount;

                    FileOutputStream fileOutputStream = new FileOutputStream(file);

                    // The loop ends when read returns 0 or -1; each copy uses a new timestamp
                    // name, so earlier share files stay in the files folder.
                    while ((byteCount = inputStream.read(buffer, 0, 1024)) > 0) {
                        fileOutputStream.write(buffer, 0, byteCount);
                    }

                    fileOutputStream.close();
                    inputStream.close();

                    // Share the file through the app's content provider
                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName()
                            + ".provider", file);

                    // Add URI and permission for receiving activity to handle
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);

                    return intent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; returns null when
     * createShareIntent does.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent intent = createShareIntent(index);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a pager index to the asset path inside the gallery folder, e.g. index 0 with the first
     * filename "a.jpg" gives "Gallery224445/gallery_4/a.jpg". An index outside the array yields
     * the initial empty value, which callers treat as having no photo.
     */
    private String getPhotoAssetPath(int index) {
        String assetPath = "";
        // Specific asset resources for this activity
        Resources resources = getResources();
        String[] photoFilenames = resources.getStringArray(R.array.Gallery224445_photo_files);

        if (index >= 0 && index < photoFilenames.length) {
            if (photoFilenames[index] != "") {
                assetPath = "Gallery224445/gallery_4/" + photoFilenames[index];
            }
        }
        return assetPath;
    }

    // Sets the wallpaper directly on old devices, otherwise through a "set as" chooser
    private void applyWallpaper(int index) {

        // The direct setStream path runs only below API 9 and only when
        // WallpaperCompat.prefersChooser() is false; every other case goes through the chooser.
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperCompat.prefersChooser()) {
                String assetPath = getPhotoAssetPath(index);

                if (assetPath != "") {
                    try {
                        // Set before setStream, so the wallpaper-changed broadcast that follows
                        // finds the flag and shows the success toast.
                        wallpaperSetPending = true;

                        final WallpaperManager wm = WallpaperManager.getInstance(this);
                        InputStream is = getResources().getAssets().open(assetPath);
                        wm.setStream(is);
                        is.close();
                    } catch (IOException e) {
                        // On failure the flag is cleared at once, so no success toast can follow
                        // later.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Copy image to Pictures (so we can pass a Uri to the framework)
                // and open the system "set as" chooser
                setWallpaperFromPhoto(index);
            }
        }
    }

    // Lets the user pick an app to set the wallpaper with
    private void setWallpaperFromPhoto(int index) {

        // Copies the photo into Pictures, gets a media store Uri for it and offers it to apps that
        // handle ACTION_ATTACH_DATA. If no such app exists, it opens WallpaperCompat's fallback
        // or, failing that, streams the asset straight into WallpaperManager.
        if (wallpaperEnabled) {

            // Convert the assets' filename to a URI applicable to the current photo
            String assetPath = getPhotoAssetPath(index);

            if (assetPath != "") {

                // Copy to Pictures (so we can pass a URI)
                Uri targetUri = copyPhotoToPictures(index, wallpaperEnabled);

                // Get a media store URI for the copied file
                Uri wallUri = registerImageInMediaStore(this, new File(targetUri.getPath()));

                // Nothing happens when the media store neither holds nor accepts the file.
                if (wallUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    // Set the intent type
                    intent.setDataAndType(wallUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Both read and write grants go to the app the user picks, so it can open the
                    // media store row.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperCompat.hasFallback()) {
                            WallpaperCompat.openFallback(this);
                        } else {
                            try {
                                // Set the wallpaper directly as a last resort
                                if (assetPath != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        InputStream is = getResources().getAssets().open(assetPath);
                                        WallpaperManager.getInstance(this).setStream(is);
                                        is.close();
                                    } catch (IOException e2) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                                // A NullPointerException on this last-resort path ends the method
                                // silently.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match the ones onCreateContextMenu assigns: 1 is wallpaper and 3 is share. Group 2
     * is consumed without any action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int index = photoPager.getCurrentItem();
        if (index != -1) {
            // The options are grouped to tell them apart
            int groupId = item.getGroupId();

            switch (groupId) {
                case 1:
                    if (wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(index);
                        // createShareChooser can return null, for example when copying the asset
                        // fails, so nothing is started then.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
            }
            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The order matters here: captionsVisible and tracker are set before the adapter is
     * created, because getItem reads both when it builds each fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery224445_activity_title);

        // A missing "CaptionState" key defaults to visible; without saved state the initial value
        // comes from captionsAvailable.
        captionsVisible = savedInstanceState != null
                ? savedInstanceState.getBoolean("CaptionState", true)
                : captionsAvailable;

        tracker = AnalyticsTracker.getInstance(this);

        // Listen to system wallpaper changes...
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Create an adapter with our image asset filenames set in the correct order
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Create the ViewPager and set its PagerAdapter to the one that we made
        photoPager = findViewById(R.id.pager);

        // 16dp margin between pages
        int spacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        photoPager.setPageMargin(spacing);

        // Assign the PagerAdapter
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);

        // Jump to the position passed in the intent
        if (restoreSavedPosition) {
            // The launching intent may carry "index_position"; when it is missing, -1 leaves the
            // pager on page 0. The jump is made without animation.
            int selectedIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                selectedIndex = extras.getInt("index_position", selectedIndex);
            }
            if (selectedIndex != -1) {
                photoPager.setCurrentItem(selectedIndex, false);
            }
        }

        // Ad layout
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);
    }

    /**
     * The group ids given here are the values onContextItemSelected switches on; the item ids are
     * all 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflates the shared menu, removes the captions and wallpaper items when those features are
     * off, and appends a share item that is always shown in the action bar with an icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Captions
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            // Wallpaper option
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Check whether sharing can be enabled in this activity
        if (shareEnabled) {

            // Add the share button
            MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share); // Adds at the end

            if (share != null) {
                // Always show it in the action bar
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // Has an icon
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the content ad into the same layout that onCreate used.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Ad layout
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate.
        super.onDestroy();
        // Unregister broadcast receiver
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // Flips captionsVisible, animates the change on the current page and applies it
            // instantly to every other page whose fragment is still referenced. Pages without a
            // fragment pick up the new value later in getItem.
            case R.id.captions: {
                captionsVisible = !captionsVisible;
                final int currentIndex = photoPager.getCurrentItem();

                // Animate the caption change on the active fragment
                updatePhotoFragment(currentIndex, captionsVisible, true);

                // Instantly set visibility for the non-visible fragments
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // A missing entry, a cleared reference or a collected fragment all yield null
                    // here, so that page is skipped.
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    if (weakRef != null) {
                        fragment = weakRef.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != currentIndex && photoFragment != null) {
                        photoFragment.setCaptionVisibility(captionsVisible, false);
                    }
                }
            }
            return true;
            case R.id.share:
                Intent shareChooser = createShareChooser(photoPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.set_as_wallpaper:
                requestWallpaperPermission();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Intentionally does nothing; the int argument is ignored.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Refreshes captions on position and position + 1 at every call, so a page sliding into view
     * already matches the current caption setting.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Update both the current and the next page, as both can be visible while scrolling
        updatePhotoFragment(position, captionsVisible, false);
        // This will either update or no-op if out of bounds
        updatePhotoFragment(position + 1, captionsVisible, false);
    }

    /**
     * Resets the pager's pendingSelection field, then applies the current caption setting to the page at
     * position.
     */
    @Override
    public final void onPageSelected(int position) {
        photoPager.pendingSelection = null;
        // Update state: active photo
        updatePhotoFragment(position, captionsVisible, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Request code 2 comes from requestWallpaperPermission; on a grant the wallpaper is applied to
     * whatever page is current when the result arrives, not when it was requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(photoPager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Reads the same "CaptionState" key that onCreate and onSaveInstanceState use; a missing key
     * means visible.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The key written here is read back both in onCreate and in onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Preserve the state of the captions selection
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

    /**
     * Supplies the photo_main layout; onCreate then casts R.id.pager to PhotoViewPager and
     * R.id.contentAdLayout to LinearLayout.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Inner class, so it reads and clears the enclosing activity's wallpaperSetPending. A
     * wallpaper change made through the chooser leaves the flag false and shows no toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared after the toast, so a later wallpaper change does not show it again.
                wallpaperSetPending = false;
            }
        }
    }

    // Gallery pager adapter: creates the photo fragments for the ViewPager
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        // Keep references to created fragments so their state can be changed manually
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the reference makes onOptionsItemSelected skip this position until
            // instantiateItem records it again.
            super.destroyItem(container, position, object);
            // Drop the reference to the destroyed fragment
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) weakRef.clear();
        }

        @Override
        public final int getCount() {
            // The page count is the length of the filename array, re-read from resources on each
            // call.
            return (getResources().getStringArray(R.array.Gallery224445_photo_files)).length;
        }

        @Override
        public final Fragment getItem(int i) {
            final Resources resources = getResources();
            if (resources != null) {
                // Specific asset resources for this activity
                final String[] photoFilenames = resources.getStringArray(R.array.Gallery224445_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery224445_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery224445_photo_captions);

                // Check the set values
                if (photoFilenames == null || photoTitles == null || photoCaptions == null) {
                    return null;
                }

                // The title and caption arrays are indexed with the same i, so each must be at
                // least as long as the filename array.
                String filenamePath = "Gallery224445/gallery_4/" + photoFilenames[i];
                // The fragment takes the caption state current at creation; later toggles reach it
                // only through updatePhotoFragment or fragmentRefs.
                PhotoViewerFragment fragment = PhotoViewerFragment.newInstance(
                        filenamePath, photoTitles[i], photoCaptions[i], captionsVisible, tracker
                );

                return fragment;
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Capture the created fragment during instantiation
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                // Clear any previous reference for this position
                if (weakRef != null) weakRef.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }
}
