/*
 * Builds the flat list of catalog models shown for a set of search results, using the
 * BackgroundTask base so the work runs in doInBackground and the outcome comes back through
 * onPostExecute or onError. doInBackground starts one batch fetch per non-empty result group,
 * picking the fetch method by the type of the group's first ID, and each callback turns its batch
 * into a CatalogSection added to a shared synchronized list. A CountDownLatch sized to the group
 * count holds the method until every group has counted down or fifty seconds pass. The sections
 * are then put back in search order and flattened, optionally with section headers and a leading
 * block of top results, and subclasses receive the result through onSuccess or onFailure.
 */
package com.elnovel.search.presenters;

import app.security.UserSettings;
import app.async.BackgroundTask;
import app.util.AppLog;
import com.elnovel.catalog.CatalogApi;
import com.elnovel.catalog.model.Batch;
import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Creator_;
import com.elnovel.catalog.model.Genre;
import com.elnovel.catalog.model.Publisher;
import com.elnovel.catalog.model.Series;
import com.elnovel.catalog.model.StoryArc;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.catalog.ui.CatalogSection;
import com.elnovel.catalog.ui.TopResult;
import com.elnovel.search.model.ResultGroup;
import com.elnovel.search.model.Results;
import com.elnovel.search.model.SearchTitlesRepo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An async task that retrieves a list of {@link CatalogModel} instances to display using the search
 * results provided.
 */
