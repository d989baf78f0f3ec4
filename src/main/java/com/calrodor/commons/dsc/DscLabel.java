package com.calrodor.commons.dsc;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.util.ObfuscatedString;

import java.io.Serializable;

public class DscLabel implements CipherParam, Serializable {

  private static final long serialVersionUID = 4257931455777268018L;

  @Override
  public String getKeyPwd() {
    return new ObfuscatedString(new long[]{
      -697737394110449494L, 1627966961884974555L, -2428867100343459562L,
      -6862064352223007765L
    }).toString();
  }
  
}
