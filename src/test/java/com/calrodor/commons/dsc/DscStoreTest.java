package com.calrodor.commons.dsc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class DscStoreTest extends LicenceTestBase {

  private File storeFile() {
    return new File( System.getProperty( DscStore.overrideProperty ) );
  }

  @Test
  public void entriesPersistInTheXmlFile() throws Exception {
    // reset drops the in-memory copy, so getEntry has to read the value back from the file.
    DscStore.INSTANCE.setEntry( "pdi-ee-5.x.x.x", new byte[] { 1, 2, 3 } );
    DscStore.INSTANCE.reset();
    assertArrayEquals( new byte[] { 1, 2, 3 }, DscStore.INSTANCE.getEntry( "pdi-ee-5.x.x.x" ) );

    Properties written = new Properties();
    written.loadFromXML( new FileInputStream( storeFile() ) );
    // Values are Base64 in an XML properties file. Bytes 1,2,3 are 24 bits, which split into the
    // 6-bit groups 0,16,8,3, giving "AQID".
    assertEquals( "AQID", written.getProperty( "pdi-ee-5.x.x.x" ) );
  }

  @Test
  public void saveKeepsAnotherWritersEntries() throws Exception {
    DscStore.INSTANCE.setEntry( "mine", new byte[] { 1 } );
    Properties other = new Properties();
    other.setProperty( "mine", Base64.encodeBase64String( new byte[] { 1 } ) );
    other.setProperty( "theirs", Base64.encodeBase64String( new byte[] { 2 } ) );
    FileOutputStream out = new FileOutputStream( storeFile() );
    // Another writer replaces the file. The timestamp is pushed 5 seconds ahead so the store sees
    // the file as newer than its own copy.
    other.storeToXML( out, "" );
    out.close();
    storeFile().setLastModified( System.currentTimeMillis() + 5000 );

    DscStore.INSTANCE.setEntry( "new", new byte[] { 3 } );
    DscStore.INSTANCE.reset();
    // The save of "new" must merge with the other writer's file rather than overwrite it, so
    // "theirs" survives.
    assertEquals( Arrays.asList( "mine", "new", "theirs" ),
        Arrays.asList( DscStore.INSTANCE.getAllEntries().keySet().stream().sorted().toArray() ) );
  }

  @Test
  public void fileIsFoundByPropertyThenUserHomeThenCurrentFolder() throws Exception {
    String home = System.getProperty( "user.home" );
    String dir = System.getProperty( "user.dir" );
    try {
      // The base class has set the override property, so the first read creates that file.
      DscStore.INSTANCE.getAllEntries();
      assertTrue( storeFile().length() > 0 );

      System.clearProperty( DscStore.overrideProperty );
      System.setProperty( "user.home", tmp.newFolder( "home" ).getPath() );
      System.setProperty( "user.dir", tmp.newFolder( "cwd" ).getPath() );
      DscStore.INSTANCE.reset();
      DscStore.INSTANCE.getAllEntries();
      assertTrue( new File( tmp.getRoot(), "home/.pentaho/.installedLicenses.xml" ).exists() );

      // a home that cannot hold the folder
      System.setProperty( "user.home", tmp.newFile( "not-a-folder" ).getPath() );
      DscStore.INSTANCE.reset();
      DscStore.INSTANCE.getAllEntries();
      assertTrue( new File( tmp.getRoot(), "cwd/.installedLicenses.xml" ).exists() );
    } finally {
      // Other tests in the same JVM read these properties, so they are restored even when an
      // assertion fails.
      System.setProperty( "user.home", home );
      System.setProperty( "user.dir", dir );
    }
  }
}
