package com.elnovel.reader;

import com.elnovel.ui.ImmersiveRelativeLayout;

/**
 * Callbacks that each receive the reader view concerned: ready, panel change, page change with its
 * panel index, and close.
 */
public interface ReaderListener extends ImmersiveRelativeLayout.Listener {
  public void onReaderReady(BookReaderView reader);
  public void onPanelChanged(BookReaderView reader, int panelIndex);
  public void onPageChanged(BookReaderView reader, int pageIndex, int panelIndex);
  public void onReaderClosed(BookReaderView reader);
}
