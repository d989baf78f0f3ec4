/*
 * Identifies a licensed item by a constant subject and code that are computed once per class load.
 * The two constructors forward a resource name or an interface to the base class as given.
 */
package com.calrodor.commons.dsc.params;

import com.calrodor.commons.dsc.AbstractDscParam;
import de.schlichtherle.util.ObfuscatedString;

public class DParam extends AbstractDscParam {
  private static final long serialVersionUID = -2041519186647405126L;

  public DParam(final String resourceName) {
    super(resourceName);
  }

  public DParam(final Class interfaceName) {
    super(interfaceName);
  }

  /**
   * Built during class initialization, so getSubject never recomputes it.
   */
  public static final String SUBJECT =
    new ObfuscatedString(new long[]{1299189590345269123L,
      8754996572451218960L, -6518596872425213500L, 6720436947987518974L,
      -5008447355855861544L}).toString();

  public static final String CODE =
    new ObfuscatedString(new long[]{6061101072941774800L,
      9154984516418241404L}).toString();

  @Override
  public String getSubject() {
    return SUBJECT;
  }

  @Override
  public String getCode() {
    return CODE;
  }
}
