/*
 * Shows a swipeable full-screen pager of images stored in an asset folder. Their file names,
 * titles and captions come from three parallel string-array resources indexed by page position.
 * The adapter builds one viewer fragment per position and keeps weak references to live ones, so a
 * caption toggle can reach pages that are off-screen. Setting a wallpaper starts with a
 * storage-permission check. It then either streams the asset straight into the WallpaperManager,
 * or copies it to the public Pictures folder, registers it in the MediaStore and offers it through
 * an attach chooser. Sharing copies the asset into private storage and hands it out through a
 * file-provider URI, while caption visibility is kept across recreation in the saved-instance
 * bundle.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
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
 * Full-screen photo viewer that pages through the gallery's asset images and offers
 * set-as-wallpaper, share and caption toggling. It is its own page-change listener, so the onPage*
 * callbacks below are driven by the pager.
 */
public class Photogallery_1597267277_664e113c92_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Nested Classes
	 */

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Weak references to fragments this adapter has instantiated, keyed by page position;
		 * onOptionsItemSelected walks them to update pages other than the current one. Destroyed
		 * pages have their reference cleared but the key stays, so a lookup can return a reference
		 * whose get() is null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		/**
		 * Constructor
		 */

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Overridden Methods
		 */

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);

			// Clearing instead of removing means later lookups for this position see a dead
			// reference until instantiateItem stores a new one.
			final WeakReference<Fragment> ref = fragmentRefs.get(position);

			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public int getCount()
		{
			// The page count is the length of the file-name array alone; getItem indexes the
			// caption and title arrays with the same position, so those arrays must be at least as
			// long.
			Resources res = getResources();
			return
				res.getStringArray(R.array.Photogallery_1597267277_664e113c92_photo_files).length;
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment retVal = null;

			// Get photo information

			final Resources res = getResources();

			if (res != null) {
				// The three arrays are parallel: entry n of each describes the same photo.
				final String[] photoFiles = res.getStringArray(R.array.Photogallery_1597267277_664e113c92_photo_files);
				final String[] captions = res.getStringArray(R.array.Photogallery_1597267277_664e113c92_photo_captions);
				final String[] titles = res.getStringArray(R.array.Photogallery_1597267277_664e113c92_photo_titles);

				if ( (photoFiles != null) &&
					 (captions != null) &&
					 (titles != null) ) {
					// The asset path is the fixed folder prefix plus the file name, e.g. "b.jpg"
					// at position 1 becomes "Photogallery_1597267277_664e113c92/gallery_7/b.jpg".
					// Passing the current captionsVisible makes a newly built page match the
					// caption toggle.
					retVal = PhotoViewerFragment.newInstance(
														"Photogallery_1597267277_664e113c92" + "/" + "gallery_7" + "/" + photoFiles[position],
														titles[position],
														captions[position],
														captionsVisible,
														tracker);
				}
			}

			return retVal;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment it already holds for this position or else calls
			// getItem; either way the stored reference is replaced so the map tracks the current
			// instance. The cast relies on getItem only producing PhotoViewerFragment.
			final Object retVal = super.instantiateItem(container, position);

			if (retVal != null) {
				final PhotoViewerFragment fragment = (PhotoViewerFragment) retVal;

				final WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}

				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return retVal;
		}
	}

	/**
	 * Receives the system wallpaper-changed broadcast registered in onCreate.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The broadcast fires for any wallpaper change; the flag restricts the toast to a
			// direct set started from this screen, and resetting it makes the toast appear once
			// per set.
			if (wallpaperSetPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();

				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Private Variables
	 */

	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int selectedIndex = -1;
	/**
	 * Gates reading the "index_position" extra from the launching intent in onCreate.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Evaluated once when the activity is constructed; when false, the wallpaper menu entries are
	 * not offered and applyWallpaper and attachWallpaperIntent do nothing.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean canShare = true;
	/**
	 * While this is false, onCreateOptionsMenu removes the captions item and a fresh start shows
	 * captions hidden.
	 */
	private boolean captionsAvailable = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * True only between starting a direct WallpaperManager set and the success broadcast or an
	 * IOException.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Field initializers run in declaration order, so this copies the value captionsAvailable
	 * already holds; onCreate then overwrites it.
	 */
	private boolean captionsVisible = captionsAvailable;
	private AnalyticsTracker tracker = null;
	/**
	 * Request code 2, stored here by checkPermissionAndSave and matched by case 2 in
	 * onRequestPermissionsResult.
	 */
	private int storagePermissionRequestCode;

	/**
	 * Private Static Methods
	 */

	private static Uri copyAssetToPictures(Photogallery_1597267277_664e113c92_Content context, int index, boolean forWallpaper)
	{
		Uri source = null;
		Uri result = null;

		// getPhotoPath yields its empty result for an out-of-range index or a blank file name;
		// then nothing is copied and null is returned.
		final String relativePath = context.getPhotoPath(index);
		if (relativePath != "") {
			if ((source = Uri.parse(relativePath)) != null) {
				// Create file name

				String lastSegment = source.getLastPathSegment();
				// The extension keeps its leading dot, e.g. "sunrise.png" gives ".png".
				String extension = lastSegment.substring(lastSegment.lastIndexOf("."));

				// With forWallpaper the file is saved as "wallpaper" plus the original extension.
				if (forWallpaper) {
					if ( (lastSegment != null) &&
						 (!"".equals(lastSegment)) ) {
						extension = lastSegment.substring(lastSegment.lastIndexOf("."));
						lastSegment = "wallpaper";
					} else {
						lastSegment = "wallpaper";
						extension = ".jpg";
					}
				} else if ( (lastSegment == null) ||
							("".equals(lastSegment)) ) {
					// Plain copies keep the asset's own name; only a missing name falls back to
					// "image.jpg".
					lastSegment = "image";
					extension = ".jpg";
				}

				// Both branches resolve to a "Faith Wallpapers" subfolder of the external Pictures
				// directory; the public-directory API is only used from FROYO on.
				final File outFolder =
					(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
						? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
								   File.separator + "Faith Wallpapers")
						: new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Faith Wallpapers");

				// mkdirs also creates any missing parent folders.
				if (!outFolder.exists()) {
					outFolder.mkdirs();
				}

				String fullPath = outFolder.getAbsolutePath();
				File destinationFile = null;

				if (fullPath != null) {
					fullPath = uniqueFilePath(fullPath, lastSegment, extension);
				}

				if (fullPath != null) {
					if ((result = Uri.parse(fullPath)) != null) {
						destinationFile = new File(result.getPath());
					}
				}

				// Store asset to external storage

				if (destinationFile != null) {
					try {
						AssetManager am = context.getResources().getAssets();
						// openFd needs the asset to be stored uncompressed in the APK; otherwise
						// it throws IOException, which is logged here, any partial file deleted
						// and the URI still returned.
						copyAssetToFile(am.openFd(relativePath), destinationFile);

						// Update media scanner
						context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					} catch (IOException e) {
						e.printStackTrace();
						// Removes whatever part of the copy was written before the failure.
						destinationFile.delete();
					}
				}
			}
		}

		return result;
	}

	private static void copyAssetToFile(final AssetFileDescriptor fd, File destFile)
		throws IOException
	{
		InputStream is = null;
		OutputStream os = null;

		try {
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			byte[] buf = new byte[8192];
			int len;

			is = new BufferedInputStream(fd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destFile));

			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown so copyAssetToPictures can delete the partial file.
			throw e;
		} finally {
			// Closing the buffered output also flushes its last buffered bytes to the file.
			try {
				if (is != null) {
					is.close();
				}

				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Looks up an existing MediaStore row by file path and reuses its id; it inserts a new row
	 * only if none exists and the file is present. Returns null otherwise.
	 */
	private static Uri insertMediaStore(Context context, File imageFile)
	{
		Uri retVal = null;

        String filePath = imageFile.getAbsolutePath();
        // Matches rows whose DATA column equals the file's absolute path, asking only for the row
        // id.
        Cursor cursor = context.getContentResolver().query(
                Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                		Images.Media._ID
                },
                Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst())  {
            int imageId = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
            // Builds the content URI for the existing row, e.g. id 42 gives the external images
            // URI with "/42" appended.
            retVal = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        } else if (imageFile.exists())  {
            ContentValues values = new ContentValues();
            values.put(Images.Media.DATA, filePath);

            // The new row carries only the file path.
            retVal = context.getContentResolver().insert(
                    Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on both the reuse and insert branches.
        if (cursor != null) {
            cursor.close();
        }

        return retVal;
    }


	private static String uniqueFilePath(String folder, String fileName, String extension)
		{
		int counter = 0;
		String currentName = fileName + extension;
		File file = new File(folder, currentName);

		// Loop until we find an available name

		while (file.exists()) {
		  // Build name
		  currentName = fileName + (++counter) + extension;
		  file = new File(folder, currentName);
		}

		return "file://" + folder + File.separator + currentName;
	}

	/**
	 * Private Methods
	 */

	private void applyWallpaper(int index)
	{
		// Two routes: below GINGERBREAD, when WallpaperCompat does not prefer a chooser, the asset
		// is streamed straight into the WallpaperManager; otherwise the image is handed to other
		// apps through attachWallpaperIntent.
		if (canSetWallpaper) {
			if ( (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) &&
				 (!WallpaperCompat.prefersChooser()) ) {
				final String relativePath = getPhotoPath(index);
				if (relativePath != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast that follows
						// finds the flag and shows the success toast.
						wallpaperSetPending = true;

						AssetManager am = getResources().getAssets();
						InputStream is = am.open(relativePath);

						WallpaperManager wallpaperManager =
							WallpaperManager.getInstance(this);

						wallpaperManager.setStream(is);
						// The stream is only closed when setStream returns normally.
						is.close();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast toast = Toast.makeText(
										this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			else {
				attachWallpaperIntent(index);
			}
		}
	}

	private void attachWallpaperIntent(int index)
	{
		if (canSetWallpaper) {
			final String relativePath = getPhotoPath(index);
			if (relativePath != "") {
				// forWallpaper is canSetWallpaper, which is true inside this branch, so the copy
				// is saved as "wallpaper" plus a numeric suffix when needed.
				Uri sourceUri = copyAssetToPictures(this, index, canSetWallpaper);
				Uri permissionUri = insertMediaStore(this, new File(sourceUri.getPath()));

				if (permissionUri != null) {
					// Setup wallpaper intent

					Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					attachIntent.setDataAndType(permissionUri, "image/*");
					attachIntent.putExtra("mimeType", "image/*");
					attachIntent.addFlags(
								Intent.FLAG_GRANT_READ_URI_PERMISSION |
								Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					// Start activity

					Intent chooserIntent =
						Intent.createChooser(
						attachIntent, getResources().getString(R.string.set_as_chooser_title));

					// Added on the chooser itself before it is started.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				    try {
				    	startActivity(chooserIntent);
				    } catch (ActivityNotFoundException e) {
						// No app handles ATTACH_DATA: use WallpaperCompat's fallback if it has
						// one, otherwise set the wallpaper directly, as in applyWallpaper's direct
						// route.
						if (WallpaperCompat.hasFallback()) {
							WallpaperCompat.openFallback(this);
						}
						else {
							try {
								if (relativePath != "") {
									try {
										wallpaperSetPending = true;

										AssetManager am = getResources().getAssets();
										InputStream is = am.open(relativePath);

										WallpaperManager wallpaperManager =
											WallpaperManager.getInstance(this);

										wallpaperManager.setStream(is);
										is.close();
									} catch (IOException ioe) {
										wallpaperSetPending = false;
										Toast toast = Toast.makeText(
														this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
										toast.show();
									}
								}
							} catch (NullPointerException npe) {
								// Ignored: wallpaper could not be set
							}
						}
					}
				}
			}
		}
	}

	private Intent createShareChooser(int index)
	{
		// Null when sharing is off or building the send intent failed; both callers check for null
		// before startActivity.
		Intent retVal = null;

		if (canShare) {
			final Intent shareIntent = createShareIntent(index);
			if (shareIntent != null) {
				retVal = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}

		return retVal;
	}

	private Intent createShareIntent(int index)
	{
		Intent retVal = null;

		if (canShare) {
			retVal = new Intent(Intent.ACTION_SEND);
			retVal.setType("image/*");

			final String path = getPhotoPath(index);
			if (path != "") {
				// The file name is the current time in milliseconds plus the asset's extension, so
				// each share writes a separate file under getFilesDir().
				final String extension = path.substring(path.lastIndexOf("."));
				final String fileName = System.currentTimeMillis() + extension;
				final File internalPath = new File(getFilesDir(), fileName);

				InputStream asset = null;
				FileOutputStream cache = null;

				try {
					asset = getAssets().open(path);

					byte[] buf = new byte[1024];
					int len;
					cache = new FileOutputStream(internalPath);

					// Copies in 1 KB chunks; the loop ends once read returns 0 or -1.
					while ((len = asset.read(buf, 0, 1024)) > 0) {
						cache.write(buf, 0, len);
					}

					cache.close();
					asset.close();

					// The authority is the package name plus ".provider", so a file provider must
					// be registered under that authority for a URI to be produced.
					Uri uri =
						FileProviderWrapper.getUriForFile(
							getApplicationContext(),
							getPackageName() + ".provider",
							internalPath);

					// Grants the receiving app read access to the content URI for this intent.
					retVal.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					retVal.putExtra(Intent.EXTRA_STREAM, uri);

				} catch (Exception e) {
					// Any exception, including a missing asset or no matching provider, drops the
					// intent so no share is attempted.
					retVal = null;
				}
			} else {
				retVal = null;
			}
		}

		return retVal;
	}

	private void checkPermissionAndSave()
	{
		// Code 2 ties the request to case 2 in onRequestPermissionsResult.
		storagePermissionRequestCode = 2;

		// When the permission is granted, the wallpaper is applied immediately.
		if (ContextCompat.checkSelfPermission(this,
						  Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// The rationale dialog uses the same listener for OK and Cancel, so only the
				// positive button goes on to request the permission.
				showPermissionRationale(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								ActivityCompat.requestPermissions(Photogallery_1597267277_664e113c92_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										storagePermissionRequestCode);
							}
						}
					});
			} else {
				// No permission, prompt the user
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			// Permission already held: apply to the page showing now.
			applyWallpaper(pager.getCurrentItem());
		}
	}

	private String getPhotoPath(int index)
	{
		String retVal = "";

		final String[] photoFiles =
			getResources().getStringArray(R.array.Photogallery_1597267277_664e113c92_photo_files);

		// Out-of-range indexes such as -1 or photoFiles.length return "".
		if ( (index >= 0) &&
			 (index < photoFiles.length) ){
			if (photoFiles[index] != "") {
				retVal =
					"Photogallery_1597267277_664e113c92" + "/" + "gallery_7" + "/" + photoFiles[index];
			}
		}

		return retVal;
	}

	/**
	 * The bounds check lets onPageScrolled pass position + 1 on the last page without effect.
	 */
	private void refreshFragment(int index, boolean captionVisibility, boolean animate)
	{
		if ( (index >= 0) &&
			 (index < pagerAdapter.getCount()) ) {
			// instantiateItem returns the fragment the adapter already holds or builds it through
			// getItem, and also refreshes fragmentRefs for this position.
			final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.setCaptionVisibility(captionVisibility, animate);
			}
		}
	}

	private void showPermissionRationale(final String message, final DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.create()
			.show();
	}

	/**
	 * Overridden Public Methods
	 */

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Both the page being left and the one sliding in from the right are updated, so the
		// incoming page shows the current caption state during the swipe.
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position)
	{
		pager.pendingSelection = null;
		// Re-applies caption state to the newly selected page without animation.
		refreshFragment(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Photogallery_1597267277_664e113c92_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId()
	{
		// Unpinned detail styles are swapped for their pinned counterparts; any other style is
		// returned unchanged.
		int retVal = super.getDetailOverridesResId();

		if (retVal == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			retVal = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (retVal == R.style.DetailOverrides_UnpinnedNoImage) {
			retVal = R.style.DetailOverrides_PinnedNoImage;
		}

		return retVal;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return themeHelper.isTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final int index = pager.getCurrentItem();

		if (index != -1) {
			// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
			// Group 2 is consumed without action.
			switch (item.getGroupId())
			{
				case 1:
					if (canSetWallpaper) {
						checkPermissionAndSave();
					}
					return true;
				case 2: {
					return true;
				}
				case 3: {
					if (canShare) {
						Intent shareIntent = createShareChooser(index);
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					return true;
				}
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	    // Set toolbar caption

	    super.setToolbarTitle(R.string.Photogallery_1597267277_664e113c92_activity_title);

    	// Restore the caption state and get the tracker

       	if (savedInstanceState != null) {
       		// Defaults to visible when the bundle lacks the "CaptionState" key.
       		captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
       	else {
       		captionsVisible = captionsAvailable;
        }

    	tracker =
    		AnalyticsTracker.getInstance(this);

	    // Register wallpaper receiver

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, filter);

	    // Set pager adapter

	    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

	    pager = findViewById(R.id.pager);

        // Set pager margin

        float pixelMargin = TypedValue.applyDimension(
        		TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());

        pager.setPageMargin((int) pixelMargin);

        // Set pager adapter

	    pager.setAdapter(pagerAdapter);
	    pager.setOnPageChangeListener(this);

	    int itemPosition = -1;
	    Bundle params;

	    if ( (useIntentIndex) &&
	    	 (params = getIntent().getExtras()) != null) {
	    	itemPosition = params.getInt("index_position", -1);
	    }

	    // -1 means no index was passed, leaving the pager on its first page; otherwise it jumps
	    // there without animation.
	    if (itemPosition != -1) {
	    	 pager.setCurrentItem(itemPosition, false);
	    }

	    AdLoader.loadAd(this,
	    		findViewById(R.id.contentAdLayout),
	    		AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
	    super.onCreateContextMenu(menu, v, menuInfo);

	    menu.setHeaderTitle(R.string.photo_context_menu_title);
	    // Group ids 1 and 3 here are the ones onContextItemSelected switches on.
	    if (canSetWallpaper) {
		    menu
		    .add(1, 0, 0, R.string.photo_context_menu_wallpaper);
	    }
	    if (canShare) {
	        menu
	        .add(3, 0, 0, R.string.photo_context_menu_share);
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

	    if (menu != null) {
	    	if (!captionsAvailable) {
	    		menu.removeItem(R.id.captions);
	    	}

	    	if (!canSetWallpaper) {
	    		menu.removeItem(R.id.set_as_wallpaper);
	    	}
	    }

	    if (canShare) {
		    // The share item is added in code instead of the menu resource and is always shown as
		    // an action icon.
		    MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
		    if (item != null) {
			    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			    item.setIcon(R.drawable.ic_share_black_24dp);
		    }
	    }

	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		AdLoader.loadAd(this,
				findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

        // Unregister wallpaper receiver

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId()) {
	        case R.id.captions:
	        	captionsVisible = !captionsVisible;

	        	int i;
	        	int currentItem = pager.getCurrentItem();

	        	// Only the visible page animates; the loop below updates other live pages
	        	// instantly. Pages with a dead reference pick up captionsVisible when getItem
	        	// rebuilds them or when a scroll refreshes them.
	        	refreshFragment(currentItem, captionsVisible, true);

			    for (i = 0; i < pagerAdapter.getCount(); i++) {
			    	Fragment fragment = pagerAdapter.fragmentRefs.get(i) != null ? pagerAdapter.fragmentRefs.get(i).get() : null;
			    	if ( (i != currentItem) && (fragment != null)) {
			    		((PhotoViewerFragment)fragment)
			    			.setCaptionVisibility(captionsVisible, false);
				    }
			    }
	            return true;
	        case R.id.set_as_wallpaper:
	        	// Unlike the context menu, this path does not check canSetWallpaper first, but
	        	// onCreateOptionsMenu removes the item when it is false.
	        	checkPermissionAndSave();
	        	return true;
	        case R.id.share:
	        	Intent shareIntent = createShareChooser(pager.getCurrentItem());
	        	if (shareIntent != null) {
	        		startActivity(shareIntent);
	        	}
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(pager.getCurrentItem());
				}

				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
        // Restore caption status
		if (savedInstanceState != null) {
			// Same key and default as in onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Written under the key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	public void onStart()
	{
	    super.onStart();
	}

	@Override
	public void onStop()
	{
	    super.onStop();
	}

	/**
	 * Overridden Protected Methods
	 */

	@Override
	protected void setContentView()
	{
	    // This layout must provide the pager and contentAdLayout views that onCreate looks up.
	    setContentView(R.layout.photo_main);
	}
}
