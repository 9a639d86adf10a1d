/*
 * Base for fullscreen ad helpers that tie an ad to a deferred action. showAdOrRun stores a
 * Runnable, then uses the subclass's getAdState value to run it at once, right after showing, or
 * leave it for onAdFinished or onAdFailed; every path reports to AdLoader.onInterstitialHandled.
 * runPendingAction nulls the slot after running, so a stored action runs at most once. The static
 * audio fields are shared by all subclasses, and AudioServiceReceiver fills pausedAudioItem when a
 * paused state arrives while awaitingAudioItem is set.
 */
package media.thirdday_faith_wallpapers_1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase {
   boolean enabled = true;
   /**
    * Static and shared with AudioServiceReceiver: while true, the next paused-state broadcast
    * records its audio item and resets this flag.
    */
   static boolean awaitingAudioItem = false;
   static AudioItem pausedAudioItem = null;
   static Context appContext;
   static LocalBroadcastManager broadcastManager;
   static AudioServiceReceiver audioReceiver;
   /**
    * A single slot: calling showAdOrRun again before the action has run replaces the earlier
    * action.
    */
   private Runnable pendingAction;

   /**
    * Get the name of the placement that this ad is for.
    *
    * @return the name of the placement.
    */
   public String getPlacementName() {
       return "developer_forgot_about_this_one";
   }

   /**
    * Obtains the state of the fullscreen ad. Derived classes must implement
    * this method.
    *
    * @return the state of the fullscreen ad.
    */
   protected abstract int getAdState();

   /**
    * Obtains whether or not an ad is closed. Derived classes must implement
    * this method.
    *
    * @return true if the ad is closed, and false otherwise.
    */
   protected abstract boolean isAdClosed();

   /**
    * Loads the ad. Derived classes must implement this method.
    */
   protected abstract void loadAd();

   /**
    * Tests whether or not an ad should be shown.
    *
    * @return True if an ad was shown, otherwise false.
    */
   protected abstract boolean canShowAd();

   /**
    * Tests whether or not an ad is loaded. Derived classes must implement this
    * method.
    *
    * @return true if the current ad is loaded.
    */
   protected abstract boolean isAdLoaded();

   /**
    * Shows the current ad. Derived classes must implement this method.
    *
    * @param activity
    *           the activity from which the ad is shown.
    * @return true if the ad is shown, and false otherwise.
    */
   protected abstract boolean showAd(Activity activity);

   /**
    * Attempt to show an ad. If an ad is not scheduled to be shown or is not
    * ready to be shown, execute some logic (usually specified by derived
    * classes).
    *
    * @param logic
    *           logic to execute in case there is no ad to show.
    * @return true if an ad is shown, and false otherwise.
    */
   public final boolean showAdOrRun(final Runnable logic) {

       // Store this logic to be run as needed.
       pendingAction = logic;

       /*
        * In this state the pending logic runs right away.
        */
       if (getAdState() == AdConfig.RUN_IMMEDIATELY) {
           // In this state the action runs before canShowAd is consulted; because the slot is then
           // null, the later run below finds nothing left to execute.
           runPendingAction();
           AdLoader.onInterstitialHandled();
       }

       // This result is what the method returns, whichever branch ran the action.
       final boolean result = canShowAd();
       /*
        * If no ad was shown, or the logic should run right after showing,
        * run it now.
        */
       if (!result || getAdState() == AdConfig.RUN_AFTER_SHOW) {
           // Reached when canShowAd returned false, or when it returned true in the RUN_AFTER_SHOW
           // state; with RUN_AFTER_CLOSE states and a shown ad the action waits for onAdFinished
           // or onAdFailed.
           runPendingAction();
           AdLoader.onInterstitialHandled();
       }
       return result;
   }

   /**
    * Runs pending logic if it exists.
    */
   private void runPendingAction() {
       if (pendingAction != null) {
           pendingAction.run();
           // Cleared after running so a later finish or failure callback cannot run the same
           // action again.
           pendingAction = null;
       }
   }

   /**
    * Runs the pending action if the state calls for it and notifies the ad
    * loader.
    */
   protected final void onAdFinished() {
       // Both close-based states run the stored action when the ad finishes; AdLoader is notified
       // whatever the state.
       if (getAdState() == AdConfig.RUN_AFTER_CLOSE
               || getAdState() == AdConfig.RUN_AFTER_CLOSE_OR_FAILURE) {
           runPendingAction();

       }
       AdLoader.onInterstitialHandled();
   }

   /**
    * Runs the pending action if the state calls for it and notifies the ad
    * loader.
    */
   protected final void onAdFailed() {
       // Only RUN_AFTER_CLOSE_OR_FAILURE runs the action on failure; with plain RUN_AFTER_CLOSE it
       // stays stored until replaced or finished.
       if (getAdState() == AdConfig.RUN_AFTER_CLOSE_OR_FAILURE) {
           runPendingAction();
       }
       AdLoader.onInterstitialHandled();
   }

   public static class AudioServiceReceiver extends BroadcastReceiver {

       @Override
       public void onReceive(Context context, Intent intent) {
           // Ignores null intents and any intent whose action differs from the one it compares
           // against.
           if (intent == null || !"".equals(intent.getAction())) {
               return;
           }
           String state = intent.getStringExtra("");

           // Enum.valueOf throws for a null or unknown state name, so the broadcast must carry a
           // valid PlaybackState name.
           switch (AudioStatus.PlaybackState.valueOf(state)) {
           case Paused:
               // Captures only the first paused item after the flag is raised; later paused
               // broadcasts leave pausedAudioItem unchanged until the flag is set again.
               if (awaitingAudioItem) {
                   pausedAudioItem = intent.getParcelableExtra("");
                   awaitingAudioItem = false;
               }
               break;

           default:
               break;
           }
       }

   }
}
