/*
 * A Gson-mapped record whose three public fields are filled from the JSON keys type, ids and
 * title. A missing key leaves its field null.
 */
package com.elnovel.unlimited.model;

import com.elnovel.catalog.model.Type;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Comics Unlimited recommendations for the user: a titled list of ids of one type. */
public class UserRecommendations {
  @SerializedName("type")
  public Type mType;

  @SerializedName("ids")
  public List<Integer> mIds;

  @SerializedName("title")
  public String mTitle;
}
