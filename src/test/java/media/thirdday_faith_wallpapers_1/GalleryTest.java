/*
 * Runs the same tests once for each gallery screen, given its class, its resource prefix, its
 * asset folder and whether it offers captions. setUp clears state that Glide and FileProvider keep
 * from earlier tests and installs LegacyMediaStore as the media store. start builds the screen and
 * drains the main looper. Helpers read the gallery's string arrays, reach pages through the
 * pager's adapter, pick context menu entries and answer the storage request. The tests check
 * paging, captions, sharing, setting the wallpaper with and without an app to take it, and Up
 * navigation.
 */
package media.thirdday_faith_wallpapers_1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Each of the three galleries, started as the app starts it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The one permission the wallpaper item requests; tests compare it with the screen's request
     * and pass it back in grantStorage.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Each row holds the screen class, the resource prefix (also the test name through {1}), the
     * asset folder and whether captions exist; only Gallery224445 has captions.
     */
    @Parameters(name = "{1}")
    public static List<Object[]> galleries() {
        return Arrays.asList(
                new Object[]{Gallery224445_Content.class, "Gallery224445", "gallery_4", true},
                new Object[]{Gallery58042_Content.class, "Gallery58042", "gallery_0", false},
                new Object[]{Photogallery_1597267277_664e113c92_Content.class, "Photogallery_1597267277_664e113c92", "gallery_7", false});
    }

    private final Class<? extends AndromoActivity> screenClass;
    private final String gallery;
    private final String folder;
    /**
     * Where this is false, captions start hidden and the options menu has no captions item.
     */
    private final boolean captionsAvailable;

    private Application app;
    private ActivityController<? extends AndromoActivity> controller;
    private AndromoActivity screen;

    public GalleryTest(Class<? extends AndromoActivity> screenClass, String gallery, String folder, boolean captionsAvailable) {
        this.screenClass = screenClass;
        this.gallery = gallery;
        this.folder = folder;
        this.captionsAvailable = captionsAvailable;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Glide and FileProvider keep what they built for an earlier test's app.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Registered under the media store authority, so the screen's image queries and inserts
        // reach LegacyMediaStore.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The media store as apps that keep the legacy storage see it: rows found and inserted by their file path. */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * A row's id is its list position plus one: the first inserted path gets id 1, so its URI
         * ends in /1.
         */
        private final List<String> paths = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // The first selection argument is taken as the file path. A known path gives one row
            // with its id; an unknown path gives an empty cursor.
            if (paths.contains(args[0])) {
                rows.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new list size becomes the row's id, which matches what query later reports for
            // the same path.
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void start(Intent intent) {
        // setup runs the screen through create, start, resume and visible; idle then runs whatever
        // was posted to the main looper.
        controller = Robolectric.buildActivity(screenClass, intent).setup();
        screen = controller.get();
        idle();
    }

    private void start() {
        start(new Intent(app, screenClass));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String[] array(String name) {
        // Looks up the array named prefix + "_photo_" + name, such as Gallery58042_photo_titles.
        // Where no such array exists getIdentifier returns 0, and getStringArray then throws.
        return app.getResources().getStringArray(
                app.getResources().getIdentifier(gallery + "_photo_" + name, "array", app.getPackageName()));
    }

    private PhotoViewPager pager() {
        return screen.findViewById(R.id.pager);
    }

    private View page(int index) {
        PhotoViewPager pager = pager();
        // instantiateItem hands back the page fragment at that index, and its view is what the
        // helpers inspect.
        return ((PhotoViewerFragment) ((PagerAdapter) pager.getAdapter()).instantiateItem(pager, index)).getView();
    }

    private int captionVisibility(int index) {
        return page(index).findViewById(R.id.caption).getVisibility();
    }

    private byte[] photoBytes(int index) throws Exception {
        // The asset path is prefix/folder/file, for example Gallery58042/gallery_0/ followed by
        // the matching entry of Gallery58042_photo_files.
        try (InputStream in = app.getAssets().open(gallery + "/" + folder + "/" + array("files")[index])) {
            return in.readAllBytes();
        }
    }


    private Intent chosen() {
        // The next started activity must be a chooser; the intent it wraps is returned. Where
        // nothing was started, chooser is null and the test fails here.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Long-presses the current photo and picks the context menu entry with the given title. */
    private void contextMenu(int titleId) {
        // The long press opens the context menu registered by PhotoViewerFragment, which appears
        // as an AlertDialog listing its entries.
        page(pager().getCurrentItem()).findViewById(R.id.photo).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        String title = app.getString(titleId);
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (title.equals(String.valueOf(menu.getListView().getItemAtPosition(i)))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        // Reached only when no entry's text equals the title.
        throw new AssertionError("no context menu entry " + title);
    }

    private void grantStorage(boolean granted) {
        // Calls the screen's permission callback directly with request code 2 and a single result
        // for STORAGE.
        screen.onRequestPermissionsResult(2, STORAGE,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private File wallpaperFolder() {
        // The folder where wallpaper copies are expected, Pictures/Faith Wallpapers on external
        // storage.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Faith Wallpapers");
    }

    @Test
    public void showsItsPhotosOneAfterAnother() throws Exception {
        start();
        View first = page(0);
        assertEquals(array("titles")[0], ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(array("captions")[0], ((TextView) first.findViewById(R.id.caption)).getText().toString());
        assertEquals(captionsAvailable ? View.VISIBLE : View.GONE, captionVisibility(0));
        ImageView photo = first.findViewById(R.id.photo);
        // Glide decodes off the main thread, so this drains the looper and waits 10 ms, up to 500
        // times (about five seconds), until the drawable arrives.
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        // Decoded as GlideConfiguration, which Glide finds through the manifest, sets it.
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());

        pager().setCurrentItem(1);
        idle();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(array("titles")[1], ((TextView) page(1).findViewById(R.id.title)).getText().toString());

        // index_position in the start intent picks the first page shown; 1 opens on the second
        // photo.
        start(new Intent(app, screenClass).putExtra("index_position", 1));
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        start();
        boolean hasItem = shadowOf(screen).getOptionsMenu().findItem(R.id.captions) != null;
        assertEquals(captionsAvailable, hasItem);
        if (captionsAvailable) {
            // Three clicks hide, show, then hide the captions; pages 0 and 1 both change because
            // both have live views.
            shadowOf(screen).clickMenuItem(R.id.captions);
            assertEquals(View.GONE, captionVisibility(0));
            assertEquals(View.GONE, captionVisibility(1));
            shadowOf(screen).clickMenuItem(R.id.captions);
            assertEquals(View.VISIBLE, captionVisibility(0));
            assertEquals(View.VISIBLE, captionVisibility(1));
            shadowOf(screen).clickMenuItem(R.id.captions);
        }
        // The hidden state must survive recreation. Galleries without captions had them hidden
        // from the start, so GONE is expected for every gallery.
        controller.recreate();
        screen = controller.get();
        idle();
        assertEquals(View.GONE, captionVisibility(0));
    }

    @Test
    public void sharesTheCurrentPhotoThroughTheProvider() throws Exception {
        start();
        pager().setCurrentItem(1);
        idle();
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The photo goes out as a content URI under the app's FileProvider authority, and reading
        // it back gives the asset's exact bytes.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("media.thirdday_faith_wallpapers_1.provider", stream.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(photoBytes(1), in.readAllBytes());
        }

        contextMenu(R.string.photo_context_menu_share);
        assertEquals(Intent.ACTION_SEND, chosen().getAction());

        // With no folder to copy into, the menu item shares nothing and the screen stays.
        File files = screen.getFilesDir();
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        // delete only succeeds on an empty folder, hence the loop above; createNewFile then puts a
        // plain file where the folder was.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(screen).clickMenuItem(R.id.share);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void setsTheWallpaperOnceStorageIsGranted() throws Exception {
        start();
        shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        // The set-as-wallpaper item first asks for write access.
        assertArrayEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Cleared so that only activities started by the answers below are seen.
        shadowOf(app).clearNextStartedActivities();
        grantStorage(false);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The permission is granted to the app and also reported as granted in the callback.
        shadowOf(app).grantPermissions(STORAGE);
        grantStorage(true);
        Intent attach = chosen();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The copy is the first row inserted into LegacyMediaStore, so its URI ends in /1; the
        // file wallpaper.jpg holds the first photo's bytes.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", attach.getDataString());
        assertArrayEquals(photoBytes(0), Files.readAllBytes(new File(wallpaperFolder(), "wallpaper.jpg").toPath()));

        // A row for wallpaper1.jpg is inserted ahead of time, as if the file had been scanned. The
        // set-as from the context menu must then hand out that row's URI: another insert would
        // give a new id, so the equality would fail.
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Images.Media.DATA, new File(wallpaperFolder(), "wallpaper1.jpg").getAbsolutePath());
        Uri found = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned);
        contextMenu(R.string.photo_context_menu_wallpaper);
        assertEquals(found, chosen().getData());
        assertTrue(new File(wallpaperFolder(), "wallpaper1.jpg").exists());
    }

    @Test
    public void withNoAppToSetItTheFallbackOrTheDirectPathRuns() throws Exception {
        // checkActivities(true) makes a start with no matching activity throw. With no app for
        // ACTION_ATTACH_DATA and no picker, the wallpaper is then set directly through
        // WallpaperManager.
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        start();
        shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The first wallpaper-changed broadcast brings the success toast; a second broadcast must
        // not show another, so the count stays at 1.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());

        // Once a system picker answers ACTION_SET_WALLPAPER, the same item starts that picker
        // instead.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "wallpapers";
        picker.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void whereWallpapersCantBeSetNoItemOffersIt() {
        // Where wallpapers can't be set, neither menu offers the wallpaper item, and the context
        // menu holds only share.
        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
        start();
        assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        page(0).findViewById(R.id.photo).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, menu.getListView().getCount());
        assertEquals(app.getString(R.string.photo_context_menu_share), String.valueOf(menu.getListView().getItemAtPosition(0)));
    }

    @Test
    public void upGoesToTheFirstScreen() {
        start();
        // Up starts the Website screen, the first class in the gallery's parent array, and
        // finishes the gallery.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(Website_1597253916_47304ffbde.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
