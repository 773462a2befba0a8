package com.elnovel.client.comicsunlimited;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Static data for the subscription response.
 */
public class Subscription {

  /**
   * Possible plans to create a subscription for.
   */
  public enum Plan {
    STANDARD("standard");

    /**
     * String form of the plan, kept separate from the constant name.
     */
    public final String label;

    Plan(String label) {
      this.label = label;
    }
  }

  /**
   * The response to a subscription request.
   */
  public static class Response implements Parcelable {
    /**
     * The possible result states for a subscription request.
     */
    public enum ResultCode {
      UNKNOWN,
      SUBSCRIBE_SUCCEEDED,
      CUSTOMER_INELIGIBLE,
      PAYMENT_PROBLEM;

      /**
       * Finds the result code matching the given string.
       *
       * @return Returns the result code that matches the given string; or
       * {@link #UNKNOWN unknown} if no match was found.
       */
      public static ResultCode fromString(String value) {
        // Matching ignores case; null or any unrecognised value yields UNKNOWN.
        ResultCode result = ResultCode.UNKNOWN;
        if (SUBSCRIBE_SUCCEEDED.name().equalsIgnoreCase(value)) {
          result = SUBSCRIBE_SUCCEEDED;
        } else if (CUSTOMER_INELIGIBLE.name().equalsIgnoreCase(value)) {
          result = CUSTOMER_INELIGIBLE;
        } else if (PAYMENT_PROBLEM.name().equalsIgnoreCase(value)) {
          result = PAYMENT_PROBLEM;
        }
        return result;
      }
    }

    public final ResultCode status;

    /**
     * If an error resulted, this is an identifier for the problem.
     */
    public final String errorCode;

    public Response(ResultCode status, String errorCode) {
      this.status = status;
      this.errorCode = errorCode;
    }

    public boolean isNotLaunchedInCor() {
      // Case-insensitive match; a null errorCode gives false.
      return "subscription.notLaunchedInCor".equalsIgnoreCase(errorCode);
    }


    // Parcelable implementation

    @Override public int describeContents() {
      return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      // Status travels as its ordinal, with -1 for null. Reordering the ResultCode constants would
      // change how a written parcel decodes.
      dest.writeInt(this.status == null ? -1 : this.status.ordinal());
      dest.writeString(this.errorCode);
    }

    protected Response(Parcel in) {
      // Must read in the same order writeToParcel writes: status, then errorCode.
      int tmpStatus = in.readInt();
      this.status = tmpStatus == -1 ? null : ResultCode.values()[tmpStatus];
      this.errorCode = in.readString();
    }

    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
      @Override public Response createFromParcel(Parcel source) {
        return new Response(source);
      }

      @Override public Response[] newArray(int size) {
        return new Response[size];
      }
    };
  }
}
