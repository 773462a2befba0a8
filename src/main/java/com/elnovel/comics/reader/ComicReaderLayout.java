/*
 * Hosts a comic reader view with a bottom navigation bar, an optional post-comic view and an
 * optional first-run instruction overlay; the reader is guided panel-by-panel or full-page, chosen
 * at construction. Reader events arrive through the inner callbacks, which update bookmarks, show
 * or hide the navigation bar and pass each event on to an outer listener. When the reader reports
 * it has closed, the reader slides aside and the post-comic view fades in; a later touch on the
 * reader, or a page jump, reverses this. The animations only change the fadeProgress and
 * slideProgress fields, which getChildStaticTransformation reads on every draw to move and fade
 * the children.
 */
package com.elnovel.comics.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.LayoutResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.security.UserSettings;
import app.util.DeviceUtils;
import app.util.VersionUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import com.elnovel.client.bookmarks.BookmarkStore;
import com.elnovel.client.bookmarks.BookmarkType;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.reader.BookReaderView;
import com.elnovel.reader.FullPageBookReaderView;
import com.elnovel.reader.GuidedBookReaderView;
import com.elnovel.reader.ReaderListener;
import com.elnovel.ui.ImmersiveRelativeLayout;
import com.elnovel.ui.anim.ValueAnimation;
import com.elnovel.ui.dialog.AlertDialogFragment;
import com.elnovel.ui.reader.ComicReaderActivity;
import com.elnovel.ui.reader.PostComicView;
import com.elnovel.ui.smartlists.views.BookAction;
import com.elnovel.ui.smartlists.views.BookItemView;
import com.elnovel.ui.widget.CheckedImageView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages the reader view stack layout.
 */
@SuppressLint("ViewConstructor")
public class ComicReaderLayout extends ImmersiveRelativeLayout {
  /**
   * Records which reader view was built; it also makes goToPage aim at panel 0 instead of -1.
   */
  private final boolean guided;
  private final ComicReaderDataSource dataSource;
  private final UserSettings userSettings;
  private final ViewGroup postComicBackground;
  private final  View postComicView;
  private final BookReaderView bookReaderView;

  /**
   * Alpha of the post-comic view, from 0 (hidden) to 1 (opaque); onMeasure also uses it to pick
   * that view's visibility.
   */
  private float fadeProgress;
  /**
   * How far the reader has slid aside for the post-comic panel, from 0 to 1; at 1 the panel covers
   * 85% of the width.
   */
  private float slideProgress;
  /**
   * True until the first page-change callback, so the navigation bar stays shown for the initial
   * load and is hidden on later page changes.
   */
  private boolean initialPageLoad = true;
  /**
   * Cached by applyUserSettings and passed to every moveToPosition call.
   */
  private boolean showWholePageOnEnter;
  private BookmarkStore bookmarkManager;
  private ReaderListener bookReaderListener;
  /**
   * Scratch rectangle passed to computeVisibleRect each time the reader's slide offset is
   * computed.
   */
  private final RectF pageRect = new RectF();
  private View navigationBar;

