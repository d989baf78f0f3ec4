package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.tlsup.core.NamedLabel;
import de.schlichtherle.util.ObfuscatedString;

import java.io.Serializable;

public class DscLabel implements NamedLabel, Serializable {

  private static final long serialVersionUID = 4257931455777268018L;

  @Override
  public String getKind() {
    return new ObfuscatedString(new long[]{
      -697737394110449494L, 1627966961884974555L, -2428867100343459562L,
      -6862064352223007765L
    }).toString();
  }
  
}
