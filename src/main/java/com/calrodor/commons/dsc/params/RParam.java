/*
 * Represents one licensed item whose subject and code are static strings built when the class
 * loads. The two constructors forward their resource name or interface argument to the base class
 * without changes.
 */
package com.calrodor.commons.dsc.params;

import com.calrodor.commons.dsc.AbstractDscParam;
import de.schlichtherle.util.ObfuscatedString;

public class RParam extends AbstractDscParam {
  private static final long serialVersionUID = -2041519186647405126L;

  public RParam(final String resourceName) {
    super(resourceName);
  }

  public RParam(final Class interfaceName) {
    super(interfaceName);
  }

  /**
   * Built during class initialization and shared by every instance.
   */
  public static final String SUBJECT =
    new ObfuscatedString(new long[]{-3088931274456996184L,
      7195445670415263787L, 4319388262631606745L, 8761830953627101492L,
      -5764706850932768331L, 3621044780865464549L}).toString();

  public static final String CODE =
    new ObfuscatedString(new long[]{-681548031014450483L,
      -4216273207342455000L, -7743298295452897376L}).toString();

  @Override
  public String getSubject() {
    return SUBJECT;
  }

  @Override
  public String getCode() {
    return CODE;
  }
}
