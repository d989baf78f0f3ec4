package com.calrodor.commons.dsc.tlsup.text;

import de.schlichtherle.util.ObfuscatedString;

/**
 * Decodes a string kept in the code as an array of longs (TrueLicense's obfuscated string encoding).
 */
public class LongArrayDecoder {
  private final ObfuscatedString decoded;

  public LongArrayDecoder( final long[] obfuscated ) {
    decoded = new ObfuscatedString( obfuscated );
  }

  @Override
  public String toString() {
    return decoded.toString();
  }
}
