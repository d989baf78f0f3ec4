/*
 * Names one licensed item for the check: getSubject and getCode return fixed strings built once at
 * class load. Both constructors hand their resource name or interface to the base class unchanged.
 */
package com.calrodor.commons.dsc.params;

import com.calrodor.commons.dsc.AbstractDscParam;
import de.schlichtherle.util.ObfuscatedString;

public class AParam extends AbstractDscParam {
  private static final long serialVersionUID = 444813244919818395L;

  public AParam(final String resourceName) {
    super(resourceName);
  }

  public AParam(final Class interfaceName) {
    super(interfaceName);
  }

  public static final String SUBJECT =
    new ObfuscatedString(new long[]{-1197659356647398578L,
      -8821393406752373118L, 7635993054058522457L, 3331688494834411552L,
      2369280497832893915L, 4006840328657048838L}).toString();

  public static final String CODE =
    new ObfuscatedString(new long[]{-1772060783236514824L,
      -8309768533410924094L, 2261022920016183671L}).toString();

  /**
   * Returns the same shared string on every call, so callers may compare results freely.
   */
  @Override
  public String getSubject() {
    return SUBJECT;
  }

  @Override
  public String getCode() {
    return CODE;
  }
}
