/*
 * Supplies a constant subject and code for one licensed item, each built once when the class
 * loads. Both constructors pass a resource name or an interface straight through to the base
 * class.
 */
package com.calrodor.commons.dsc.params;

import com.calrodor.commons.dsc.AbstractDscParam;
import de.schlichtherle.util.ObfuscatedString;

public class MParam extends AbstractDscParam {
  private static final long serialVersionUID = -5200410052217928451L;

  public MParam(final String resourceName) {
    super(resourceName);
  }

  public MParam(final Class interfaceName) {
    super(interfaceName);
  }

  /**
   * Built at class initialization and reused by every call.
   */
  public static final String SUBJECT =
    new ObfuscatedString(new long[]{2252857723298850733L,
      -4604387510879783493L, 7195599550195244561L}).toString();

  public static final String CODE =
    new ObfuscatedString(new long[]{-6250772086877035170L,
      3499564382761521531L, 2065162180237462660L}).toString();

  @Override
  public String getSubject() {
    return SUBJECT;
  }

  @Override
  public String getCode() {
    return CODE;
  }
}
