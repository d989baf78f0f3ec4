/*
 * Describes one licensed item whose subject and code are static strings built when the class
 * loads. Each constructor passes its resource name or interface directly to the base class with no
 * checks of its own.
 */
package com.calrodor.commons.dsc.params;

import com.calrodor.commons.dsc.AbstractDscParam;
import de.schlichtherle.util.ObfuscatedString;

public class HParam extends AbstractDscParam {
  private static final long serialVersionUID = 4278352229639328267L;

  public HParam(final String resourceName) {
    super(resourceName);
  }

  public HParam(final Class interfaceName) {
    super(interfaceName);
  }

  /**
   * Computed once; every instance and call shares this value.
   */
  public static final String SUBJECT =
    new ObfuscatedString(new long[]{-82581840497683191L,
      4251012539543602756L, -4409289377818081646L, -6601939057475869030L,
      1612112650384345781L, 8403388253887367928L}).toString();

  public static final String CODE =
    new ObfuscatedString(new long[]{-4461192648726983191L,
      -1182731449171239922L, -5852803119056679400L}).toString();

  @Override
  public String getSubject() {
    return SUBJECT;
  }

  @Override
  public String getCode() {
    return CODE;
  }
}
