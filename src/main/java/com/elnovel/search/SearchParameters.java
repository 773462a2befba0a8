package com.elnovel.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An object representation of the parameters for a search query.
 */
public class SearchParameters implements Parcelable {

    /**
     * toQueryMap also writes includeFacets and category into this same map, so those keys stay
     * here and are parceled afterwards.
     */
    private final Map<String, String> params;
    private final Set<String> categories;
    private final Set<String> facets;

    /**
     * Reads a count followed by key/value string pairs, the layout writeParams produces. A null
     * parcel yields an empty map.
     */
    private Map<String, String> readParams(Parcel parcel) {
        Map<String, String> params = new HashMap<>();
        if (parcel != null) {
            int count = parcel.readInt();
            for (int i = 0; i < count; i++) {
                params.put(parcel.readString(), parcel.readString());
            }
        }
        return params;
    }

    private void writeParams(Parcel parcel, Map<String, String> params) {
        if (parcel != null && params != null) {
            parcel.writeInt(params.size());
            for (Map.Entry<String, String> param : params.entrySet()) {
                parcel.writeString(param.getKey());
                parcel.writeString(param.getValue());
            }
        }
    }

    /**
     * Adds a category to search in.
     */
    public SearchParameters addCategory(String category) {
        categories.add(category);
        return this;
    }

    /**
     * Adds a facet to search in.
     */
    public SearchParameters addFacet(String facet) {
        facets.add(facet);
        return this;
    }

    Map<String, String> toQueryMap() {
        // Facets are sent as one comma-separated value, e.g. "a,b".
        if (!facets.isEmpty()) {
            String facetsFlat = Joiner.on(",").join(facets);
            params.put("includeFacets", facetsFlat);
        }

        // Every category goes to the same "category" key, so only the last one iterated stays in
        // the map.
        for (String category : categories){
            params.put("category", category);
        }

        return params;
    }

    /**
     * Retrieves the first category in the collection.
     */
    public String getFirstCategory() {
        // Throws NoSuchElementException when no category has been added.
        return categories.iterator().next();
    }

    /**
     * Retrieves the language parameter.
     */
    public String getLanguage() {
        return params.get("language");
    }

    /**
     * Retrieves the offset parameter. Defaults to 0 if not specified.
     */
    public int getOffset() {
        final String offset = params.get("offset");
        // Throws NumberFormatException if a non-numeric offset was stored. setOffset always stores
        // a number.
        return TextUtils.isEmpty(offset) ? 0 : Integer.parseInt(offset);
    }

    /**
     * Retrieves the sort parameter.
     */
    public String getSort() {
        return params.get("sort");
    }

    /**
     * Retrieves the cu parameter.
     */
    public boolean isCuOnly() {
        // A missing value, or anything other than "true" ignoring case, reads as false.
        return Boolean.parseBoolean(params.get("cu"));
    }

    /**
     * Sets the cu parameter.
     */
    public SearchParameters setCuOnly(boolean cu) {
        params.put("cu", Boolean.toString(cu));
        return this;
    }

    /**
     * Sets the language parameter, or removes it if the language is empty.
     */
    public SearchParameters setLanguage(String language) {
        if (!TextUtils.isEmpty(language)) {
            params.put("language", language);
        } else {
            params.remove("language");
        }
        return this;
    }

    /**
     * Sets the maximum number of results to return.
     */
    public SearchParameters setLimit(int limit) {
        params.put("limit", Integer.toString(limit));
        return this;
    }

    /**
     * Sets the offset used for pagination.
     */
    public SearchParameters setOffset(int offset) {
        params.put("offset", Integer.toString(offset));
        return this;
    }

    /**
     * Sets if the returned search results should include the count of results that are available.
     */
    public SearchParameters setIncludeCount(boolean includeCount) {
        params.put("includeCount", Boolean.toString(includeCount));
        return this;
    }

    /**
     * Sets sort order of results, or removes it if the sort is empty.
     */
    public SearchParameters setSort(String sort) {
        if (!TextUtils.isEmpty(sort)) {
            params.put("sort", sort);
        } else {
            params.remove("sort");
        }
        return this;
    }

    /* Empty, but needed to implement the Parcelable interface */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written as categories, facets, then params; the Parcel constructor reads them back in
        // this same order.
        parcel.writeStringList(new ArrayList<>(categories));
        parcel.writeStringList(new ArrayList<>(facets));
        writeParams(parcel, params);
    }

    public SearchParameters() {
        params = new HashMap<>();
        // LinkedHashSet keeps insertion order, which sets the facet join order and which category
        // getFirstCategory returns.
        categories = new LinkedHashSet<>();
        facets = new LinkedHashSet<>();
    }

    public SearchParameters(SearchParameters copyFrom) {
        // Each collection is copied, so later changes to either object leave the other unchanged.
        params = new HashMap<String, String>(copyFrom.params);
        categories = new HashSet<>(copyFrom.categories);
        facets = new HashSet<>(copyFrom.facets);
    }

    private SearchParameters (Parcel parcel) {
        ArrayList<String> list = new ArrayList<>();

        parcel.readStringList(list);
        categories = new HashSet<>(list);

        ArrayList<String> facetList = new ArrayList<>();
        parcel.readStringList(facetList);
        facets = new HashSet<>(facetList);

        params = readParams(parcel);
    }

    public static final Parcelable.Creator<SearchParameters> CREATOR
            = new Parcelable.Creator<SearchParameters>() {

        @Override
        public SearchParameters createFromParcel(Parcel parcel) {
            return new SearchParameters(parcel);
        }

        @Override
        public SearchParameters[] newArray(int i) {
            return new SearchParameters[i];
        }
    };
}
