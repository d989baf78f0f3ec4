/*
 * Pairs a fixed subject with a fixed code for the license check, both built once at class load.
 * Constructors forward their single argument, a resource name or an interface, to the base class
 * untouched.
 */
package com.calrodor.commons.dsc.params;

import com.calrodor.commons.dsc.AbstractDscParam;
import de.schlichtherle.util.ObfuscatedString;

public class KParam extends AbstractDscParam {
  private static final long serialVersionUID = 669327922415698629L;

  public KParam(final String resourceName) {
    super(resourceName);
  }

  public KParam(final Class interfaceName) {
    super(interfaceName);
  }

  /**
   * Shared by all instances and returned as is by getSubject.
   */
  public static final String SUBJECT =
    new ObfuscatedString(new long[]{-4963901312828082162L,
      -3288036796740166725L, 1413799658516912223L, 8725015965104726526L,
      2669950038734582598L}).toString();

  public static final String CODE =
    new ObfuscatedString(new long[]{-480451710345721289L,
      -3950671912296520519L}).toString();

  @Override
  public String getSubject() {
    return SUBJECT;
  }

  @Override
  public String getCode() {
    return CODE;
  }
}
