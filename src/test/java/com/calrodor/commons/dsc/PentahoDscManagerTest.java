package com.calrodor.commons.dsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.calrodor.commons.dsc.params.DParam;
import com.calrodor.commons.dsc.params.KParam;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

public class PentahoDscManagerTest extends LicenceTestBase {

  @Test
  public void savedLicenceLoadsBackAndServesItsProduct() throws Exception {
    PentahoDscContent content = content();
    content.setVersionPattern( "5.4.x.x" );
    PentahoDscContent loaded = PentahoDscManager.load( sign( content, "a" ) );
    assertEquals( "pdi-ee", loaded.getText() );
    assertEquals( new X500Principal( "CN=Test Holder" ), loaded.getHolder() );
    assertEquals( "5.4.x.x", loaded.getVersionPattern() );

    PentahoDscManager.save( content(), key( "a" ) );
    // save without a file puts the licence in the store under code-pattern.
    assertNotNull( DscStore.INSTANCE.getEntry( "pdi-ee-5.x.x.x" ) );
    // 5.4.0.1 finds the licence stored under the shorter pattern 5.4.x.x
    assertEquals( "5.4.x.x", PentahoDscManager.get( new KParam( "5.4.0.1" ) ).getVersionPattern() );
  }

  @Test
  public void primaryKeyFirstThenFallback() throws Exception {
    // Signed with the fallback key "b" rather than the primary "a".
    File file = sign( content(), "b" );
    // load verifies with the primary key only
    assertThrows( Exception.class, () -> PentahoDscManager.load( file ) );
    // A licence read from the store may be verified with the fallback key.
    DscStore.INSTANCE.setEntry( "pdi-ee", Files.readAllBytes( file.toPath() ) );
    assertEquals( "pdi-ee", PentahoDscManager.get( new KParam( "5.0" ) ).getText() );
    assertEquals( 1, PentahoDscManager.getAll().size() );
  }

  private void assertRefused( final PentahoDscContent content, final String version, final String message )
    throws Exception {
    // Stored under the bare product code, so the lookup does not depend on the pattern.
    DscStore.INSTANCE.setEntry( "pdi-ee", Files.readAllBytes( sign( content, "a" ).toPath() ) );
    assertEquals( message, assertThrows( Exception.class, () -> PentahoDscManager.get( new KParam( version ) ) )
        .getMessage() );
  }

  @Test
  public void verifyRefusesWhatTheLicenceDoesNotCover() throws Exception {
    PentahoDscContent content = content();
    content.setSubject( DParam.SUBJECT );
    content.setText( DParam.CODE );
    // A licence for another product does not cover KParam.
    assertRefused( content, "5.0", "exc.invalidCode" );

    content = content();
    content.setNotBefore( new Date( System.currentTimeMillis() - 30 * DAY ) );
    content.setNotAfter( new Date( System.currentTimeMillis() - 2 * DAY ) );
    assertRefused( content, "5.0", "exc.licenseHasExpired" );

    content = content();
    content.setNotBefore( new Date( System.currentTimeMillis() + 2 * DAY ) );
    assertRefused( content, "5.0", "exc.licenseIsNotYetValid" );

    content = content();
    // An end date 4000 days away is also refused, with the same message as a start date in the
    // future.
    content.setNotAfter( new Date( System.currentTimeMillis() + 4000 * DAY ) );
    assertRefused( content, "5.0", "exc.licenseIsNotYetValid" );

    content = content();
    content.setIssuer( new X500Principal( "CN=Someone Else" ) );
    assertRefused( content, "5.0", "PentahoLicenseManager.ERROR_0001_INCORRECT_LICENSE_ISSUER" );

    // 6.0 lies outside 5.x.x.x.
    assertRefused( content(), "6.0", "PentahoLicenseManager.ERROR_0001_INCORRECT_VERSION" );
  }

  @Test
  public void versionsMatchPatterns() {
    // "5.4" matches once it is padded to four parts. A version with a suffix matches only the
    // identical pattern.
    assertTrue( PentahoDscManager.matchesVersion( "5.x.x.x", "5.4" ) );
    assertTrue( PentahoDscManager.matchesVersion( "5.4.x.x", "5.4.2.1" ) );
    assertFalse( PentahoDscManager.matchesVersion( "5.4.x.x", "5.3.0.0" ) );
    assertTrue( PentahoDscManager.matchesVersion( "5.4-SNAPSHOT", "5.4-SNAPSHOT" ) );
    assertFalse( PentahoDscManager.matchesVersion( "5.x.x.x", "5.4-SNAPSHOT" ) );

    assertEquals( "5.4.0.0", DscSettings.normalizeVersion( "5.4" ) );
    assertEquals( "5.4.1.2", DscSettings.normalizeVersion( "5.4.1.2" ) );
    assertEquals( "5.4.1.2.GA", DscSettings.normalizeVersion( "5.4.1.2-GA" ) );
  }

  private void assertInvalid( final PentahoDscContent content ) throws Exception {
    assertThrows( IllegalArgumentException.class, () -> sign( content, "a" ) );
  }

  @Test
  public void saveRefusesIncompleteContentAndFillsDefaults() throws Exception {
    assertInvalid( new PentahoDscContent() );
    PentahoDscContent content = new PentahoDscContent();
    content.setSubject( KParam.SUBJECT );
    assertInvalid( content );
    content = content();
    content.setIssuer( null );
    assertInvalid( content );
    content = content();
    content.setHolder( null );
    assertInvalid( content );
    content = content();
    content.setVersionPattern( null );
    content.setNotBefore( null );
    content.setNotAfter( null );
    // Clearing the pattern and both dates together is still refused, and each date on its own is
    // required too.
    assertInvalid( content );
    content = content();
    content.setNotBefore( null );
    assertInvalid( content );
    content = content();
    content.setNotAfter( null );
    assertInvalid( content );

    content = content();
    content.setConsumerType( null );
    // Missing consumer fields are filled when saving: the type becomes "System" and an amount of 0
    // becomes 1.
    content.setConsumerAmount( 0 );
    content.setIssued( null );
    content = PentahoDscManager.load( sign( content, "a" ) );
    assertEquals( "System", content.getConsumerType() );
    assertEquals( 1, content.getConsumerAmount() );
    assertNotNull( content.getIssued() );
  }
}
