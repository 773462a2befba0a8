/*
 * Shows a SectionedPage in a ListView by building a new SectionedPageAdapter on each setPage call.
 * The adapter gets the page, the collaborators and a column count read from an integer resource.
 * The selection listener is kept on the view and copied into the adapter when setPage runs.
 */
package com.elnovel.ui.widget.sectionedpage;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import app.comics.ImageCacheManager;
import app.resources.IntegerResources;

import com.android.volley.toolbox.ImageLoader;
import com.elnovel.client.catalog.sectionedpage.SectionedPage;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.navigation.NavigationDelegate;

/** A sectioned page of the store: each section's header, then its items in rows. */
public class SectionedPageView extends ListView {

    /** Told when the user checks or unchecks an item. */
    public interface SelectionListener {
        void onSelectionChanged(View view);
    }

    private SelectionListener selectionListener;

    public SectionedPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the page, as many items a row as the columns setting says. */
    public <T extends Parcelable> void setPage(SectionedPage page, NavigationDelegate navigationDelegate,
            PurchaseManager purchaseManager, ImageCacheManager tracker, LibraryManager library,
            ImageLoader imageLoader) {
        SectionedPageAdapter<T> adapter = new SectionedPageAdapter<>(page, navigationDelegate,
                purchaseManager, tracker, library,
                getResources().getInteger(IntegerResources.SectionedPageView_columns), imageLoader);
        // Only a listener set before setPage reaches this adapter. A later setSelectionListener
        // call changes the field here but not the adapter that is already installed.
        adapter.setSelectionListener(selectionListener);
        setAdapter(adapter);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
