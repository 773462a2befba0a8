/*
 * Drives the app from its launcher to each catalog list screen while a local stub server answers
 * its requests, taps a guide there and checks which detail screen the guide opens. A guide's
 * intent always passes through the router: tap picks up the intent the list screen started, route
 * runs RouterActivity on it, and show builds the activity the router started. Every screen built
 * by show or followGuide is kept in screens, so tearDown can pause, stop and destroy it before the
 * server stops. await pumps the main looper and lays the window out at phone size until the wanted
 * text is on screen.
 */
package com.elnovel.catalog.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.resources.ViewIds;

import com.elnovel.Launcher;
import com.elnovel.catalog.creators.detail.CreatorDetailActivity;
import com.elnovel.catalog.series.SeriesDetailActivity;
import com.elnovel.catalog.storyarcs.StoryArcDetailActivity;
import com.elnovel.ui.navigation.RouterActivity;
import com.elnovel.ui.store.featured.FeaturedActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The guides of the Series, Story arcs and Creators screens: a tap opens what the guide names. */
@RunWith(RobolectricTestRunner.class)
public class GuidesGridTest {
  /**
   * A fresh stub server on port 8089 for each test; setUp starts it and tearDown stops it.
   */
  private stubserver.StubServer server;
  /**
   * Controllers in the order they were built; in the first followGuide, index 0 is the home
   * screen, 1 the Series list and 2 the detail screen.
   */
  private final List<ActivityController<?>> screens = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    server = stubserver.StubServer.start(8089);
  }

  @After
  public void tearDown() {
    // Only controllers added to screens are torn down here; route builds its router with create()
    // and does not add it.
    for (ActivityController<?> screen : screens) {
      screen.pause().stop().destroy();
    }
    server.stop();
  }

  /** Waits until the view shows the text (laid out as on a phone), and returns its text view. */
  private static TextView await(View root, String text) throws InterruptedException {
    // At most 200 rounds of about 25 ms each, about five seconds; the loop ends once the text's
    // view exists and is shown, and otherwise returns whatever find gives, which may be null or
    // hidden.
    for (int i = 0; i < 200 && (Launcher.find(root, text) == null || !Launcher.find(root, text).isShown()); i++) {
      // Runs the tasks posted to the main thread, so replies delivered there reach the views.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
      // Adapter-backed lists create their rows only during measure and layout, so without this
      // pass a row's text could never be found.
      root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, 1080, 1920);
    }
    return Launcher.find(root, text);
  }

  /** Taps the cell that shows the text and returns the intent the screen started. */
  private static Intent tap(Activity activity, View root, String text) throws InterruptedException {
    // tap asserts the text is present before it looks for anything to click.
    View cell = await(root, text);
    assertNotNull(text + " is not shown", cell);
    // Climbs from the label to the nearest clickable view at or above it, so the click reaches the
    // view that carries the listener.
    while (!cell.isClickable()) {
      cell = (View) cell.getParent();
    }
    cell.performClick();
    // Returns the intent the shadow recorded for this activity, or null if the click started
    // nothing, in which case show or route would fail on it.
    return shadowOf(activity).getNextStartedActivity();
  }

  private Activity show(Intent intent) throws Exception {
    // The activity class comes from the intent's component name; setup() takes the screen through
    // create, start and resume so that its views exist.
    ActivityController<? extends Activity> screen = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    screens.add(screen);
    return screen.get();
  }

  /** What the router opens for the intent. */
  private static Intent route(Intent intent) {
    // The guide must have started RouterActivity; any other target fails here.
    assertEquals(RouterActivity.class.getName(), intent.getComponent().getClassName());
    // The started intent is read after create() alone, so the router must start its target while
    // it is being created.
    RouterActivity router = Robolectric.buildActivity(RouterActivity.class, intent).create().get();
    return shadowOf(router).getNextStartedActivity();
  }

  /** From the launcher, the drawer row's screen, its guide, and the screen the guide opens. */
  private Activity followGuide(String row, String guide) throws Exception {
    ActivityController<FeaturedActivity> start = Launcher.home();
    screens.add(start);
    Activity home = start.get();
    // The drawer row is looked up inside the navigation list, and the tap is made on the home
    // screen.
    Activity list = show(tap(home, home.findViewById(ViewIds.NavigationActivity_navigationList), row));
    // The guide is looked up anywhere in the list screen's window.
    return show(route(tap(list, list.getWindow().getDecorView(), guide)));
  }

  @Test
  public void eachGuideOpensTheSeriesStoryArcOrCreatorItNames() throws Exception {
    Activity series = followGuide("Series", "Start with Skyward");
    assertEquals(SeriesDetailActivity.class, series.getClass());
    // The Series list is screens.get(1) in the check below, because it is the second screen built
    // in this test.
    assertNotNull(await(series.getWindow().getDecorView(), "Skyward Vol. 1"));
    // The Series screen asks for the series guides only.
    assertNull(Launcher.find(screens.get(1).get().getWindow().getDecorView(), "Harbor Lights, in order"));

    Activity storyArc = followGuide("Story arcs", "Harbor Lights, in order");
    assertEquals(StoryArcDetailActivity.class, storyArc.getClass());
    assertNotNull(await(storyArc.getWindow().getDecorView(), "Harbor Lights"));

    Activity creator = followGuide("Creators", "Ada Brandt's work");
    assertEquals(CreatorDetailActivity.class, creator.getClass());
    // The creator's id reaches the detail screen as the "creatorId" string extra once the intent
    // has passed through the router.
    assertEquals("1", creator.getIntent().getStringExtra("creatorId"));
    assertNotNull(await(creator.getWindow().getDecorView(), "Ada Brandt"));
  }
}
