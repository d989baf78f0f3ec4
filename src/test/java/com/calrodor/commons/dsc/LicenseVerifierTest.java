package com.calrodor.commons.dsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.calrodor.commons.dsc.LicenseVerifier.CombineMode;
import com.calrodor.commons.dsc.params.AParam;
import com.calrodor.commons.dsc.params.KParam;

import org.junit.Before;
import org.junit.Test;

public class LicenseVerifierTest extends LicenceTestBase {
  /**
   * 5.4 lies inside the 5.x.x.x pattern of the installed licence. No licence is installed for the
   * AParam product.
   */
  private final IPentahoDscParam covered = new KParam( "5.4" );
  private final IPentahoDscParam missing = new AParam( "5.4" );

  @Before
  public void installPdiLicence() throws Exception {
    PentahoDscManager.save( content(), key( "a" ) );
  }

  @Test
  public void productCoveredByTheInstalledLicenceIsLicensed() {
    IPentahoDscParam[] params = { covered };
    assertEquals( "pdi-ee", LicenseVerifier.checkParams( params, CombineMode.AND ).getText() );
    assertEquals( "pdi-ee", LicenseVerifier.checkParams( params, CombineMode.OR ).getText() );
  }

  private void assertRefused( final IPentahoDscParam[] params, final CombineMode mode ) {
    assertThrows( DscException.class, () -> LicenseVerifier.checkParams( params, mode ) );
  }

  @Test
  public void modesCombineTheParams() {
    // A null param array and a null mode are both refused.
    assertRefused( null, CombineMode.AND );
    assertRefused( new IPentahoDscParam[] { covered }, null );
    // AND needs every param to be covered; OR needs just one, and its position in the array does
    // not matter.
    assertRefused( new IPentahoDscParam[] { covered, missing }, CombineMode.AND );
    assertRefused( new IPentahoDscParam[] { missing }, CombineMode.OR );
    assertEquals( "pdi-ee",
        LicenseVerifier.checkParams( new IPentahoDscParam[] { missing, covered }, CombineMode.OR ).getText() );
  }
}
