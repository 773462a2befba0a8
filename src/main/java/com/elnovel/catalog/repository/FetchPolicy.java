package com.elnovel.catalog.repository;

/**
 * Only ANY and CACHED_OR_LIVE are checked against the memory cache, and only ANY against the
 * library. Every value can end in an API call.
 */
public enum FetchPolicy {
	/**
	 * Catalog items will first try to be grabbed from the internal memory cache, and if not available there, a call will be made to get the
	 * local data store as the source. If this fails to find and/or return the catalog item, the REST API will be used as the last resort datasource.
	 */
	ANY,
	/**
	 * Catalog items will only be returned by the {@link CatalogRepository.ResultCallback} implementations if they are available after a check of the internal
	 * memory cache; if it is not present, a REST API call is made instead.
	 */
	CACHED_OR_LIVE,
	/**
	 * Catalog items will <i>only</i> be fetched from the REST API datasource for this policy.
	 */
	LIVE
}
