/*
 * Checks in the background whether one item is in the signed-in user's wish list and hands the
 * answer to the callback when the task completes.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import app.account.ApiClient;
import app.async.BackgroundTask;
import app.auth.TokenCredentials;
import app.network2.AppServices;

public class UpdateSeriesTask extends BackgroundTask<Void, Void, Boolean> {

  private Context context;
  private ApiClient inventory;
  private String itemId;
  private Callback callback;

  public UpdateSeriesTask(Context context, ApiClient inventory, String itemId, int coverId, Callback callback){
    this.context = context;
    this.inventory = inventory;
    this.itemId = itemId;
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    Boolean result = true;
    try{
      TokenCredentials account = AppServices.getCredentialsManager(context).getCredentials();
      // With no credentials the task reports true without calling the inventory client. With
      // credentials but an empty item id, it reports false.
      if(account == null) return true;
      if(!TextUtils.isEmpty(itemId) && account != null){
        result = inventory.isInWishList(itemId, account);
      } else {
        result = false;
      }
    } catch (Exception e) {
      // Ignored: the result stays true on failure.
    }
    return result;
  }

  /**
   * The callback is invoked unconditionally, so it must be non-null by the time the task finishes.
   */
  @Override
  protected void onPostExecute(Boolean result) {
    (callback).onComplete(itemId, result);
  }

  public interface Callback {
    void onComplete(String itemId, boolean isInWishlist);
  }
}
