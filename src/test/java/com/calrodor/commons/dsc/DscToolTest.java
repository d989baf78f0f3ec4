package com.calrodor.commons.dsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.calrodor.commons.dsc.license.AlternateLicense;
import com.calrodor.commons.dsc.license.DefaultLicense;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class DscToolTest extends LicenceTestBase {

  @Before
  public void quiet() {
    // Static flag. Without it the tool would wait for answers on System.in. This runs before each
    // test, so the one test that clears it cannot affect the others.
    DscTool.nonInteractive = true;
  }

  private File install() throws Exception {
    File file = sign( content(), "a" );
    // The installed-licences file is fresh for each test, so installing works the same way every
    // time.
    assertEquals( DscTool.EXIT_SUCCESS, DscTool.installFiles( Arrays.asList( file.getPath() ) ) );
    return file;
  }

  @Test
  public void installPutsTheLicenceInTheStore() throws Exception {
    ByteArrayOutputStream out = captureOut();
    install();
    // The store key is the product code and the version pattern joined by "-".
    assertNotNull( DscStore.INSTANCE.getEntry( "pdi-ee-5.x.x.x" ) );
    assertTrue( out.toString().contains( "The licence files were installed." ) );
  }

  @Test
  public void displayListsTheInstalledLicence() throws Exception {
    install();
    ByteArrayOutputStream out = captureOut();
    DscTool.listEntries();
    String shown = out.toString();
    assertTrue( shown, shown.contains( "Licence 1" ) );
    assertTrue( shown, shown.contains( "Product code:    pdi-ee" ) );
    assertTrue( shown, shown.contains( "Versions:        5.x.x.x" ) );
    assertTrue( shown, shown.contains( "Valid from:" ) && shown.contains( "Valid until:" ) );
    assertFalse( shown, shown.contains( "out of bounds" ) );
    assertEquals( 1, DscCertificates.listAll().size() );
  }

  @Test
  public void uninstallRemovesTheLicence() throws Exception {
    install();
    captureOut();
    // The name given on the command line has the form code:pattern and maps to the store key
    // code-pattern.
    assertEquals( DscTool.EXIT_SUCCESS, DscTool.uninstallEntries( Arrays.asList( "pdi-ee:5.x.x.x" ) ) );
    assertNull( DscStore.INSTANCE.getEntry( "pdi-ee-5.x.x.x" ) );
    assertTrue( DscCertificates.listAll().isEmpty() );
  }

  @Test
  public void uninstallByPatternLeavesALicenceWithoutOne() throws Exception {
    PentahoDscContent content = content();
    // With no pattern the licence goes under a different key, so the name with a pattern matches
    // nothing.
    content.setVersionPattern( null );
    assertEquals( DscTool.EXIT_SUCCESS, DscTool.installFiles( Arrays.asList( sign( content, "a" ).getPath() ) ) );
    ByteArrayOutputStream out = captureOut();
    assertEquals( DscTool.EXIT_SUCCESS, DscTool.uninstallEntries( Arrays.asList( "pdi-ee:5.x.x.x" ) ) );
    // A name that is not installed is reported, but the exit code is still success.
    assertTrue( out.toString().contains( "The licence pdi-ee:5.x.x.x is not installed." ) );
    assertEquals( 1, DscCertificates.listAll().size() );
  }

  @Test
  public void promptsTakeOneAnswerALineAndTheEndOfInputAsNo() throws Exception {
    DscTool.nonInteractive = false;
    InputStream in = System.in;
    captureOut();
    try {
      PentahoDscContent other = content();
      other.setVersionPattern( "6.x.x.x" );
      // One "y" per line answers the prompt for each of the two files.
      System.setIn( new ByteArrayInputStream( "y\ny\n".getBytes() ) );
      assertEquals( DscTool.EXIT_SUCCESS, DscTool.installFiles( Arrays.asList( sign( content(), "a" ).getPath(),
          sign( other, "a" ).getPath() ) ) );
      assertEquals( 2, DscCertificates.listAll().size() );

      // Empty input: end of input counts as no, so nothing is removed.
      System.setIn( new ByteArrayInputStream( new byte[0] ) );
      assertEquals( DscTool.EXIT_SUCCESS, DscTool.uninstallEntries( Arrays.asList( "pdi-ee" ) ) );
      // The input has only one line, so any later prompt meets end of input and is taken as no.
      // Both licences remain.
      System.setIn( new ByteArrayInputStream( "1\n".getBytes() ) );
      assertEquals( DscTool.EXIT_SUCCESS, DscTool.uninstallEntries( new ArrayList<String>() ) );
      assertEquals( 2, DscCertificates.listAll().size() );
    } finally {
      System.setIn( in );
    }
  }

  @Test
  public void examineShowsTheFileAndInstallsNothing() throws Exception {
    File file = sign( content(), "a" );
    ByteArrayOutputStream out = captureOut();
    assertEquals( DscTool.EXIT_SUCCESS, DscTool.showFiles( Arrays.asList( file.getPath() ) ) );
    assertTrue( out.toString().contains( "pdi-ee" ) );
    // showFiles only reads the file; the store must stay empty.
    assertTrue( DscStore.INSTANCE.getAllEntries().isEmpty() );
  }

  @Test
  public void refusesFilesTheShippedKeystoreDoesNotTrust() throws Exception {
    File file = sign( content(), "a" );
    // Restores the shipped keys, which do not trust files signed with the test keys.
    PentahoDscManager.setCaches( new AlternateLicense(), new DefaultLicense() );
    assertThrows( Exception.class, () -> PentahoDscManager.load( file ) );
    ByteArrayOutputStream out = captureOut();
    assertEquals( DscTool.EXIT_FAILURE, DscTool.installFiles( Arrays.asList( file.getPath() ) ) );
    assertEquals( DscTool.EXIT_FAILURE, DscTool.showFiles( Arrays.asList( file.getPath() ) ) );
    assertTrue( out.toString().contains( "The licence file " + file.getPath() + " could not be read or installed" ) );
    assertTrue( DscStore.INSTANCE.getAllEntries().isEmpty() );
  }

  @Test
  public void reportsBadArguments() throws Exception {
    ByteArrayOutputStream out = captureOut();
    assertEquals( DscTool.EXIT_FAILURE, DscTool.installFiles( Arrays.asList( "no-such.lic" ) ) );
    assertTrue( out.toString().contains( "The licence file no-such.lic was not found." ) );

    assertEquals( DscTool.EXIT_SUCCESS, DscTool.uninstallEntries( Arrays.asList( "pdi-ee" ) ) );
    assertTrue( out.toString().contains( "The licence pdi-ee is not installed." ) );

    assertEquals( DscTool.EXIT_FAILURE, DscTool.uninstallEntries( Arrays.asList( "pdi-ee:5:x" ) ) );
    assertTrue( out.toString().contains( "Malformed licence name" ) );
    // The output must not contain an exclamation mark.
    assertFalse( out.toString().contains( "!" ) );
  }
}
