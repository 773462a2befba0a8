/*
 * Wraps three comic network calls: raw image bytes for an image descriptor, a protobuf summary for
 * a comic id, and a protobuf purchase record for an item and account. Each method builds its
 * request parameters and wraps the caller's optional ResponseCallback in the request library's
 * callback type, relaying failure or success only when a callback was given. The HD flag is
 * computed once at construction and, on each purchase request, combined with the user's current HD
 * preference.
 */
package app.comics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.network2.ImageRequest;
import app.network2.ProtobufRequestHandler;
import app.account.ApiClient;
import app.security.UserSettings;
import app.util.DeviceUtils;

import com.elnovel.client.account.Account;
import com.elnovel.client.account.MerchantAccount;
import com.elnovel.client.catalog.IssueFormats;
import com.elnovel.protobuf.fileformat.BinaryComicProto;
import com.elnovel.protobuf.network.PostComicSummaryProto;

import java.util.HashMap;
import java.util.Map;

public class ComicApi {
  /**
   * Each fetch method relays its underlying request's error to onFailure and its decoded result to
   * onSuccess.
   */
  public interface ResponseCallback<T> {
    void onFailure(@NonNull Exception error);
    void onSuccess(@NonNull T response);
  }

  /**
   * Fixed for the life of this object because it is read from the device only once, in the
   * constructor.
   */
  private final boolean hdEnabled;

  private final ApiClient apiClient;
  private final app.network2.RequestManager httpClient;
  private final UserSettings settings;

  public ComicApi(@NonNull Context context,
                  @NonNull ApiClient apiClient,
                  @NonNull app.network2.RequestManager httpClient,
                  @NonNull UserSettings userSettings) {
    // The context is used only here and is not kept, so holding a ComicApi does not retain it.
    hdEnabled = DeviceUtils.isHighEndDevice(context.getApplicationContext());
    this.apiClient = apiClient;
    this.httpClient = httpClient;
    this.settings = userSettings;
  }

  /**
   * The request is still sent when callback is null; its result is then dropped.
   */
  void fetchImage(@NonNull BinaryComicProto.ImageDescriptor imageDescriptor,
                  @Nullable final ResponseCallback<byte[]> callback) {
    ImageRequest.Callback requestCallback = new ImageRequest.Callback() {
      @Override
      public void onFailure(@NonNull Exception error) {
        if (callback != null) {
          callback.onFailure(error);
        }
      }

      @Override
      public void onSuccess(@NonNull byte[] response) {
        if (callback != null) {
          callback.onSuccess(response);
        }
      }
    };

    new ImageRequest(httpClient, requestCallback).fetch(imageDescriptor.uri);
  }

  void fetchPostComicSummary(@NonNull String comicId,
                             @Nullable final ResponseCallback<PostComicSummaryProto> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("id", comicId);

    ProtobufRequestHandler.ResultCallback requestCallback =
        new ProtobufRequestHandler.ResultCallback<PostComicSummaryProto>() {
          @Override
          public void onError(Exception error) {
            if (callback != null) {
              callback.onFailure(error);
            }
          }

          @Override
          public void onSuccess(PostComicSummaryProto response) {
            if (callback != null) {
              callback.onSuccess(response);
            }
          }
        };

    // Sends a GET to the "getPostComicSummary" endpoint through apiClient and decodes the reply
    // with the PostComicSummaryProto adapter.
    new ProtobufRequestHandler<>(apiClient, PostComicSummaryProto.ADAPTER, requestCallback)
        .get("getPostComicSummary", params);
  }

  void fetchUserPurchase(@NonNull String itemId, @NonNull Account account,
                         @Nullable String receiptData,
                         @Nullable final ResponseCallback<BinaryComicProto> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("item_id", itemId);

    // Both conditions are needed: on a high-end device with the HD preference off, no comic_format
    // is sent and the server chooses the format.
    if (hdEnabled && settings.isPreferHdComics()) {
      params.put("comic_format", IssueFormats.IPAD_PROVISIONAL_HD.name());
    }

    // Only accounts whose merchant type is not COMIXOLOGY send the device account id and receipt,
    // so a COMIXOLOGY purchase ignores receiptData even when one is supplied.
    if (account.getMerchantAccount().getMerchantType() != MerchantAccount.MerchantType.COMIXOLOGY) {
      params.put("device_account_id", account.getMerchantAccount().getAccountId());

      // Null or empty receipt data is left out rather than sent as an empty value.
      if (!TextUtils.isEmpty(receiptData)) {
        params.put("receiptData", receiptData);
      }
    }

    ProtobufRequestHandler.ResultCallback requestCallback =
        new ProtobufRequestHandler.ResultCallback<BinaryComicProto>() {
          @Override
          public void onError(Exception error) {
            if (callback != null) {
              callback.onFailure(error);
            }
          }

          @Override
          public void onSuccess(BinaryComicProto response) {
            if (callback != null) {
              callback.onSuccess(response);
            }
          }
        };

    // Unlike the summary call, this is a POST that also passes the account to the handler.
    new ProtobufRequestHandler<>(apiClient, BinaryComicProto.ADAPTER, requestCallback)
        .post("getUserPurchase", account, params);
  }

}