  /**
   * Builds the view stack in order: reader view, navigation bar, post-comic view, then the
   * optional instruction overlay, so each is drawn over the ones added before it. navigationBar
   * must be non-null and hold the media-control checkbox; postComicView may be null, which turns
   * the post-comic feature off.
   */
  public ComicReaderLayout(
    Context context, ComicReaderDataSource dataSource, UserSettings userSettings,
    View postComicView, int initialPage, int initialPanel, boolean guided,
    final View navigationBar, ReaderListener bookReaderListener) {
    super(context);
    Preconditions.checkNotNull(dataSource,
      "ComicReaderDataSource must be non-null");
    Preconditions.checkNotNull(userSettings, "userSettings must be non-null");

    this.dataSource = dataSource;
    this.userSettings = userSettings;
    this.guided = guided;
    this.bookmarkManager =
      ((ComicsApp) context.getApplicationContext()).getBookmarkStore();
    this.bookReaderListener = bookReaderListener;

    // Static transformations must be on for getChildStaticTransformation to be called; the drawing
    // and animation caches are turned off alongside.
    setStaticTransformationsEnabled(true);
    setAlwaysDrawnWithCacheEnabled(false);
    setAnimationCacheEnabled(false);

    // The checkbox switches between guided and full-page reading; its enabled and checked states
    // are set further down, depending on the kind of book.
    CheckedImageView mediaControlCheckBox = (CheckedImageView) navigationBar.findViewById(ViewIds.gv);
    ComicReaderLayout.ReaderCallbacks callbacks = new ReaderCallbacks(initialPage);
    // Both reader views get the same callbacks object, which starts with lastPage equal to
    // initialPage, so a first page event for that page does not reload bookmarks.
    if (guided) {
      bookReaderView = new GuidedBookReaderView(context, dataSource, initialPage, initialPanel, callbacks,
        postComicView, mediaControlCheckBox);
    } else {
      bookReaderView = new FullPageBookReaderView(context, initialPage, initialPanel, false, dataSource, callbacks,
        postComicView, mediaControlCheckBox);
    }

    RelativeLayout.LayoutParams readerParams = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    addView(bookReaderView, readerParams);

    RelativeLayout.LayoutParams navigationBarParams = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    navigationBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    this.navigationBar = navigationBar;
    addView(navigationBar, navigationBarParams);
    // Must run after navigationBar is assigned, since the padding is applied to that field.
    updateNavigationPadding();

    if (postComicView != null) {
      this.postComicView = postComicView;
      postComicBackground =
        (ViewGroup) postComicView.findViewById(ViewIds.reader_post_comic_background);

      // Only the end-of-comic shadow for the book's reading direction is kept.
      if (dataSource.isRightToLeft()) {
        postComicView.findViewById(ViewIds.end_of_comic_shadow_ltr).setVisibility(View.GONE);
      } else {
        postComicView.findViewById(ViewIds.end_of_comic_shadow_rtl).setVisibility(View.GONE);
      }

      // Added without layout params here; onMeasure replaces them on each measure with an 85%-wide
      // layout aligned to one side.
      addView(postComicView);
    } else {
      this.postComicView = null;
      postComicBackground = null;
    }

    // The prompt flag is cleared at once, so the overlay appears only this time even if it is
    // never dismissed.
    if (userSettings.isPromptForReaderInstructionsSet()) {
      userSettings.setPromptForReaderInstructions(false);
      final View overlay = LayoutInflater.from(context).inflate(LayoutResources.reader_overlay,
        this, false);

      // For manga or right-to-left books the first children of the left and right frames are
      // swapped, so the tap-zone hints follow the reading direction; each is removed before being
      // re-added because a view can have only one parent.
      if (dataSource.isManga() || dataSource.isRightToLeft()) {
        FrameLayout leftLayout = (FrameLayout)overlay.findViewById(ViewIds.left);
        FrameLayout rightLayout = (FrameLayout)overlay.findViewById(ViewIds.right);
        View leftView = leftLayout.getChildAt(0);
        View rightView = rightLayout.getChildAt(0);
        leftLayout.removeViewAt(0);
        rightLayout.removeViewAt(0);
        rightLayout.addView(leftView);
        leftLayout.addView(rightView);
      }

      // Guided, preview and manga books share an alternative overlay message.
      if (guided || dataSource.isPreview() || dataSource.isManga()) {
        TextView copyText = (TextView) overlay.findViewById(ViewIds.copyText);
        if (copyText != null) {
          copyText.setText(StringResources2.reader_overlay_alt_message);
        }
      }

      overlay.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          // The overlay is removed when the finger lifts; returning true for every event keeps
          // touches from reaching the reader while it is visible.
          if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            removeView(overlay);
          }

          // Consume all touch events.
          return true;
        }
      });
      // Added last with full-size params so it sits above the reader, navigation bar and
      // post-comic view.
      addView(overlay, readerParams);
    }

    boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE ==
                          getResources().getConfiguration().orientation;
    // Manga books show the reading dialog while its preference flag is false, reset zoom in
    // landscape and disable the guided toggle. Previews force the toggle checked and disabled.
    // Other books enable it, checked when an initial panel other than -1 was given.
    if (dataSource.isManga()) {
      String key = getContext().getString(StringResources2.preference_key_manga_reading_dialog_shown);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
      if (!prefs.getBoolean(key, false)) {
        bookReaderView.showMangaReadingDialog();
      }

      if (isLandscape) {
        bookReaderView.resetZoom(null);
      }

      mediaControlCheckBox.setEnabled(false);
      mediaControlCheckBox.setChecked(false);
    } else if (dataSource.isPreview()) {
      mediaControlCheckBox.setEnabled(false);
      mediaControlCheckBox.setChecked(true);
    } else {
      // A panel index of -1 means full-page reading; in landscape with fit-to-width set, zoom is
      // then reset.
      boolean isGuided = initialPanel != -1;
      if (!isGuided && isLandscape && userSettings.isFitToWidth()) {
        bookReaderView.resetZoom(null);
      }

      mediaControlCheckBox.setEnabled(true);
      mediaControlCheckBox.setChecked(isGuided);
    }

    setNavigationVisibility(true);
    refreshImmersiveMode();
  }

  /**
   * Sets bottom padding equal to the system navigation bar size so the controls are not drawn
   * under it. Example: on KitKat or later a phone in portrait gets the padding, while the same
   * phone in landscape gets 0.
   */
  private void updateNavigationPadding() {
    Context context = getContext();
    boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE ==
                          getResources().getConfiguration().orientation;
    boolean isTablet = DeviceUtils.isTablet(context);
    List<String> kindleDevices = Lists.newArrayList("KFTT", "KFJWA", "KFJWI", "KFARWI");
    // The manufacturer is upper-cased before comparing; the model must match one of the listed
    // strings exactly.
    boolean isAmazonKindle = Build.MANUFACTURER.toUpperCase().equals("AMAZON") &&
                             kindleDevices.contains(Build.MODEL);
    boolean isKitkatOrHigher = VersionUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT);

    // In landscape only tablets other than the listed Kindle models get the padding.
    boolean showNavigationBar = isKitkatOrHigher &&
                                (!isLandscape || (isTablet && !isAmazonKindle));

    int navigationBarPadding = 0;
    if (showNavigationBar) {
      navigationBarPadding = DeviceUtils.getNavigationBarSize(context);
    }
    navigationBar.setPadding(0, 0, 0, navigationBarPadding);
  }

  /**
   * Hides the post-comic view using translate and alpha animation. The
   * animation starts off with a fade out.
   */
  private void hidePostComic() {
    // Two chained animations: a 200 ms fade of the panel to 0, then a 700 ms slide of the reader
    // back to 0. Each starts from the current progress value rather than 1. Only after the slide
    // ends are gestures re-enabled, the in-progress broadcast sent and the navigation bar hidden.
    if (postComicView != null && postComicView.getVisibility() == View.VISIBLE) {
      Animation fadeAnim = new ValueAnimation(fadeProgress, 0f) {
        @Override
        protected void applyValue(float value) {
          fadeProgress = value;
          invalidateViews();
        }

        @Override
        protected void onAnimationComplete() {
          // Hidden before the slide so the panel content is not drawn while its background moves
          // off-screen.
          postComicView.setVisibility(View.INVISIBLE);
          Animation slideAnim = new ValueAnimation(slideProgress, 0f) {
            @Override
            protected void applyValue(float value) {
              slideProgress = value;
              invalidateViews();
            }

            @Override
            protected void onAnimationComplete() {
              Intent intent = BookItemView.createActionIntent(
                getDataSource().getBook().getId(),
                BookAction.ADD_TO_IN_PROGRESS.id);
              // sendBroadcastSync delivers to registered receivers before it returns.
              LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(intent);
              bookReaderView.setGesturesEnabled(true);
              setNavigationVisibility(false);
            }
          };

          slideAnim.setDuration(700);
          slideAnim.setInterpolator(new DecelerateInterpolator());
          startAnimation(slideAnim);
        }
      };
      fadeAnim.setDuration(200);
      fadeAnim.setInterpolator(new DecelerateInterpolator());
      startAnimation(fadeAnim);
    }
  }

  /**
   * The reader, the post-comic background, the post-comic view and this layout are all redrawn so
   * their static transformations pick up the new progress values.
   */
  private void invalidateViews() {
    bookReaderView.invalidate();
    postComicBackground.invalidate();
    postComicView.invalidate();
    invalidate();
  }

  /**
   * Shows and animates the post-comic view.
   */
  private void showPostComic(final BookReaderView readerView) {
    // Without a post-comic view nothing is animated and reader gestures stay enabled.
    if (postComicView == null) {
      return;
    }

    ((ComicReaderActivity)getContext()).dismissOverlays();
    // Sequence: dismiss activity overlays and disable reader gestures, slide the reader aside over
    // 700 ms with the panel invisible, then fade the panel in over 400 ms. After the fade the
    // bookmark is marked complete, a mark-read broadcast is sent, the navigation bar is shown and
    // the first touch on the reader starts hidePostComic.
    bookReaderView.setGesturesEnabled(false);
    fadeProgress = 0;
    postComicView.setVisibility(View.INVISIBLE);
    Animation anim = new ValueAnimation(slideProgress, 1) {

      @Override
      protected void applyValue(float value) {
        slideProgress = value;
        invalidateViews();
      }

      @Override
      protected void onAnimationComplete() {
        postComicView.setVisibility(View.VISIBLE);
        Animation anim = new ValueAnimation(0f, 1f) {

          @Override
          protected void applyValue(float value) {
            fadeProgress = value;
            invalidateViews();
          }

          @Override
          protected void onAnimationComplete() {
            String bookId = getDataSource().getBook().getId();
            bookmarkManager.updateBookmark(
              bookId, getCurrentPage(), getCurrentPanel(), BookmarkType.COMPLETE,
              getDataSource().getSource());
            Intent intent = BookItemView.createActionIntent(bookId, BookAction.MARK_READ.id);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(intent);
            setNavigationVisibility(true);

            // The flag makes the listener act on the first touch only, even if more events arrive
            // before it is removed; that first touch is consumed.
            final AtomicBoolean dismissed = new AtomicBoolean();
            bookReaderView.setOnTouchListener(new OnTouchListener() {
              @Override
              public boolean onTouch(View view, MotionEvent motionEvent) {
                if (dismissed.get()) {
                  return false;
                }

                dismissed.set(true);
                view.setOnTouchListener(null);
                hidePostComic();
                return true;
              }
            });
            // The outer listener hears of the close only after the post-comic view is fully shown,
            // unlike other events, which are passed on at once.
            if (bookReaderListener != null) {
              bookReaderListener.onReaderClosed(readerView);
            }
          }
        };
        anim.setDuration(400);
        anim.setInterpolator(new DecelerateInterpolator());
        startAnimation(anim);
      }
    };
    anim.setDuration(700);
    anim.setInterpolator(new DecelerateInterpolator());
    startAnimation(anim);
  }

  /**
   * Aims at panel 0 when guided or already in panel mode, otherwise -1 for the whole page; a
   * visible post-comic panel is hidden first. The boolean is handed to moveToPosition unchanged.
   */
  public void goToPage(int pageIndex, boolean scrollViewOnly) {
    int panelIndex = -1;
    if (guided || getCurrentPanel() != -1) {
      panelIndex = 0;
    }
    if (postComicView != null && postComicView.getVisibility() == View.VISIBLE) {
      hidePostComic();
    }
    moveToPosition(pageIndex, panelIndex, scrollViewOnly);
  }

  /**
   * Pushes the current user settings into the reader view, so it must be called again after
   * settings change. Any letterbox mode other than NONE sets the rotation-lock flag, and only
   * BLACK sets black letterboxing.
   */
  public void applyUserSettings(boolean scrollViewOnly) {
    UserSettings.LetterboxMode letterboxMode = userSettings.getLetterboxMode();
    boolean rotationLock = letterboxMode != UserSettings.LetterboxMode.NONE;
    boolean blackLetterbox = letterboxMode == UserSettings.LetterboxMode.BLACK;
    showWholePageOnEnter = userSettings.isShowPageOnEnter();
    bookReaderView.setAutoRotate(userSettings.isAutoRotateEnabled());
    bookReaderView.setShowWholePageOnEnterEnabled(showWholePageOnEnter);
    bookReaderView.setShowWholePageOnExitEnabled(userSettings.isShowPageOnExit());

    // If Animation Transitions are disabled set the duration to zero.
    long duration = userSettings.hasAnimationDuration()
                    ? userSettings.getAnimateTransitionDuration()
                    : 0;

    bookReaderView.setZoomState(rotationLock, blackLetterbox,
      duration, scrollViewOnly);
  }

  /**
   * Called for each child at draw time. The reader is moved sideways by slideProgress, the
   * post-comic background slides in from the trailing side and fades with slideProgress, and the
   * post-comic view fades with fadeProgress. Returning false leaves a child untransformed.
   */
  @Override
  protected boolean getChildStaticTransformation(View child, Transformation transformation) {
    if (child == bookReaderView) {
      transformation.clear();
      // Moves the reader so its visible page edge ends at the panel edge. Example, left-to-right:
      // width 1000 and visible right at 900 give -(850 - 100) * slideProgress, so at progress 1
      // the page's right edge lands at x = 150, where the 850-pixel panel starts.
      if (slideProgress > 0) {
        RectF visibleRect = bookReaderView.computeVisibleRect(pageRect);
        float slideDistance = 0;
        if (dataSource.isRightToLeft()) {
          slideDistance = (getWidth() * .85f - visibleRect.left) * slideProgress;
        } else {
          slideDistance = -(getWidth() * .85f - (getWidth() - visibleRect.right)) * slideProgress;
        }
        transformation.setTransformationType(Transformation.TYPE_MATRIX);
        transformation.getMatrix().setTranslate(slideDistance, 0);

        return true;
      }
    } else if (child == postComicBackground) {
      transformation.clear();
      // The background starts one full width off-screen on the trailing side and moves 85% of the
      // width in; for example width 1000, left-to-right, at progress 0.5 gives x = 1000 - 425 =
      // 575.
      transformation.getMatrix().setTranslate(
        (dataSource.isRightToLeft() ?
          -getWidth() + (slideProgress * (getWidth() * .85f)) :
          (getWidth() - (slideProgress * (getWidth() * .85f)))),
        0);
      int transformationType = Transformation.TYPE_MATRIX;
      // Alpha applies only while sliding; at 1 only the matrix is used.
      if (slideProgress < 1) {
        transformation.setAlpha(slideProgress);
        transformationType = Transformation.TYPE_BOTH;
      }
      transformation.setTransformationType(transformationType);

      return true;
    } else if (child == postComicView && fadeProgress < 1) {
      transformation.setAlpha(fadeProgress);
      transformation.setTransformationType(Transformation.TYPE_ALPHA);

      return true;
    }

    return false;
  }

  public int getCurrentPage() {
    return bookReaderView.getCurrentPageIndex();
  }

  public int getCurrentPanel() {
    return bookReaderView.getCurrentPanelIndex();
  }

  public ComicReaderDataSource getDataSource() {
    return dataSource;
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // An orientation change can change whether the padding applies.
    updateNavigationPadding();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);

    // Layout params are rebuilt before each measure so the panel width follows 85% of the current
    // width, e.g. 720 px gives 612 px. Visibility follows fadeProgress, so a measure pass with
    // fadeProgress at 0 hides the view.
    if (postComicView != null) {
      int width = (int) (widthSize * .85f);
      int alignRule = dataSource.isRightToLeft() ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT;
      int visibility = (fadeProgress > 0) ? View.VISIBLE : View.INVISIBLE;

      // -1 is MATCH_PARENT for the height.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, -1);
      layoutParams.addRule(alignRule);
      postComicView.setLayoutParams(layoutParams);
      postComicView.setVisibility(visibility);
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setBookReaderListener(ReaderListener listener) {
    this.bookReaderListener = listener;
  }

  public void releaseReader() {
    bookReaderView.updateLayout();
  }

  public void setPage(int pageIndex, boolean animated) {
    if (bookReaderView != null) {
      // Manga pages always scroll with animation.
      if (!animated && dataSource.isManga()) {
        animated = true;
      }
      bookReaderView.scrollToPage(pageIndex, animated);
    }

    if (postComicView != null) {
      // Only a PostComicView is told the page; other view types are left alone.
      if(postComicView instanceof PostComicView) {
        ((PostComicView) postComicView).setCurrentPage(pageIndex);
      }
      // While the post-comic panel is showing, reader gestures stay disabled even after the page
      // is set.
      if (bookReaderView != null && postComicView.getVisibility() == View.VISIBLE) {
        bookReaderView.setGesturesEnabled(false);
      }
    }
  }
  public boolean isPostComicVisible()
  {
    return ( postComicView != null && postComicView.getVisibility() == VISIBLE);
  }
  /**
   * The reader view takes the panel before the page, the reverse of this method's order.
   */
  public void moveToPosition(int pageIndex, int panelIndex, boolean animated) {
    bookReaderView.setScrollPosition(panelIndex, pageIndex, showWholePageOnEnter, animated);
  }

  /**
   * Receives events from the reader view, keeps bookmarks and navigation bar state current, then
   * passes each event to bookReaderListener when one is set.
   */
  @SuppressLint("ValidFragment")
  private class ReaderCallbacks implements ReaderListener {
    /**
     * Page index of the last page event; a change triggers loadBookmark.
     */
    int lastPage;

    ReaderCallbacks(int lastPage) {
      this.lastPage = lastPage;
    }

    @Override
    public void onPageChanged(BookReaderView readerView, int pageIndex, int panelIndex) {
      ((ComicReaderActivity) getContext()).dismissOverlays();
      String bookId = dataSource.getBook().getId();
      // Bookmarks are reloaded only when the page actually changes, but the position bookmark is
      // written on every page event.
      if (lastPage != pageIndex) {
        lastPage = pageIndex;
        bookmarkManager.loadBookmark(bookId, dataSource,
          bookReaderView);
      }

      bookmarkManager.updateBookmark(
        bookId, bookReaderView.getCurrentPageIndex(),
        bookReaderView.getCurrentPanelIndex(), BookmarkType.POSITION,
        dataSource.getSource());

      // The first page event comes from the initial load and leaves the navigation bar shown;
      // every later one hides it.
      if (initialPageLoad) {
        initialPageLoad = false;
      } else {
        setNavigationVisibility(false);
      }

      if (bookReaderListener != null) {
        bookReaderListener.onPageChanged(readerView, pageIndex, panelIndex);
      }
    }

    @Override
    public void onReaderReady(BookReaderView readerView) {
      // Records a START bookmark at the position the reader opened on.
      bookmarkManager.updateBookmark(
        dataSource.getBook().getId(), bookReaderView.getCurrentPageIndex(),
        bookReaderView.getCurrentPanelIndex(), BookmarkType.START,
        dataSource.getSource());

      // The right-to-left instruction dialog is shown while the data source's flag is unset, and
      // marking the flag afterwards stops it from repeating.
      if (dataSource.isRightToLeft() && !dataSource.isRtlInstructionShown()) {
        AlertDialogFragment.Builder builder =
          new AlertDialogFragment.Builder(getContext(), null);
        builder.setLayoutResource(LayoutResources.fragment_rtl_instruction);
        builder.setPositiveButton(StringResources2.dismiss);
        AlertDialogFragment fragment = builder.build();
        fragment.show(((ComicReaderActivity)getContext()).getSupportFragmentManager(),
          "ComicReaderLayout");
        dataSource.markRtlInstructionShown();
      }

      if (bookReaderListener != null) {
        bookReaderListener.onReaderReady(readerView);
      }
    }

    @Override
    public void onPanelChanged(BookReaderView readerView, int panelIndex) {
      if (bookReaderListener != null) {
        bookReaderListener.onPanelChanged(readerView, panelIndex);
      }
    }

    @Override
    public void onContentChanged() {
      handleContentChanged();
    }

    /**
     * The COMPLETE bookmark, analytics event and sync flush all happen before the post-comic
     * animation starts; showPostComic then passes the close to the outer listener once its fade
     * ends, so without a post-comic view the outer listener gets no onReaderClosed.
     */
    @Override
    public void onReaderClosed(BookReaderView readerView) {
      // Get useful values.
      String bookId = dataSource.getBook().getId();
      Context context = readerView.getContext();
      ComicsApp app = ((ComicsApp) context.getApplicationContext());

      // Update bookmark.
      bookmarkManager.updateBookmark(
        bookId, bookReaderView.getCurrentPageIndex(),
        bookReaderView.getCurrentPanelIndex(), BookmarkType.COMPLETE,
        dataSource.getSource());

      // Track reader completion.
      Analytics analytics = app.getAnalytics();
      AnalyticsEvent.AnalyticsEventBuilder event = new AnalyticsEvent.AnalyticsEventBuilder(
        "Reached Bookreader End");
      event.addParameter("ID", bookId);
      analytics.track(event.build());

      // Flush sync queue.
      app.getSyncManager().flush();

      // Show post-comic view.
      showPostComic(readerView);
    }
  }
}
