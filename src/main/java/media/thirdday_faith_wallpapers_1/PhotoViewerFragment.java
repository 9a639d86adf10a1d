/*
 * Shows one gallery page. newInstance packs the asset path, title, caption and caption state into
 * the fragment's arguments. onCreateView reads them back to load the photo through Glide, fill the
 * text views and apply the caption state. setCaptionVisibility writes the new state into the same
 * arguments before it touches the view, so a page whose view is built later comes up with the last
 * state. onDestroyView drops the caption view, so calls made while no view exists only update the
 * arguments.
 */
package media.thirdday_faith_wallpapers_1;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of a gallery: the asset photo, its title and its caption. A long press on the photo
 * opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    private AnalyticsTracker tracker;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, AnalyticsTracker tracker) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // The tracker is kept in a field rather than in the Bundle.
        fragment.tracker = tracker;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle args = getArguments();
        ImageView photo = view.findViewById(R.id.photo);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ARG_ASSET_PATH))).into(photo);
        // The photo is registered for the host activity's context menu, so a long press on it
        // opens that menu.
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(ARG_CAPTION));
        // Applies the stored state without a fade because the page is only now being built; it
        // also writes the same value back to the arguments.
        setCaptionVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view gone, setCaptionVisibility only updates the arguments and never reaches a
        // view that is no longer shown.
        captionView = null;
    }

    /** Shows or hides the caption, fading it where animate is set; kept for a page not yet shown. */
    public void setCaptionVisibility(boolean visible, boolean animate) {
        // Written before the view check, so the state holds even without a view, and the next
        // onCreateView uses it.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionView != null) {
            if (animate) {
                captionView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            // GONE rather than INVISIBLE, so a hidden caption takes no space in the layout.
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
