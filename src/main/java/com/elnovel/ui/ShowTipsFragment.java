package com.elnovel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.core.Colors;
import app.resources.ViewIds;
import app.util.ViewUtil;

/**
 * Show a series of tips when the fragment is shown.
 * The images will cycle in the order in which they are passed into this function.
 */
public class ShowTipsFragment extends BaseFragment {

    /**
     * Used as both the fragment tag and the back stack name; show() looks up an existing instance
     * by this tag, so tips from a second show() call join the first instance's queue.
     */
    private static String TAG = "ShowTipsFragment";

    private int[] resourceIds;
    /**
     * Position in resourceIds of the image on screen. It is kept in saved state so a recreated
     * fragment resumes on the same tip.
     */
    private int index = 0;
    private ImageView imageView;
    private PopupWindow popup;

    private static class ShowTipsArgs {
        private static String keyId = "id";
        private static String keyPreviousFunnelEvent = "previous_funnel_event";
    }

    /**
     * Handles a null or hidden popup, so it can run both before a new popup is built in
     * onCreateView and again in onDestroy.
     */
    private void dismissPopup() {
        // Dismiss the popup before clearing references to it.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        ViewUtil.releaseView(imageView);
        popup = null;
        imageView = null;
        // Suggest a garbage collection.
        System.gc();
    }

    /**
     * Used to create the key in prefs for an item
     * @param ctx context
     * @param funnelEvent funnel event
     * @param ids arbitrary set of resource ids
     * @return the preference key used to store shown status
     */
    public static String buildPrefKey(Context ctx, String funnelEvent, int... ids) {
        // The key joins the entry names in the given order, so the same ids in a different order
        // give a different key. Example: entries "tip_a" and "tip_b" with event "Home" give
        // "first_time_showtip_a_tip_b_Home". With no ids, the key is just "first_time_show" plus
        // the event.
        String key = "first_time_show";
        for (int resourceId : ids) {
            key += ctx.getResources().getResourceEntryName(resourceId)+ "_";
        }
        key += funnelEvent;
        return key;
    }

