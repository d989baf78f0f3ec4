package com.calrodor.commons.dsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Date;

import org.junit.Test;

public class DscCertificatesTest extends LicenceTestBase {

  /**
   * Points the store at a fresh empty file each time, so get(0) below sees only this licence.
   * notBefore lies 10 days back, so only the version and endInDays decide the result.
   */
  private boolean outOfBounds( final String pattern, final String version, final long endInDays ) throws Exception {
    DscStore.INSTANCE.reset();
    System.setProperty( DscStore.overrideProperty, tmp.newFile().getPath() );
    PentahoDscContent content = content();
    content.setVersionPattern( pattern );
    content.setNotBefore( new Date( System.currentTimeMillis() - 10 * DAY ) );
    content.setNotAfter( new Date( System.currentTimeMillis() + endInDays * DAY ) );
    PentahoDscManager.save( content, key( "a" ) );
    return DscCertificates.listForVersion( version ).get( 0 ).isExpired();
  }

  @Test
  public void entriesForAVersionAreFlaggedOutOfBounds() throws Exception {
    // 5.4 lies inside 5.x, 6.0 lies outside it, 5.3 lies outside 5.4.x.x, and a licence that ended
    // 2 days ago is expired.
    assertFalse( outOfBounds( "5.x.x.x", "5.4", 10 ) );
    assertTrue( outOfBounds( "5.x.x.x", "6.0", 10 ) );
    assertTrue( outOfBounds( "5.4.x.x", "5.3", 10 ) );
    assertTrue( outOfBounds( "5.x.x.x", "5.4", -2 ) );
  }

  @Test
  public void streamGivenInPiecesIsReadToItsEnd() throws Exception {
    // Hands out at most 64 bytes per read, so installStream must keep reading until end of stream
    // rather than trust a single read.
    FilterInputStream pieces = new FilterInputStream( new FileInputStream( sign( content(), "a" ) ) ) {
      @Override
      public int read( final byte[] b, final int off, final int len ) throws IOException {
        return super.read( b, off, Math.min( len, 64 ) );
      }
    };
    DscCertificates.installStream( pieces );
    assertEquals( 1, DscCertificates.listAll().size() );
  }
}
