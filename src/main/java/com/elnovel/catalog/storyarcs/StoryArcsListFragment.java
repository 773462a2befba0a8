package com.elnovel.catalog.storyarcs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.network2.AppServices;

import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.list.CatalogListAdapter;
import com.elnovel.catalog.list.CatalogListFragment;
import com.elnovel.catalog.repository.CatalogRepository;

/** A fragment that populates a list with the story arcs in the catalog. */
public class StoryArcsListFragment extends CatalogListFragment {

  /**
   * Static helper method to build the fragment. This will ensure the incoming
   * {@code startCharacter} and {@code endCharacter} are stored in the arguments bundle.
   */
  public static StoryArcsListFragment newInstance(
      @NonNull Character startCharacter, @NonNull Character endCharacter) {
    StoryArcsListFragment fragment = new StoryArcsListFragment();

    Bundle args = new Bundle();
    // The characters are stored as one-character strings. The presenter reads them back under
    // these keys and ignores the range if either string is empty.
    String startString = Character.toString(startCharacter);
    String endString = Character.toString(endCharacter);
    args.putString(StoryArcsListPresenter.ARGUMENT_START_CHARACTER, startString);
    args.putString(StoryArcsListPresenter.ARGUMENT_END_CHARACTER, endString);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected CatalogListAdapter createPresenter() {
    // The client, user settings, repository and resources the presenter needs all come from this
    // fragment's context.
    Context appContext = getContext();
    return new StoryArcsListPresenter(this,
        AppServices.getInstance(appContext).getApiClient(),
        AppServices.getUserSettings(appContext),
        CatalogRepository.getInstance(appContext),
        new CatalogResultsBuilder(appContext.getResources()));
  }
}
