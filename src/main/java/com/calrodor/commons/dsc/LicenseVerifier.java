package com.calrodor.commons.dsc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.calrodor.commons.dsc.messages.Messages;
import de.schlichtherle.util.ObfuscatedString;

/**
 * Utility class to verify that a set of params has valid licensing behind it.
 * <p/>
 * It can be used by any code that needs to check if a license has been correctly applied.
 *
 */
public class LicenseVerifier {

  /**
   * The Constant log.
   */
  private static final Log log = LogFactory.getLog( LicenseVerifier.class );

  /**
   * Replaced through setSource; until then license data is opened from the classpath.
   */
  private static LicenseSource source = new ClasspathLicenseSource();

  /**
   * The leading slash makes classpath lookups start at the root rather than this package; the
   * temp-file source appends it to the temp directory.
   */
  public static final String MOCK_LICENSE_PATH = "/pentaho-mock-licenses.properties";

  /**
   * Check params.
   *
   * @param params the params
   * @param mode   and (all) or mode (one)
   * @return the pentaho dsc content
   * @throws DscException if the params or the mode are missing, or a param cannot be checked
   */
  public static PentahoDscContent checkParams( IPentahoDscParam[] params, CombineMode mode ) throws DscException {

    // A null params array or mode is reported as a DscException carrying the validation message;
    // the cause is logged only when both debug switches are on.
    try {
      Validate.notNull( params );
      Validate.notNull( mode );
    } catch ( Exception ex ) {
      if ( DscSettings.isDebug() ) {
        if ( log.isDebugEnabled() ) {
          log.debug( new ObfuscatedString( new long[] { -5186138991067801575L, 6288627648022057808L, 3417990197688218820L,
            -655087722312968349L, -6654399288683204243L, 4932544525761459759L, 7375284235190817792L,
            -5155373476970773636L } ).toString(), ex );
        }
      }
      throw new DscException( ex.getMessage() );
    }

    PentahoDscContent toReturn = null;

    // AND needs every param resolved, OR needs just one.
    switch ( mode ) {
      case AND:
        toReturn = checkAll( params );
        break;
      case OR:
        toReturn = checkAny( params );
        break;
      default:
        toReturn = null;
        break;
    }

    return toReturn;
  }

  /**
   * Stops at the first param that resolves to null and returns null; otherwise returns the last
   * param's content. An empty array returns null, and a DscException from any param propagates at
   * once.
   */
  protected static PentahoDscContent checkAll( IPentahoDscParam[] params ) throws DscException {
    PentahoDscContent toReturn = null;

    for ( IPentahoDscParam param : params ) {
      toReturn = checkParam( param );
      if ( toReturn == null ) {
        break;
      }
    }

    return toReturn;
  }

  /**
   * Exceptions are held back so later params still get a chance. If none resolves and at least one
   * threw, the last exception is rethrown; if all returned null, or the array is empty, the result
   * is null.
   */
  protected static PentahoDscContent checkAny( IPentahoDscParam[] params ) throws DscException {
    PentahoDscContent toReturn = null;

    // try to check each param
    List<IPentahoDscParam> paramSet = Arrays.asList( params );

    DscException ex = null;

    for ( IPentahoDscParam param : paramSet ) {
      try {
        toReturn = checkParam( param );
        if ( toReturn != null ) {
          // the first resolved param wins, even after earlier failures
          return toReturn;
        }
      } catch ( DscException dscEx ) {
        ex = dscEx;
      }
    }

    if ( ex != null ) {
      if ( log.isDebugEnabled() ) {
        log.debug( new ObfuscatedString( new long[] { 5325443005577498288L, 7511783888421939478L, -28201694785672703L,
          -6289784411906171692L, -8821455040258867976L, 5261870372534219359L } ).toString(), ex );
      }
      throw ex;
    }

    return toReturn;
  }

  /**
   * <p>checkParam.</p>
   *
   * @param param a {@link IPentahoDscParam} object.
   * @return a {@link PentahoDscContent} object.
   * @throws DscException if any.
   */
  public static PentahoDscContent checkParam( IPentahoDscParam param ) throws DscException {
    // When the first lookup fails, one retry is made with a reset; only the retry's exception
    // becomes the cause of the thrown DscException, the first is merely logged in debug.
    PentahoDscContent result;
    try {
      Validate.notNull( param );
      result = PentahoDscManager.get( param );
    } catch ( Exception ex ) {

      if ( DscSettings.isDebug() ) {
        if ( log.isDebugEnabled() ) {
          log.debug( new ObfuscatedString( new long[] { -5186138991067801575L, 6288627648022057808L, 3417990197688218820L,
            -655087722312968349L, -6654399288683204243L, 4932544525761459759L, 7375284235190817792L,
            -5155373476970773636L } ).toString(), ex );
        }
      }

      try {
        result = PentahoDscManager.getOrReset( param, true );
      } catch ( Exception ex2 ) {

        if ( DscSettings.isDebug() ) {
          if ( log.isDebugEnabled() ) {
            log.debug( new ObfuscatedString( new long[] {
              5325443005577498288L, 7511783888421939478L, -28201694785672703L, -6289784411906171692L,
              -8821455040258867976L, 5261870372534219359L } ).toString(), ex2 );
          }
        }

        throw new DscException( Messages.getMessage( new ObfuscatedString( new long[] {
          503899988005643296L, -323508873902983516L, 5141895204314536935L, 3895663355553897060L, -622338806418986794L,
          3608005231541544621L } ).toString() ), ex2 );

      }
    }
    return result;
  }

  /**
   * Static and shared by every caller, so it affects all later opens.
   */
  public static void setSource( LicenseSource licenseSource ) {
    source = licenseSource;
  }

  public static interface LicenseSource {
    public abstract InputStream open() throws IOException;
  }

  /**
   * open returns null, not an exception, when no such file exists under the temp directory.
   */
  public static class TempFileLicenseSource implements LicenseSource {
    @Override public InputStream open() throws IOException {
      String tmpDir = System.getProperty( "java.io.tmpdir" );
      String filePath = tmpDir + MOCK_LICENSE_PATH;
      File file = new File( filePath );
      if ( file.exists() ) {
        return FileUtils.openInputStream( file );
      }

      return null;
    }
  }

  /**
   * Returns null when the resource is absent, so callers must check for null.
   */
  public static class ClasspathLicenseSource implements LicenseSource {
    @Override public InputStream open() throws IOException {
      return getClass().getResourceAsStream( MOCK_LICENSE_PATH );
    }
  }

  /**
   * The Enum CombineMode.
   */
  public enum CombineMode {
    /**
     * The OR operator.
     */
    OR,

    /**
     * The AND operator.
     */
    AND;
  }

}
