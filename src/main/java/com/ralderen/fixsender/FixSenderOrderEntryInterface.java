package com.ralderen.fixsender;

import java.util.Iterator;

/**
 * Receives what the order-entry window sends to a message being edited.
 */
public interface FixSenderOrderEntryInterface
{
  /**
   * The iterator alternates an Integer tag and its String value.
   */
  void setParameters(Iterator iterator);

  /**
   * Called when the order-entry window closes.
   */
  void notifyClosedWindow();
}
