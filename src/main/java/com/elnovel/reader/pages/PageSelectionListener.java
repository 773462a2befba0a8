/*
 * Receives the index of the page picked in the page browser.
 */
package com.elnovel.reader.pages;

/** Told which page the user picked in the page browser. */
public interface PageSelectionListener {
    void onPageSelected(int pageIndex);
}
