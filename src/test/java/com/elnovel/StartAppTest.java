package com.elnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.network2.AppServices;
import app.resources.ViewIds;

import com.elnovel.featured.model.FeaturedPage;
import com.elnovel.protobuf.network.FeaturedPageProto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * Starts the program as Android does, from the launcher intent, against the stub server on
 * 127.0.0.1:8089 (where the app's host settings point), and writes what its first screen shows
 * to target/start/first-screen.txt and target/start/first-screen.png.
 * Run: mvn -B test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherOpensTheFeaturedPageOfTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first start's onboarding is left with back, as a user does.
        Activity screen = Launcher.home().get();
        View featured = screen.findViewById(ViewIds.featuredView);
        // The page loads on a background thread and comes back on the main one.
        for (int i = 0; i < 400 && featured.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        StringBuilder text = new StringBuilder();
        visibleText(decor, text);
        File dir = new File("target/start");
        dir.mkdirs();
        Files.write(new File(dir, "first-screen.txt").toPath(),
                text.toString().getBytes(StandardCharsets.UTF_8));
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, "first-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        FeaturedPageProto served = AppServices.getSessionManager(context).getTranslations()
                .getFeaturedPage(FeaturedPage.PageType.PRIMARY, 10000L);
        assertEquals(View.VISIBLE, featured.getVisibility());
        for (FeaturedPageProto.Gallery gallery : served.cover_gallery) {
            assertTrue(text.toString(), text.toString().contains(gallery.title));
        }
    }

    private static void visibleText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleText(group.getChildAt(i), out);
            }
        }
    }
}
