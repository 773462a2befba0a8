/*
 * Builds the My Books menu bar on its own, clicks each of its four controls once, then reverts the
 * sort order silently. It checks both the callbacks heard and the DisplayConfig that results.
 */
package com.elnovel.ui.mybooks;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.elnovel.list.SortOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyBooksMenuViewTest {

    @Test
    public void eachControlReportsItsChangeAndTheConfigFollows() {
        // The null attribute set stands for a view built in code rather than inflated from a
        // layout.
        MyBooksMenuView menu = new MyBooksMenuView(RuntimeEnvironment.getApplication(), null);
        List<Object> heard = new ArrayList<>();
        menu.setListener(new MyBooksMenuView.MenuListener() {
            @Override public void onViewModeChanged(DisplayMode viewMode) { heard.add(viewMode); }
            @Override public void onSortOrderChanged(SortOrder sortOrder) { heard.add(sortOrder); }
            @Override public void onContentTypeChanged(ContentType type) { heard.add(type); }
            @Override public void onSortModeChanged(SortMode sortMode) { heard.add(sortMode); }
        });

        // Children 0 to 3 are sort mode, sort order, content type and display mode. One click each
        // moves them to TITLE, DESCENDING, DEVICE and LIST.
        for (int i = 0; i < 4; i++) {
            ((ViewGroup) menu).getChildAt(i).performClick();
        }
        // Set by the screen when it reverts a change: no callback.
        menu.setSortDirectionWithoutCallback(SortOrder.ASCENDING);

        MyBooksMenuView.DisplayConfig config = menu.getDisplayConfig();
        assertEquals(SortMode.TITLE, config.sortMode);
        assertEquals(SortOrder.ASCENDING, config.sortOrder);
        assertEquals(ContentType.DEVICE, config.contentType);
        assertEquals(DisplayMode.LIST, config.viewMode);
        // The silent revert adds no fifth entry. The order callback heard before it, at index 1,
        // still reports DESCENDING, while the config now holds ASCENDING.
        assertEquals(4, heard.size());
        assertEquals(SortOrder.DESCENDING, heard.get(1));
    }
}
