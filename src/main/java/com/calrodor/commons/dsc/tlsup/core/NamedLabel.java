package com.calrodor.commons.dsc.tlsup.core;

/**
 * Names the password that licence files are encrypted with.
 */
public interface NamedLabel {

  public String getKind();
}
