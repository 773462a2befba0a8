package app.task;

import app.async.BackgroundTask;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.util.AppLog;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.LibraryStore;

import java.util.HashSet;
import java.util.Set;

/**
 * Removes stored content packages whose ids are known neither to the library
 * nor to the cache manager.
 */
public class DeleteOrphanedBooksTask
    extends BackgroundTask<ComicsApp, Void, Void> {

  @Override
  protected Void doInBackground(ComicsApp... params) {
    try {
      ComicsApp app = params[0];
      LibraryStore library = app.getLibraryStore();
      ImageCacheManager cacheManager = AppServices.getImageCacheManager(app);

      // Get list of all the IDs associated with a downloaded book
      Set<String> itemIds = new HashSet<>();
      itemIds.addAll(library.getItemIds(false, null));
      itemIds.addAll(cacheManager.getItemIds());

      // Delete all content packages whose ID is not in the set
      AppServices.getBookStorage(app).removeBooks(itemIds);
    }
    catch (Exception e) {
      // If collecting ids fails, the exception reaches this handler before deleteAll is called, so
      // nothing is deleted.
      AppLog.debugWithThrowable("DeleteOrphanedBooksTask",
          "Failed to find and remove orphaned books.", e);
    }
    return null;
  }

}
