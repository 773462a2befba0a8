package app.task;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import app.resources.BoolRes;
import app.async.BackgroundTask;
import app.auth.TokenCredentials;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.subscription.SubscriptionManager;
import app.util.AppLog;
import com.elnovel.catalog.merchandising.MerchandisingManager;
import com.elnovel.catalog.merchandising.MerchandisingResult;
import com.elnovel.client.catalog.CatalogItem;
import com.elnovel.client.catalog.Issue;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.purchase.PurchaseState;

/**
 * A task for determining the possible states associated with a Catalog Item.
 */
public class DetermineCuStateTask
  extends BackgroundTask<DetermineCuStateTask.Params, Void, DetermineCuStateTask.CuState> {

  public static class CuState {

    public final String itemId;

    public final boolean isOwned;
    public final boolean isAvailable;
    public final boolean isPurchasePending;
    public final boolean hasPendingPurchase;
    public final boolean isInLibrary;
    public final boolean isWanted;
    public final boolean isUnlimitedVisible;
    
    public final MerchandisingResult catalogItem;

    public CuState(String itemId,
                   boolean isOwned,
                   boolean isAvailable,
                   boolean isPurchasePending,
                   boolean hasPendingPurchase,
                   boolean isInLibrary,
                   boolean isWanted,
                   boolean isUnlimitedVisible,
                   @NonNull MerchandisingResult catalogItem) {
      this.itemId = itemId;
      this.isOwned = isOwned;
      this.isAvailable = isAvailable;
      this.isPurchasePending = isPurchasePending;
      this.hasPendingPurchase = hasPendingPurchase;
      this.isInLibrary = isInLibrary;
      this.isWanted = isWanted;
      this.isUnlimitedVisible = isUnlimitedVisible;
      
      this.catalogItem = catalogItem;
    }

  }

  public static class Params {

    private final Context context;
    private final CatalogItem item;

    public Params(Context context, CatalogItem item) {
      this.context = context;
      this.item = item;
    }

  }


  @Override
  protected CuState doInBackground(Params... params) {
    boolean hasPendingPurchase = false;
    try {
      Params request = params[0];
      ComicsApp app = (ComicsApp) request.context.getApplicationContext();
      String itemId = request.item.getId();
      PurchaseManager purchaseManager = app.getPurchaseManager();
      final ImageCacheManager cacheManager = AppServices.getImageCacheManager(request.context);

      SubscriptionManager subsManager = AppServices.getSubscriptionManager(app);

      LibraryManager lm = AppServices.getLibraryManager(app);
      TokenCredentials creds = AppServices.getCredentialsManager(app).getCredentials();
      // This is true whenever credentials exist. It does not check any purchase.
      boolean didPurchase = creds != null;

      boolean isInLibrary = lm.contains(itemId);
      // An item counts as wanted only when it is not in the library and the cache manager finds
      // it.
      boolean isWanted = !isInLibrary && cacheManager.find(itemId) != null;

      if (didPurchase) {
        // This is only checked when credentials exist. Otherwise it stays false.
        hasPendingPurchase =
            purchaseManager.getPurchaseStatus(itemId, creds).hasState(PurchaseState.PURCHASE_PENDING);
      }

      Resources resources = request.context.getResources();
      boolean cu_isSubsPurchaseable =
          resources.getBoolean(BoolRes.app_config_comics_unlimited_visibility_enabled);

      MerchandisingManager grid = MerchandisingManager.getInstance(request.context);
      // The item must be an Issue or an IssueSummary. Any other CatalogItem throws
      // ClassCastException, and the task then returns null.
      MerchandisingResult result = (request.item instanceof Issue) ?
          grid.calculateForSummary(((Issue) request.item).getSummary()) :
          grid.calculateForSummary((IssueSummary) request.item);

      // This is the same flag as cu_isSubsPurchaseable. When it is off, owned and available are
      // false, hasPendingPurchase goes to isPurchasePending and the fourth flag is false.
      if (!app.getResources().getBoolean(BoolRes.app_config_comics_unlimited_visibility_enabled)) {
        return new CuState(itemId, false, false, hasPendingPurchase, false, isInLibrary,
            isWanted, cu_isSubsPurchaseable, result);
      }

      boolean cu_isOwned = request.item.isOwned();
      boolean cu_isAvailable = subsManager.isPremium();
      boolean cu_isPurchasePending = purchaseManager.hasPendingPurchase(creds, itemId);

      // hasPendingPurchase fills isPurchasePending, and cu_isPurchasePending fills
      // hasPendingPurchase.
      return new CuState(itemId, cu_isOwned, cu_isAvailable, hasPendingPurchase,
          cu_isPurchasePending, isInLibrary, isWanted, cu_isSubsPurchaseable, result);
    } catch (Exception e) {
      AppLog.debugWithThrowable("DetermineCUStateTask", e.getMessage(), e);
      // Any failure returns null, so callers must handle a null state.
      return null;
    }
  }

}
