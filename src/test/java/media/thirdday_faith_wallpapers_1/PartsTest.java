/*
 * Robolectric tests that each exercise one app component against the Application taken in setUp:
 * the asset content provider, the aspect-ratio image view, the adaptive grid layout manager, the
 * list that drops its adapter on detach, the windowed element buffer, the interstitial helper's
 * action timing and audio receiver, and the preferences fragment. The nested Buffer and
 * Interstitial subclasses record or fix the answers of the base classes' abstract hooks. This lets
 * each test observe the base logic directly through counts and object identity. The audio receiver
 * test works on static fields of InterstitialHelperBase, so it sets them itself before asserting.
 */
package media.thirdday_faith_wallpapers_1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * Asset path of a bundled photo, used both as the provider URI path and to read the expected
     * bytes straight from the AssetManager.
     */
    private static final String PHOTO = "Gallery224445/gallery_4/cross.jpg";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }


    // FileAssetProvider

    @Test
    public void theAssetProviderServesBundledPhotos() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // The authority is the package name plus .assets, and the rest of the path is the asset
        // path, so the provider must map URI path to asset path one to one.
        Uri uri = Uri.parse("content://media.thirdday_faith_wallpapers_1.assets/" + PHOTO);
        byte[] photo = app.getAssets().open(PHOTO).readAllBytes();

        // A query with a null projection must give exactly one row with display name, size and
        // mime type, and the size must equal the real asset length.
        Cursor row = resolver.query(uri, null, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("cross.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(photo.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
        assertEquals("image/jpeg", resolver.getType(uri));
        // The streamed content must be byte-identical to the asset read directly.
        assertArrayEquals(photo, resolver.openInputStream(uri).readAllBytes());

        // An asset that does not exist must fail with FileNotFoundException whose message is
        // unable_to_open_file formatted with the full URI.
        Uri missing = Uri.parse("content://media.thirdday_faith_wallpapers_1.assets/none.jpg");
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    // AspectRatioImageView

    private static AttributeSetBuilder aspect(String mode) {
        // Builds attributes carrying the custom aspectMode flag; modes can be combined with a bar,
        // as in the third case below.
        return Robolectric.buildAttributeSet().addAttribute(R.attr.aspectMode, mode);
    }

    /**
     * The bitmap's size supplies the intrinsic ratio: 200 by 100 means the width is twice the
     * height.
     */
    private AspectRatioImageView imageView(AttributeSetBuilder attrs, int width, int height) {
        AspectRatioImageView view = new AspectRatioImageView(app, attrs.build());
        view.setImageDrawable(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        return view;
    }

    private static void measure(View view, int width, int height) {
        // The width is fixed exactly and the height is only an upper bound, so the view may pick
        // its own height below the limit.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Test
    public void theImageViewDerivesOneSideFromTheOther() {
        // A 200 by 100 image at exact width 300 gives height 300 * 100 / 200 = 150, well under the
        // 1000 limit.
        AspectRatioImageView view = imageView(aspect("heightFromWidth"), 200, 100);
        measure(view, 300, 1000);
        assertEquals(150, view.getMeasuredHeight());

        view = imageView(aspect("widthFromHeight"), 200, 100);
        // On the other axis, exact height 120 gives width 120 * 200 / 100 = 240.
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY));
        assertEquals(240, view.getMeasuredWidth());

        // With both modes, a square image at exact width 400 would need height 400, but the bound
        // is 300, so the expected result is 300 by 300, with the width derived back from the
        // capped height.
        view = imageView(aspect("heightFromWidth|widthFromHeight"), 200, 200);
        measure(view, 400, 300);
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(300, view.getMeasuredHeight());
    }

    @Test
    public void theImageViewIsCappedByTheAncestorItNames() {
        // parentViewId names an ancestor by id and widthRatio scales that ancestor's width; the
        // ancestor sits two levels up, so the lookup has to go past the direct parent.
        AspectRatioImageView view = imageView(aspect("heightFromWidth")
                .addAttribute(R.attr.parentViewId, "@id/pager")
                .addAttribute(R.attr.widthRatio, "0.5"), 200, 100);
        // Only its layout params give the ancestor a size here, since it is never measured or laid
        // out.
        FrameLayout ancestor = new FrameLayout(app);
        ancestor.setId(R.id.pager);
        ancestor.setLayoutParams(new FrameLayout.LayoutParams(600, 900));
        FrameLayout parent = new FrameLayout(app);
        ancestor.addView(parent);
        parent.addView(view);
        measure(view, 1000, 2000);
        // Half of the ancestor's 600 is 300, and 300 * 100 / 200 = 150, instead of the 500 the
        // exact width of 1000 would give.
        assertEquals(150, view.getMeasuredHeight());
    }

    // ColumnGridLayoutManager with DisplayUtils

    private RecyclerView attachedList(int width) {
        // A set-up activity gives the list a real window so attach and detach callbacks fire.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new DetachingRecyclerView(app);
        activity.setContentView(list);
        // Lays the list out at the given width and a height of 400; a width of 0 leaves it unsized
        // for the delayed-layout case.
        list.layout(0, 0, width, 400);
        return list;
    }

    /**
     * The sw600dp-mdpi qualifier is what the next test lacks, and there the base column count
     * stays.
     */
    @Test
    @Config(qualifiers = "sw600dp-mdpi")
    public void aGridRaisesItsColumnsTowardTheBaseWidthOnceLaidOut() {
        RecyclerView list = attachedList(1080);
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(app, 2);
        list.setLayoutManager(grid);
        // The list is already laid out 1080 pixels wide, so setting the manager raises the base 2
        // columns to 6 at once.
        assertEquals(6, grid.getSpanCount());
        ViewGroup parent = (ViewGroup) list.getParent();
        // Detaching and reattaching must leave the count unchanged.
        parent.removeView(list);
        parent.addView(list);
        assertEquals(6, grid.getSpanCount());

        // With zero width no count can be derived, so the base 2 stays until a layout reports a
        // width.
        list = attachedList(0);
        grid = new ColumnGridLayoutManager(app, 2);
        list.setLayoutManager(grid);
        assertEquals(2, grid.getSpanCount());
        list.layout(0, 0, 720, 400);
        // Dispatching the global layout by hand makes the manager recount from the new width of
        // 720, giving 4.
        list.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(4, grid.getSpanCount());
    }

    @Test
    public void aGridKeepsItsColumnsWhereAdaptiveColumnsAreOff() {
        RecyclerView list = attachedList(1080);
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(app, 2);
        list.setLayoutManager(grid);
        // Without the qualifier the constructor's base count is kept even at a width of 1080.
        assertEquals(2, grid.getSpanCount());
    }

    // DetachingRecyclerView

    @Test
    public void aDetachedListDropsItsAdapter() {
        RecyclerView list = attachedList(500);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        ((android.view.ViewGroup) list.getParent()).removeView(list);
        // Removal from the parent is the detach that must clear the adapter.
        assertNull(list.getAdapter());
    }

    // WindowBuffer

    static final class Buffer extends WindowBuffer<Object> {
        /**
         * Each element the buffer creates or recycles is recorded, so slot reuse can be checked by
         * identity and by count.
         */
        final List<Object> created = new ArrayList<>();
        final List<Object> recycled = new ArrayList<>();

        Buffer(int chunkSize, int initialCapacity) {
            super(chunkSize, initialCapacity);
        }

        @Override
        protected Object createElement() {
            Object element = new Object();
            created.add(element);
            return element;
        }

        @Override
        protected void recycleElement(Object element) {
            recycled.add(element);
        }

        @Override
        protected Object[] createArray(int size) {
            return new Object[size];
        }
    }

    @Test
    public void theBufferCreatesAnElementOncePerPosition() {
        // A fresh buffer answers getElement before any setWindow call.
        assertNotNull(new Buffer(4, 4).getElement(0));
        Buffer buffer = new Buffer(4, 4);
        buffer.setWindow(4, 4);
        Object element = buffer.getElement(2);
        assertNotNull(element);
        // A second read of the same position returns the stored element instead of creating
        // another.
        assertSame(element, buffer.getElement(2));
        assertEquals(1, buffer.created.size());
    }

    @Test
    public void aWindowLargerThanTheBufferReusesSlotsAndGrowingKeepsThem() {
        Buffer buffer = new Buffer(2, 2);
        // With two slots and this window, positions 0 and 2 share a slot.
        buffer.setWindow(2, 5);
        Object first = buffer.getElement(0);
        // Moving the slot from position 0 to 2 recycles its element once and hands the same object
        // back rather than creating a new one.
        assertSame(first, buffer.getElement(2));
        assertEquals(1, buffer.created.size());
        assertEquals(1, buffer.recycled.size());
        // Reading position 2 again does not recycle, since the slot already holds that position.
        assertSame(first, buffer.getElement(2));
        assertEquals(1, buffer.recycled.size());

        // After setWindow(4, 5), position 2 still returns the same element and nothing new is
        // created.
        buffer.setWindow(4, 5);
        assertSame(first, buffer.getElement(2));
        assertEquals(1, buffer.created.size());
    }

    @Test
    public void aWindowOutgrowingTheBufferKeepsEachElementInUse() {
        Buffer buffer = new Buffer(2, 2);
        buffer.setWindow(2, 2);
        // After an earlier setWindow(2, 2), enlarging the window leaves getElement(3) stable and
        // recycles nothing, unlike the direct setWindow(2, 5) case above.
        buffer.setWindow(2, 5);
        Object element = buffer.getElement(3);
        assertSame(element, buffer.getElement(3));
        assertTrue(buffer.recycled.isEmpty());
    }

    // InterstitialHelperBase

    static final class Interstitial extends InterstitialHelperBase {
        /**
         * A fixed ad state and ad availability let showAdOrRun be driven without a real ad.
         */
        final int state;
        final boolean adShown;

        Interstitial(int state, boolean adShown) {
            this.state = state;
            this.adShown = adShown;
        }

        @Override
        protected int getAdState() {
            return state;
        }

        @Override
        protected boolean isAdClosed() {
            return false;
        }

        @Override
        protected void loadAd() {}

        @Override
        protected boolean canShowAd() {
            return adShown;
        }

        @Override
        protected boolean isAdLoaded() {
            return adShown;
        }

        @Override
        protected boolean showAd(Activity activity) {
            return adShown;
        }
    }

    /**
     * Counts runs, so a test can prove an action ran exactly once and not zero times or twice.
     */
    private static final class Count implements Runnable {
        int runs;

        @Override
        public void run() {
            runs++;
        }
    }

    @Test
    public void anActionRunsAtOnceOrRightAfterTheAdShows() {
        // For both states the action has run once by the time the ad finishes, whether it ran at
        // show time or at finish.
        for (int state : new int[]{AdConfig.RUN_IMMEDIATELY, AdConfig.RUN_AFTER_SHOW}) {
            Interstitial ad = new Interstitial(state, true);
            Count action = new Count();
            assertTrue(ad.showAdOrRun(action));
            ad.onAdFinished();
            assertEquals(1, action.runs);
        }
        Interstitial noAd = new Interstitial(AdConfig.RUN_AFTER_CLOSE, false);
        Count action = new Count();
        // When no ad can be shown, showAdOrRun returns false and runs the action itself at once.
        assertFalse(noAd.showAdOrRun(action));
        assertEquals(1, action.runs);
    }

    @Test
    public void anActionWaitsForTheAdToCloseOrFail() {
        Interstitial ad = new Interstitial(AdConfig.RUN_AFTER_CLOSE, true);
        Count action = new Count();
        ad.showAdOrRun(action);
        // Under RUN_AFTER_CLOSE a failure does not release the action; only finishing does, and a
        // second finish does not run it again.
        ad.onAdFailed();
        assertEquals(0, action.runs);
        ad.onAdFinished();
        ad.onAdFinished();
        assertEquals(1, action.runs);

        ad = new Interstitial(AdConfig.RUN_AFTER_CLOSE_OR_FAILURE, true);
        action = new Count();
        ad.showAdOrRun(action);
        assertEquals(0, action.runs);
        // RUN_AFTER_CLOSE_OR_FAILURE lets a failure release the action.
        ad.onAdFailed();
        assertEquals(1, action.runs);
    }

    @Test
    public void theAudioReceiverTakesOnlyItsPausedBroadcast() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // The flag is static, so it is set here first; a null intent and an unrelated action must
        // both leave it set.
        InterstitialHelperBase.awaitingAudioItem = true;
        receiver.onReceive(app, null);
        receiver.onReceive(app, new Intent("other"));
        assertTrue(InterstitialHelperBase.awaitingAudioItem);

        // Only a broadcast carrying the Paused state name clears the wait and leaves no paused
        // item stored.
        receiver.onReceive(app, new Intent("").putExtra("", AudioStatus.PlaybackState.Paused.name()));
        assertFalse(InterstitialHelperBase.awaitingAudioItem);
        assertNull(InterstitialHelperBase.pausedAudioItem);
    }

    // AndromoPreferencesFragment

    @Test
    public void thePreferencesAttachToAScreen() {
        // The fragment is committed synchronously onto a gallery screen, so its list view exists
        // right afterward.
        Gallery58042_Content screen = Robolectric.buildActivity(Gallery58042_Content.class).setup().get();
        AndromoPreferencesFragment preferences = new AndromoPreferencesFragment();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preferences).commitNow();
        assertNotNull(preferences.getListView());
    }
}
