package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.license.AlternateLicense;
import com.calrodor.commons.dsc.license.DefaultLicense;
import com.calrodor.commons.dsc.params.KParam;
import de.schlichtherle.license.KeyStoreParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Gives each test its own installed-licences file, and signs licences with two DSA keys of the tests' own ("a" and
 * "b"), made by the JDK's keytool. The code trusts them only through PentahoDscManager.setCaches.
 */
public abstract class LicenceTestBase {
  /**
   * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
   */
  static final long DAY = 24L * 60 * 60 * 1000;
  private static final String PASSWORD = "test4Pass";
  private static File keystore;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private PrintStream stdout = System.out;

  @Before
  public void useOwnStoreAndKeys() throws Exception {
    // The property is set before reset so that the store opens this test's own file.
    System.setProperty( DscStore.overrideProperty, tmp.newFile( "licenses.xml" ).getPath() );
    DscStore.INSTANCE.reset();
    PentahoDscManager.setCaches( key( "a" ), key( "b" ) );
  }

  @After
  public void restore() {
    System.setOut( stdout );
    // Puts the shipped keys back so that later tests, including those not based on this class, see
    // the normal trust.
    PentahoDscManager.setCaches( new AlternateLicense(), new DefaultLicense() );
  }

  /**
   * The keystore is generated only once per JVM. The method is synchronized so that two callers
   * cannot both run keytool into the same store.
   */
  static synchronized KeyStoreParam key( final String alias ) throws Exception {
    if ( keystore == null ) {
      // Deleting the temp file and making a directory with its name gives a directory name that no
      // one else uses.
      File dir = File.createTempFile( "keys", "" );
      dir.delete();
      dir.mkdir();
      File store = new File( dir, "test.p12" );
      for ( String name : new String[] { "a", "b" } ) {
        Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/keytool", "-genkeypair", "-alias",
            name, "-keyalg", "DSA", "-keysize", "1024", "-dname", "CN=Test " + name, "-keystore", store.getPath(),
            "-storepass", PASSWORD, "-keypass", PASSWORD ).redirectErrorStream( true ).start();
        // Drains keytool's output, with stderr merged into it, so the process cannot block on a
        // full pipe before waitFor returns.
        p.getInputStream().readAllBytes();
        if ( p.waitFor() != 0 ) {
          throw new IllegalStateException( "keytool failed" );
        }
      }
      keystore = store;
    }
    return new KeyStoreParam() {
      public String getAlias() {
        return alias;
      }

      public String getKeyPwd() {
        return PASSWORD;
      }

      public String getStorePwd() {
        return PASSWORD;
      }

      public InputStream getStream() throws IOException {
        // Opens a new stream on each call. The caller has to close it.
        return new FileInputStream( keystore );
      }
    };
  }

  /** A pdi-ee licence for versions 5.x, valid from today for 30 days. */
  static PentahoDscContent content() {
    PentahoDscContent content = new PentahoDscContent();
    content.setSubject( KParam.SUBJECT );
    content.setText( KParam.CODE );
    content.setHolder( new X500Principal( "CN=Test Holder" ) );
    content.setIssuer( new X500Principal( PentahoDscContent.ALT_ISSUER ) );
    content.setNotBefore( new Date() );
    content.setNotAfter( new Date( System.currentTimeMillis() + 30 * DAY ) );
    content.setVersionPattern( "5.x.x.x" );
    return content;
  }

  /** Writes the content, signed with the named test key, to a new licence file. */
  File sign( final PentahoDscContent content, final String alias ) throws Exception {
    // nanoTime keeps several files made in one test from having the same name.
    File file = new File( tmp.getRoot(), "licence-" + System.nanoTime() + ".lic" );
    PentahoDscManager.save( content, key( alias ), file );
    return file;
  }

  /** Sends System.out to the returned buffer until the test ends. */
  ByteArrayOutputStream captureOut() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush, so the captured text is in the buffer as soon as it is printed.
    System.setOut( new PrintStream( out, true ) );
    return out;
  }
}
