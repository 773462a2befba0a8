/*
 * Holds one comic shop as public final fields set once by the constructor, which callers read
 * directly. There are no getters and no checks, so any text may be null, and the distance is
 * stored exactly as given.
 */
package com.elnovel.client.retail;

/** A comic shop: its address, phone and hours, how far it is, and whether it is a partner. */
public class RetailLocation {
  public final String storeId;
  public final String name;
  public final String streetAddress1;
  public final String streetAddress2;
  public final String town;
  public final String province;
  public final String zipcode;
  public final String phone;
  public final String hours;
  public final float distance;
  public final boolean partner;

  public RetailLocation(String storeId, String name, String streetAddress1, String streetAddress2,
      String town, String province, String zipcode, String phone, String hours, float distance,
      boolean partner) {
    this.storeId = storeId;
    this.name = name;
    this.streetAddress1 = streetAddress1;
    this.streetAddress2 = streetAddress2;
    this.town = town;
    this.province = province;
    this.zipcode = zipcode;
    this.phone = phone;
    this.hours = hours;
    this.distance = distance;
    this.partner = partner;
  }
}
