package com.elnovel.reader.pages;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import app.core.LayoutResources;
import app.resources.StringResources2;
import app.core.StyleResources;

import com.elnovel.comics.reader.Comic;

/** Provides a grid view of pages so that a user can select a single page to jump to. **/
public class BrowsePagesDialogFragment extends DialogFragment implements BrowsePagesView {

    private GridView gridView;
    private Comic comic;
    private PageSelectionListener selectionListener;
    private BrowsePagesPresenter presenter;

    /**
     * Grid clicks pass the raw grid position to the presenter; it becomes a page index later,
     * through toPageIndex.
     */
    private void onPageItemClicked(AdapterView<?> parent, final View view, int position, long id) {
        presenter.selectPage(position);
    }

    /**
     * Creates an instance of {@code BrowsePagesDialogFragment}.
     *
     * @param comic the comic that the page selector will be showing pages for.
     * @param currentPageIndex the index of the current page. -1 if it's not known.
     * @param pageSelectionListener the callback for when a user has made a page selection.
     * @return the new fragment.
     */
    public static BrowsePagesDialogFragment newInstance(
            @NonNull Comic comic,
            int currentPageIndex,
            @Nullable PageSelectionListener pageSelectionListener) {
        BrowsePagesDialogFragment fragment = new BrowsePagesDialogFragment();
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme sets the dialog's look.
        fragment.setStyle(0, StyleResources.Theme_AppBase_Light_Dialog_Refine);

        Bundle args = new Bundle();
        // Stored under "pageNumber", the key the presenter reads back in readArguments; the two
        // must stay in step.
        args.putInt("pageNumber", currentPageIndex);
        fragment.setArguments(args);

        // The listener and comic are kept in fields, not in the arguments Bundle, and must be set
        // before onCreate builds the presenter.
        fragment.setSelectionListener(pageSelectionListener);
        fragment.setComic(comic);
        return fragment;
    }

    private void setComic(@NonNull Comic comic) {
        this.comic = comic;
    }

    private void setSelectionListener(@Nullable PageSelectionListener pageSelectionListener) {
        this.selectionListener = pageSelectionListener;
    }

    @Override
    public void showPage(@NonNull Comic comic, int pageNumberToShow) {
        // The adapter is built on the first call only. onStart runs on every return to the
        // foreground, and this keeps the grid and its click handler from being rebuilt each time.
        if (gridView.getAdapter() == null) {
            PageGridAdapter adapter = new PageGridAdapter(getActivity(), comic);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener((parent, view, position, id)
                    -> onPageItemClicked(parent, view, position, id));
        }

        // An index outside this range leaves the current selection unchanged.
        if (pageNumberToShow >= -1 && pageNumberToShow < gridView.getAdapter().getCount()) {
            // -1 means the current page is not known
            gridView.setSelection(pageNumberToShow);
        }
    }

    @Override
    public int toPageIndex(int childIndex, boolean currentComicIsRightToLeft) {
        // For right-to-left comics the adapter maps a grid position to a page index. With no
        // adapter yet, the position is returned unchanged.
        ListAdapter adapter = gridView.getAdapter();
        return (currentComicIsRightToLeft && adapter != null)
                ? (int) adapter.getItem(childIndex)
                : childIndex;
    }

    @Override
    public void bind(BrowsePagesPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructor calls bind(), which sets presenter; this must run before onStart uses
        // it.
        new BrowsePagesPresenterImpl(this, comic, selectionListener)
                .readArguments(getArguments());
        // The comic and listener are not kept in saved state, so a dialog the system recreates
        // closes before it starts.
        if (comic == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(StringResources2.dialog_title_browse_pages);
        return dialog;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        gridView = (GridView) inflater.inflate(LayoutResources.dialog_browse_pages, container,
                false);
        return gridView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter shows the grid from here, after onCreateView has created gridView.
        presenter.onContextAvailable(getContext());
    }

    @Override
    public void onStop() {
        // Called before super.onStop so the fragment still has its context.
        presenter.onContextUnavailable(getContext());
        super.onStop();
    }
}