abstract class FetchCatalogModelsTask
        extends BackgroundTask<FetchCatalogModelsTask.TaskParams, Void, List<CatalogModel>> {

    private static final String TAG = "FetchCatalogModelsTask";

    /**
     * Inputs for one run, read only by doInBackground. Both flags stay false unless a setter is
     * called, so a caller that sets neither gets each section's models back to back, with no
     * headers and no top-results block.
     */
    static class TaskParams {
        private boolean includeHeaders;
        private boolean includeTopResult;
        private final Results results;
        private final CatalogApi catalogFetcher;
        /**
         * Passed to SearchTitlesRepo.getInstance to resolve the display titles that become section
         * titles.
         */
        private final UserSettings titleRepo;

        TaskParams(Results results,
                   CatalogApi catalogFetcher,
                   UserSettings titleRepo) {
            this.results = results;
            this.catalogFetcher = catalogFetcher;
            this.titleRepo = titleRepo;
        }

        void setIncludeHeaders(boolean includeHeaders) {
            this.includeHeaders = includeHeaders;
        }

        void setIncludeTopResult(boolean includeTopResult) {
            this.includeTopResult = includeTopResult;
        }
    }

    /**
     * Orders catalog models by the positional index of their catalog ID, as stored in an index map.
     */
    private static class PositionComparator implements Comparator<CatalogModel> {
        /**
         * Keyed by catalog ID and valued by the index assigned in a batch callback.
         */
        private final Map<CatalogId, Integer> positions;

        PositionComparator(Map<CatalogId, Integer> positions) {
            this.positions = positions;
        }

        @Override
        public int compare(CatalogModel lhs, CatalogModel rhs) {
            // The values are unboxed, so every model compared must have its catalogId as a key. A
            // missing key throws inside the callback's try block, which routes to that callback's
            // onError.
            final int leftIndex = positions.get(lhs.catalogId);
            final int rightIndex = positions.get(rhs.catalogId);
            if (leftIndex < rightIndex) {
                return -1;
            } else if (leftIndex == rightIndex) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Flattens the sections in list order. With headers on, each section adds one header model
     * (title, category, group count, book count) followed by its models, so sections of 3 and 2
     * models give 7 entries. Null or empty input yields an empty ArrayList, which doInBackground
     * can still prepend top results to.
     */
    private List<CatalogModel> toCatalogModels(List<CatalogSection> sections, boolean includeHeaders) {
        List<CatalogModel> models = new ArrayList<>();
        if (sections != null && !sections.isEmpty()) {
            for (CatalogSection section : sections) {
                if (includeHeaders) {
                    models.add(new CatalogModel(
                            section.title,
                            section.category,
                            section.count,
                            section.getBooksCount()));
                }
                models.addAll(section.models);
            }
        }
        return models;
    }

    @Override
    protected List<CatalogModel> doInBackground(final TaskParams... args) {
        // Only the first parameter object is used; any further ones passed to execute are ignored.
        TaskParams params = args[0];

        // Create a new list to hold the section built from each batch request.
        final List<CatalogSection> sections = Collections.synchronizedList(new ArrayList<CatalogSection>());
        // Create a new list to hold the top result CatalogModels.
        List<CatalogModel> topResults = Collections.synchronizedList(new ArrayList<CatalogModel>());

        // Get the repository for display titles.
        final SearchTitlesRepo titleRepo = SearchTitlesRepo.getInstance(params.titleRepo);

        // Extract the result groups.
        final Results results = params.results;
        // For null or empty results, sections stays empty and the method goes straight to
        // flattening. That can still produce a lone top-results header if includeTopResult is set.
        if (results != null && !results.isEmpty()) {
            // Create a map to store the search order for each category. We need this to make sure
            // categories appear in the correct order once the category fetch operations are completed.
            final Map<String, Integer> positions = new HashMap<>();

            // The latch takes one count per group, including empty groups and unknown types. Each
            // path below must count down exactly once, or the await only ends at its timeout.
            final CountDownLatch latch = new CountDownLatch(results.getGroups().size());

            // Positions advance by group size rather than by one. For groups A (3 items), B
            // (empty) and C (2 items), A records 0 and C records 3, while B is skipped before any
            // entry is recorded. Only the relative order matters to the later sort.
            int index = 0;
            for (final ResultGroup group : results.getGroups()) {
                if (group.isEmpty()) {
                    AppLog.verbose(TAG, "Result group is empty, skipping catalog fetch."
                            + " [group=" + group.getTitle() + "]");
                    latch.countDown();
                    continue;
                }
                // Determine the category display title.
                final String title = titleRepo.getDisplayTitle(group.getTitle());
                // Positions are keyed by display title, so two groups with the same display title
                // share one entry, and the later group's index replaces the earlier one.
                final String category = group.getCategory();
                final int count = group.getCount();
                // Record each category's order.
                positions.put(title, index);
                // Increment the index based on the category size.
                index += group.size();
                // Retrieve the catalogIds for this result category.
                final List<CatalogId> ids = group.getCatalogIds();
                // Request the batch based on the type of the first catalog ID in this category.
                final CatalogApi catalogFetcher = params.catalogFetcher;
                // The whole group is fetched with one call chosen by its first ID's type. The
                // group is non-empty at this point, so get(0) has an element.
                Type type = ids.get(0).type;
                switch (type) {
                    case SERIES:
                        catalogFetcher.fetchSeries(ids, new CatalogApi.BatchCallback<Series>() {
                            @Override
                            public void onSuccess(Batch<Series> results) {
                                try {
                                    // Each callback rebuilds its own position map from the batch's
                                    // iteration order: the n-th item yielded maps ids.get(n) to n,
                                    // and the models are then sorted by that map.
                                    Map<CatalogId, Integer> positions = new HashMap<>();
                                    List<CatalogModel> models = new ArrayList<>();
                                    int index = 0;
                                    for (Series series : results) {
                                        models.add(new CatalogModel(series, category));
                                        positions.put(ids.get(index), index++);
                                    }

                                    // An empty batch adds no section, so every section in the list
                                    // has at least one model. The top-result step relies on this
                                    // when it reads models.get(0).
                                    if (!models.isEmpty()) {
                                        Collections.sort(models, new PositionComparator(positions));
                                        CatalogSection section = new CatalogSection(title, category, count, models);
                                        sections.add(section);
                                    }

                                    // countDown is the last statement in the try block. An
                                    // exception before it lands in onError, which logs and counts
                                    // down once, so the group is still counted exactly once.
                                    latch.countDown();
                                } catch (Exception e) {
                                    onError(e);
                                }
                            }

                            @Override
                            public void onError(final Exception e) {
                                // A failed batch only drops this group's section. The other groups
                                // still complete, and the task still returns a list.
                                AppLog.warnWithThrowable(TAG, "Failed to fetch batch for series IDs."
                                        + " [category=" + title + "]", e);
                                latch.countDown();
                            }
                        });
                        break;
                    case STORY_ARC:
                        // The story arc, book, creator, publisher and genre branches below repeat
                        // the series flow, each with its own fetch method and item type.
                        catalogFetcher.fetchStoryArcs(ids, new CatalogApi.BatchCallback<StoryArc>() {
                            @Override
                            public void onSuccess(Batch<StoryArc> results) {
                                try {
                                    Map<CatalogId, Integer> positions = new HashMap<>();
                                    List<CatalogModel> models = new ArrayList<>();
                                    int index = 0;
                                    for (StoryArc storyArc : results) {
                                        models.add(new CatalogModel(storyArc, category));
                                        positions.put(ids.get(index), index++);
                                    }

                                    if (!models.isEmpty()) {
                                        Collections.sort(models, new PositionComparator(positions));
                                        CatalogSection section = new CatalogSection(title, category, count, models);
                                        sections.add(section);
                                    }

                                    latch.countDown();
                                } catch (Exception e) {
                                    onError(e);
                                }
                            }

                            @Override
                            public void onError(final Exception e) {
                                AppLog.warnWithThrowable(TAG, "Failed to fetch batch for story arc IDs."
                                        + " [category=" + title + "]", e);
                                latch.countDown();
                            }
                        });
                        break;
                    case BOOK:
                        catalogFetcher.fetchBooks(ids, new CatalogApi.BatchCallback<Book>() {
                            @Override
                            public void onSuccess(Batch<Book> results) {
                                try {
                                    Map<CatalogId, Integer> positions = new HashMap<>();
                                    List<CatalogModel> models = new ArrayList<>();
                                    int index = 0;
                                    for (Book book : results) {
                                        models.add(new CatalogModel(book, category));
                                        positions.put(ids.get(index), index++);
                                    }

                                    if (!models.isEmpty()) {
                                        Collections.sort(models, new PositionComparator(positions));
                                        CatalogSection section = new CatalogSection(title, category, count, models);
                                        sections.add(section);
                                    }

                                    latch.countDown();
                                } catch (Exception e) {
                                    onError(e);
                                }
                            }

                            @Override
                            public void onError(final Exception e) {
                                AppLog.warnWithThrowable(TAG, "Failed to fetch batch for book IDs."
                                        + " [category=" + title + "]", e);
                                latch.countDown();
                            }
                        });
                        break;
                    case CREATOR_:
                        catalogFetcher.fetchCreators(ids, new CatalogApi.BatchCallback<Creator_>() {
                            @Override
                            public void onSuccess(Batch<Creator_> results) {
                                try {
                                    Map<CatalogId, Integer> positions = new HashMap<>();
                                    List<CatalogModel> models = new ArrayList<>();
                                    int index = 0;
                                    for (Creator_ creator : results) {
                                        models.add(new CatalogModel(creator, category));
                                        positions.put(ids.get(index), index++);
                                    }

                                    if (!models.isEmpty()) {
                                        Collections.sort(models, new PositionComparator(positions));
                                        CatalogSection section = new CatalogSection(title, category, count, models);
                                        sections.add(section);
                                    }

                                    latch.countDown();
                                } catch (Exception e) {
                                    onError(e);
                                }
                            }

                            @Override
                            public void onError(final Exception e) {
                                AppLog.warnWithThrowable(TAG, "Failed to fetch batch for creator IDs."
                                        + " [category=" + title + "]", e);
                                latch.countDown();
                            }
                        });
                        break;
                    case PUBLISHER:
                        catalogFetcher.fetchPublishers(ids, new CatalogApi.BatchCallback<Publisher>() {
                            @Override
                            public void onSuccess(Batch<Publisher> results) {
                                try {
                                    Map<CatalogId, Integer> positions = new HashMap<>();
                                    List<CatalogModel> models = new ArrayList<>();
                                    int index = 0;
                                    for (Publisher publisher : results) {
                                        models.add(new CatalogModel(publisher, category));
                                        positions.put(ids.get(index), index++);
                                    }

                                    if (!models.isEmpty()) {
                                        Collections.sort(models, new PositionComparator(positions));
                                        CatalogSection section = new CatalogSection(title, category, count, models);
                                        sections.add(section);
                                    }

                                    latch.countDown();
                                } catch (Exception e) {
                                    onError(e);
                                }
                            }

                            @Override
                            public void onError(final Exception e) {
                                AppLog.warnWithThrowable(TAG, "Failed to fetch batch for publisher IDs."
                                        + " [category=" + title + "]", e);
                                latch.countDown();
                            }
                        });
                        break;
                    case GENRE:
                        catalogFetcher.fetchGenres(ids, new CatalogApi.BatchCallback<Genre>() {
                            @Override
                            public void onSuccess(Batch<Genre> results) {
                                try {
                                    Map<CatalogId, Integer> positions = new HashMap<>();
                                    List<CatalogModel> models = new ArrayList<>();
                                    int index = 0;
                                    for (Genre genre : results) {
                                        models.add(new CatalogModel(genre, category));
                                        positions.put(ids.get(index), index++);
                                    }

                                    if (!models.isEmpty()) {
                                        Collections.sort(models, new PositionComparator(positions));
                                        CatalogSection section = new CatalogSection(title, category, count, models);
                                        sections.add(section);
                                    }

                                    latch.countDown();
                                } catch (Exception e) {
                                    onError(e);
                                }
                            }

                            @Override
                            public void onError(final Exception e) {
                                AppLog.warnWithThrowable(TAG, "Failed to fetch batch for genre IDs."
                                        + " [category=" + title + "]", e);
                                latch.countDown();
                            }
                        });
                        break;
                    // Types with no fetch case add no section but still count down, which keeps
                    // the latch total in step with the group count.
                    default:
                        AppLog.verbose(TAG, "Unknown item type encountered, skipping category."
                                + " [category=" + title + "]");
                        latch.countDown();
                        break;
                }
            }

            // Wait for each batch request to complete.
            try {
                // The result of await is ignored. After fifty seconds, or after an interrupt that
                // the catch only logs, the method goes on with whatever sections have arrived by
                // then.
                latch.await(50, TimeUnit.SECONDS);
            } catch (final InterruptedException e) {
                AppLog.debugWithThrowable(TAG, "Latch has been interrupted, results may be incomplete.", e);
            }

            // Callbacks can finish in any order, so this sort restores search order. If C's batch
            // lands before A's, the recorded positions 0 for A and 3 for C still put A first.
            // Section titles are the same display titles used as keys above.
            Collections.sort(sections, new Comparator<CatalogSection>() {
                @Override
                public int compare(CatalogSection lhs, CatalogSection rhs) {
                    final int leftIndex = positions.get(lhs.title);
                    final int rightIndex = positions.get(rhs.title);
                    if (leftIndex < rightIndex) {
                        return -1;
                    } else if (leftIndex == rightIndex) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }

        // Headers are added here, before the top-results block is built, so the top-results header
        // never gets a section header of its own.
        List<CatalogModel> allCatalogs = toCatalogModels(sections, params.includeHeaders);
        // Top results take the first model of each section in sorted order, each wrapped in a
        // TopResult that carries the section title.
        if (params.includeTopResult) {
            for (CatalogSection section : sections) {
                topResults.add(new TopResult(section.models.get(0), section.title));
            }
            String title = titleRepo.getDisplayTitle("searchcategory.top.results");
            // The header is inserted at index 0 after the entries have been added, so its count is
            // the number of top results, for example 2 for sections A and C. Its category repeats
            // the title, and its book count is 0.
            topResults.add(0, new CatalogModel(title, title, topResults.size(), 0));
            // With both flags set, sections A and C come out as: top-results header,
            // TopResult(a1), TopResult(c1), header A, a1 to a3, header C, c1, c2.
            allCatalogs.addAll(0, topResults);
        }

        return allCatalogs;
    }

    /** Receives the models on the main thread. */
    protected abstract void onSuccess(List<CatalogModel> models);

    /** Runs on the main thread when building the models failed. */
    protected abstract void onFailure();

    @Override
    protected void onPostExecute(List<CatalogModel> models) {
        // Hands the built list unchanged to the subclass hook.
        onSuccess(models);
    }

    @Override
    protected void onError() {
        // The base class's error hook carries no result, so subclasses get only the failure signal
        // and keep whatever models they already had.
        onFailure();
    }
}