    /**
     * Creates a new instance.
     * @param previousFunnel funnel used to reference events
     * @param ids resource ids of the tip images to show
     */
    public static ShowTipsFragment newInstance(String previousFunnel, int... ids) {
        // Ids and event go into the arguments so they survive recreation; onCreateView reads them
        // back.
        ShowTipsFragment fragment = new ShowTipsFragment();
        Bundle args = new Bundle();
        args.putIntArray(ShowTipsArgs.keyId, ids);
        args.putString(ShowTipsArgs.keyPreviousFunnelEvent, previousFunnel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "Tips - " + this.getArguments().getString(ShowTipsArgs.keyPreviousFunnelEvent);
    }

    /**
     * Appends to the end, so merged tips show after the ones already queued. resourceIds is only
     * set in onCreateView, so this expects the view to have been created.
     */
    public void addResourceId(int resourceId) {
        int[] buff = new int[resourceIds.length + 1];
        for (int i = 0; i < resourceIds.length; i++) {
            buff[i] = resourceIds[i];
        }
        buff[resourceIds.length] = resourceId;
        resourceIds = buff;
    }

    /**
     * Show the view as a backstack entry of the current fragmentmanager's content frame.
     * @param fm Fragment manager
     */
    public void show(FragmentManager fm) {
        // Runs any committed but pending add first, so findFragmentByTag can see a tips fragment
        // that is still queued and a second one is not added.
        fm.executePendingTransactions();

        ShowTipsFragment fragment = (ShowTipsFragment)fm.findFragmentByTag(TAG);
        // When a tips fragment is already present, this instance is never added; its ids are
        // merged into the existing one.
        if (fragment != null) {
            // Adding resource ids of the new instance to the existing instance
            int[] ids = this.getArguments().getIntArray(ShowTipsArgs.keyId);
            for (int resourceId: ids) {
                fragment.addResourceId(resourceId);
            }
        } else {
            // Goes on the back stack so that tapping past the last tip can remove it with
            // popBackStack.
            fm.beginTransaction()
                    .add(ViewIds.contentContainer, this, TAG)
                    .addToBackStack(TAG)
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {

        // Clears any popup left from an earlier view of this fragment, so two popups are never
        // stacked.
        dismissPopup();

        resourceIds = this.getArguments().getIntArray(ShowTipsArgs.keyId);
        // Saved state wins over the arguments because it also holds ids appended by addResourceId
        // and the current index.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index");
            resourceIds = savedInstanceState.getIntArray(ShowTipsArgs.keyId);
        }

        // init the popup
        popup = new PopupWindow(getActivity());
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Each tap moves to the next tip. A tap on the last tip closes the popup and
                    // pops the fragment.
                    if (index < resourceIds.length - 1) {
                        index++;

                        imageView.setImageBitmap(null);

                        // Fill before and after hold alpha at 0 until the fade starts and at 1
                        // once it ends, so the new image does not flash at full opacity.
                        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                        fadeIn.setDuration(150);
                        fadeIn.setFillAfter(true);
                        fadeIn.setFillBefore(true);
                        imageView.startAnimation(fadeIn);

                        imageView.setImageResource(resourceIds[index]);
                    } else {
                        // Nulling the popup stops the posted show runnable and dismissPopup from
                        // acting on it again.
                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                            popup = null;
                        }
                        // getFragmentManager returns null once the fragment is detached, so the
                        // pop is skipped in that case.
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                    // Only ACTION_UP is consumed. Down and move events pass through unhandled.
                    return true;
                }
                // The event has not been handled.
                return false;
            }
        });

        LinearLayout wrapper = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params;

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                               LinearLayout.LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so the 40 top gap is not scaled to screen density.
        params.setMargins(0, 40, 0, 0);

        imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // resourceIds must hold at least one id, and index must lie within it.
        imageView.setImageResource(resourceIds[index]);
        wrapper.addView(imageView, params);

        // Set popup size to fill screen
        popup.setWidth(-1);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the popup covers the whole window in both
        // directions.
        popup.setHeight(-1);
        popup.setTouchable(true);
        popup.setContentView(wrapper);

        popup.setBackgroundDrawable(new ColorDrawable(getActivity().
                getResources().getColor(Colors.eightyPercentBlack)));

        // Ensure popup is shown once the rest of the UI is ready.
        container.post(new Runnable() {
            @Override public void run() {
                // The popup may have been dismissed and nulled before this posted run happens.
                if (popup != null) {
                    popup.showAtLocation(container.getRootView(), Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });

        // The tip images live in the popup window, not in the view returned here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the popup window from outliving the fragment.
        dismissPopup();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Saves the appended ids along with the index, since the arguments hold only the ids
        // passed at creation.
        outstate.putInt("index", index);
        outstate.putIntArray(ShowTipsArgs.keyId, resourceIds);
        super.onSaveInstanceState(outstate);
    }

    /**
     * Marks given tips as already having been shown, so they won't be shown.
     * Note: this may override a user who has not seen the tip.
     * @param previousFunnelEvent - String of previousFunnelEvent.
     * @param activity - Activity tips will be shown in.
     * @param showTip - not used.
     * @param resourceIds - IDs of resources to be marked as shown.
     */
    public static void markShown(@NonNull String previousFunnelEvent,
                                 @NonNull Activity activity,
                                 boolean showTip,
                                 @NonNull int... resourceIds) {

        if (activity == null) {
            return;
        }

        // Builds the same key as showIfFirstTime for the same event and the same ids in the same
        // order.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String prefKey = buildPrefKey(activity, previousFunnelEvent, resourceIds);

        // Mark the tips as shown.
        prefs.edit().putBoolean(prefKey, true).commit();
    }

    /**
     * Shows the tips if they have not been shown before for the given funnel event and
     * resources, and records that they were shown.
     * @param previousFunnelEvent - String
     * @param activity - Activity tips will be shown in.
     * @param fragmentManager - FragmentManager in which to show tips.
     * @param resourceIds - IDs of resources to be shown.
     */
    public static void showIfFirstTime(@NonNull String previousFunnelEvent,
                                       @NonNull Activity activity,
                                       @NonNull FragmentManager fragmentManager,
                                       @NonNull int... resourceIds) {
        if (activity == null || fragmentManager == null) {
            return;
        }

        // Shared preferences are used so that the tips are only displayed once per funnel.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String prefKey = buildPrefKey(activity, previousFunnelEvent, resourceIds);

        // The tips are shown until a display has succeeded; a failed one stores false.
        if (!prefs.getBoolean(prefKey, false)) {
            // A fragment commit after the host's state has been saved throws
            // IllegalStateException.
            try {
                ShowTipsFragment frag = ShowTipsFragment.newInstance(previousFunnelEvent,
                        resourceIds);
                frag.show(fragmentManager);

                // Store that the tips were shown.
                prefs.edit().putBoolean(prefKey, true).commit();
            } catch (IllegalStateException e) {
                // do not mark this as shown because it was not shown.
                prefs.edit().putBoolean(prefKey, false).commit();
            }
        }
    }
}
