/*
 * Marks one licensed item by returning a fixed subject and code, both computed once at class load.
 * Whichever constructor is used, its resource name or interface goes unchanged to the base class.
 */
package com.calrodor.commons.dsc.params;

import com.calrodor.commons.dsc.AbstractDscParam;
import de.schlichtherle.util.ObfuscatedString;

public class PParam extends AbstractDscParam {
  private static final long serialVersionUID = 621239203224437493L;

  public PParam(final String resourceName) {
    super(resourceName);
  }

  public PParam(final Class interfaceName) {
    super(interfaceName);
  }

  /**
   * Computed once here, so getSubject only returns the stored value.
   */
  public static final String SUBJECT =
    new ObfuscatedString(new long[]{5002882769189724379L,
      -7708553829782449536L, -3158555479961375443L, 7106412447484766157L,
      -3033914181789945541L, -2826391380184115752L}).toString();

  public static final String CODE =
    new ObfuscatedString(new long[]{3995480855282569305L,
      -2000088033988694855L, 8842975101115237083L}).toString();

  @Override
  public String getSubject() {
    return SUBJECT;
  }

  @Override
  public String getCode() {
    return CODE;
  }
}
