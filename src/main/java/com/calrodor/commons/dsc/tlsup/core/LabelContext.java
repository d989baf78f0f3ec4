package com.calrodor.commons.dsc.tlsup.core;

import de.schlichtherle.license.Policy;

/**
 * Holds the label that licence files are encrypted with.
 */
public class LabelContext {
  private static final LabelContext INSTANCE = new LabelContext();

  private String label;

  public static LabelContext getInstance() {
    return INSTANCE;
  }

  /**
   * Sets the label, refusing one too weak to be the cipher's password.
   */
  public synchronized void setLabel( final String label ) {
    Policy.getCurrent().checkPwd( label );
    this.label = label;
  }
}
