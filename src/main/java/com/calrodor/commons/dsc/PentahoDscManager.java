package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.license.AlternateLicense;
import com.calrodor.commons.dsc.license.DefaultLicense;
import com.calrodor.commons.dsc.tlsup.core.InvalidDscException;
import com.calrodor.commons.dsc.tlsup.core.MissingDscException;
import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseNotary;
import de.schlichtherle.license.Policy;
import de.schlichtherle.license.PrivacyGuard;
import de.schlichtherle.util.ObfuscatedString;
import de.schlichtherle.xml.GenericCertificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PentahoDscManager {
  /**
   * Logger
   */
  private static final Log LOG = LogFactory.getLog( PentahoDscManager.class );

  private static final String defaultConsumerType = new ObfuscatedString( new long[] { -1441033263392531498L,
      6113162389128247115L } ).toString();

  private static final String codeMismatchMessage = new ObfuscatedString( new long[] { -7226121541778326610L,
      9039801566398257506L, -2684052959706547277L } ).toString();

  private static final String holderMissingMessage = new ObfuscatedString( new long[] { 7150026245468079143L,
      6314884536402738366L, -1360923923476698800L } ).toString();

  private static final String issuerMissingMessage = new ObfuscatedString( new long[] { -3034693013076752554L,
      -1011266899694033610L, 6775785917404597234L } ).toString();

  private static final String issuedMissingMessage = new ObfuscatedString( new long[] { -6084371209004858580L,
      3028840747031697166L, -3524637886726219307L } ).toString();

  private static final String validityErrorMessage = new ObfuscatedString( new long[] { 5434633639502011825L,
      -3406117476263181371L, 6903673940810780388L, -6816911225052310716L } ).toString();

  private static final String expiredMessage = new ObfuscatedString( new long[] { 1000558500458715757L,
      -6998261911041258483L, -5490039629745846648L, 3561172928787106880L } ).toString();

  private static final String consumerTypeMissingMessage = new ObfuscatedString( new long[] { -3274088377466921882L,
      -1704115158449736962L, -1134622897105293263L, 2875630655915253859L } ).toString();

  private static final String consumerAmountInvalidMessage = new ObfuscatedString( new long[] { -5670394608177286583L,
      -3674104453170648872L, 4159301984262248157L, 7442355638167795990L, 4780252201915657674L } ).toString();

  private static final String sameSourceMessage = new ObfuscatedString( new long[] { 5508595700258006979L,
      4658549383733098011L, 4696761698113697678L, 7544341226212718087L, 8821059208312938461L, 302546095417378367L,
      4227466611521490562L, -1772332321125311578L } ).toString();

  private static final String wildcardToken = new ObfuscatedString( new long[] { 6093637893668342285L,
      -8727695341390868724L } ).toString();

  private static final String paddingToken = new ObfuscatedString( new long[] { 4359039566003876937L,
      2010440189764860198L } ).toString();

  private static final String versionSeparator = new ObfuscatedString( new long[] { -5378060392302395567L,
      -5781213583817182193L } ).toString();

  private static final String versionSplitRegex = new ObfuscatedString( new long[] { -975923109696533766L,
      -6642378675307140671L } ).toString();

  private static final String exactVersionSuffix = new ObfuscatedString( new long[] { 950682779518855664L,
      -9101571587027310912L, 4862896521092421010L } ).toString();

  private static final long maxLifetimeMillis = 300000000000L;

  private static final int maxVersionParts = 4;

  /**
   * Separates the code from the version in a store key
   */
  static final String keySeparator = new ObfuscatedString( new long[] { 283140793818292235L, -732110171000081660L } )
      .toString();

  private static LicenseNotary fallbackCache = new LicenseNotary( new DefaultLicense() );

  private static LicenseNotary primaryCache = new LicenseNotary( new AlternateLicense() );

  private static PrivacyGuard documentCodec = new PrivacyGuard( new DscLabel() );

  /**
   * Saves the provided content to the provided file.
   * 
   * @throws Exception
   */
  public static final void save( final PentahoDscContent content, final KeyStoreParam forger, final File file ) throws Exception {
    LicenseNotary cache = new LicenseNotary( forger );
    writeToFile( content, cache, file );
  }

  /**
   * Saves the provided content to the DscStore.
   * 
   * @throws Exception
   */
  public static void save( final PentahoDscContent content, final KeyStoreParam forger ) throws Exception {
    LicenseNotary cache = new LicenseNotary( forger );
    store( content.getText(), content.getVersionPattern(), serialize( content, cache ) );
  }

  /**
   * Writes the content to the given file using the specified cache.
   * 
   * @param content
   * @param cache
   * @param file
   * @throws Exception
   */
  private static void writeToFile( final PentahoDscContent content, final LicenseNotary cache, final File file ) throws Exception {
    byte[] serialized = serialize( content, cache );
    writeBytes( serialized, file );
  }

  /**
   * Performs the actual writing of the content. This method is synch'd on the cache and the documentCodec.
   * 
   * @param content
   * @param cache
   * @return
   * @throws Exception
   */
  private static byte[] serialize( final PentahoDscContent content, final LicenseNotary cache ) throws Exception {
    normalizeAndValidate( content );
    GenericCertificate doc;
    synchronized ( cache ) {
      doc = cache.sign( content );
    }
    byte[] serialized;
    synchronized ( documentCodec ) {
      serialized = documentCodec.cert2key( doc );
    }
    return serialized;
  }

  /**
   * Reads a license from the specified DSC file, verifies it with primaryCache and stores it in the DscStore. Throws if
   * the license file is missing, can't be parsed or isn't signed with primaryCache 's key.
   * 
   * @param file
   * @return
   * @throws Exception
   */
  public static final PentahoDscContent load( final File file ) throws Exception {
    return loadFromFile( file, primaryCache );
  }

  /**
   * Performs the file load. This version isolates 'cache' to allow switching between the primary and fallback
   * 
   * @param file
   * @param cache
   * @return
   * @throws Exception
   */
  private static PentahoDscContent loadFromFile( final File file, final LicenseNotary cache ) throws Exception {
    byte[] dscFileContent = readBytes( file );
    return parse( dscFileContent, cache );
  }

  /**
   * Parses a PentahoDscContent from the given bytes using the specified cache and stores the bytes in the DscStore
   * 
   * @param data
   * @param cache
   * @return
   * @throws Exception
   */
  private static PentahoDscContent parse( final byte[] data, final LicenseNotary cache ) throws Exception {
    GenericCertificate doc = null;
    synchronized ( documentCodec ) {
      doc = documentCodec.key2cert( data );
    }

    synchronized ( cache ) {
      cache.verify( doc );
    }
    PentahoDscContent content = (PentahoDscContent) doc.getContent();
    fillCode( content );
    store( content.getText(), content.getVersionPattern(), data );

    return content;
  }

  /**
   * Obtains the PentahoDscContent for the provided App code. This method will consult the primary cache first and then
   * the fall back cache if the first throws an exception.
   * 
   * @param param
   *          identifier bean for the App code whose values are being queried
   * @return
   * @throws Exception:
   *           Thrown in circumstances where the signature doesn't match with the targeted key or the version number
   *           doesn't match the content in DSC, regardless of signature success.
   */
  public static final PentahoDscContent get( final IPentahoDscParam param ) throws Exception {
    try {
      // try the primary - if this succeeds it returns immediately
      return fetch( param, primaryCache );
    } catch ( Exception primaryEx ) {
      if ( DscSettings.isDebug() && LOG.isDebugEnabled() ) {
        LOG.debug( new ObfuscatedString( new long[] { 7516616096689606963L, -2530778092553752447L, -5363683868670017588L,
            1210053996438458368L, -1816013624885959415L, 7300308200757588852L, 2403353488008389476L,
            7951127343880465773L, -3391241484492914123L } ).toString(), primaryEx );
      }
      // we're still here, this just means we couldn't use the primary
      try {
        // try the fallback - if this returns we are good
        return fetch( param, fallbackCache );
      } catch ( Exception fallbackEx ) {
        // we're still here. Report the error
        if ( DscSettings.isDebug() && LOG.isDebugEnabled() ) {
          LOG.debug( new ObfuscatedString( new long[] { 5435398133256275334L, 6935123888171409211L, -6350468660978778756L,
              -2731382982748146073L, -8947413658731786368L, -4500100788195614681L } ).toString(), fallbackEx );
        }
        throw primaryEx;
      }
    }
  }

  /**
   * Obtains the PentahoDscContent for the provided App code, reloading the DscStore first if reset is true.
   * 
   * @param param
   *          identifier bean for the App code whose values are being queried
   * @return
   * @throws Exception:
   *           Thrown in circumstances where the signature doesn't match with the targeted key or the version number
   *           doesn't match the content in DSC, regardless of signature success.
   */
  public static final PentahoDscContent getOrReset( final IPentahoDscParam param, boolean reset ) throws Exception {
    if ( reset ) {
      DscStore.INSTANCE.load();
    }

    return get( param );
  }

  /**
   * Finds the stored bytes for the param, verifies them with the given cache and checks the content against the param.
   * 
   * @param param
   * @param cache
   * @return
   * @throws Exception
   */
  private static PentahoDscContent fetch( final IPentahoDscParam param, final LicenseNotary cache ) throws Exception {
    GenericCertificate doc = null;
    byte[] read = findCached( param );
    if ( read == null ) {
      throw new MissingDscException( param.getSubject() + new ObfuscatedString( new long[] { -1869524435445749032L, 4425782700646053733L } ).toString() + param.getVersion() );
    }
    synchronized ( documentCodec ) {
      doc = documentCodec.key2cert( read );
    }
    synchronized ( cache ) {
      cache.verify( doc );
    }
    PentahoDscContent content = (PentahoDscContent) doc.getContent();

    verify( param, content );

    return content;
  }

  public static final void invalidate( final String subject, final String version ) throws Exception {
    Validate.notNull( subject );
    store( subject, version, null );
  }

  private static void normalizeAndValidate( final PentahoDscContent content ) {
    if ( content.getSubject() == null ) {
      throw new IllegalArgumentException();
    }

    if ( content.getText() == null ) {
      throw new IllegalArgumentException();
    }

    if ( content.getIssuer() == null ) {
      throw new IllegalArgumentException();
    }

    if ( content.getHolder() == null ) {
      throw new IllegalArgumentException();
    }

    if ( content.getConsumerType() == null ) {
      content.setConsumerType( defaultConsumerType );
    }

    if ( content.getConsumerAmount() <= 0 ) {
      content.setConsumerAmount( 1 );
    }

    if ( content.getIssued() == null ) {
      content.setIssued( new Date() );
    }

    if ( ( content.getVersionPattern() == null ) && ( content.getNotAfter() == null ) ) {
      throw new IllegalArgumentException();
    }

    if ( ( content.getNotBefore() != null ) && ( content.getNotAfter() == null ) ) {
      throw new IllegalArgumentException();
    }

    if ( ( content.getNotAfter() != null ) && ( content.getNotBefore() == null ) ) {
      throw new IllegalArgumentException();
    }
  }

  private static void fillCode( final PentahoDscContent content ) {

    if ( content.getText() == null ) {
      String code = DscParamRegistry.lookupValue( content.getSubject() );
      if ( code == null ) {
        throw new IllegalArgumentException();
      }
      content.setText( code );
    }
  }

  private static void verify( final IPentahoDscParam param, final PentahoDscContent content ) throws InvalidDscException {

    fillCode( content );

    if ( !param.getCode().equals( content.getText() ) ) {
      throw new InvalidDscException( codeMismatchMessage );
    }

    if ( content.getHolder() == null ) {
      throw new InvalidDscException( holderMissingMessage );
    }

    if ( content.getIssuer() == null ) {
      throw new InvalidDscException( issuerMissingMessage );
    }

    if ( content.getIssued() == null ) {
      throw new InvalidDscException( issuedMissingMessage );
    }

    Date now = new Date();

    Date notBefore = content.getNotBefore();
    if ( ( notBefore != null ) && ( now.before( notBefore ) ) ) {
      throw new InvalidDscException( validityErrorMessage );
    }

    Date notAfter = content.getNotAfter();
    if ( ( notAfter != null ) && ( now.after( notAfter ) ) ) {
      throw new InvalidDscException( expiredMessage );
    }

    if ( ( notAfter != null ) && ( ( notAfter.getTime() - now.getTime() ) > maxLifetimeMillis ) ) {
      throw new InvalidDscException( validityErrorMessage );
    }

    if ( content.getConsumerType() == null ) {
      throw new InvalidDscException( consumerTypeMissingMessage );
    }

    if ( content.getConsumerAmount() <= 0 ) {
      throw new InvalidDscException( consumerAmountInvalidMessage );
    }

    if ( ( new X500Principal( PentahoDscContent.ALT_ISSUER ).equals( content.getIssuer() ) )
        || ( new X500Principal( PentahoDscContent.DEFAULT_SUBJECT ).equals( content.getIssuer() ) )
        || ( new X500Principal( PentahoDscContent.DEFAULT_ISSUER ).equals( content.getIssuer() ) ) ) {
      // we're good
    } else {
      throw new InvalidDscException( new ObfuscatedString( new long[] { 8978984477348675488L, 5969598005716383122L, -6581792726612631414L,
          -1386391281588527296L, 1208250679771480829L, -5775676141191407444L, 3806275357609160639L,
          2600622449699363779L, -3149283714203948461L } ).toString() );
    }

    if ( content.getVersionPattern() != null ) {
      String version = null;
      try {
        version = param.getVersion();
      } catch ( Exception ex ) {
        throw new InvalidDscException( new ObfuscatedString( new long[] { -9027111776194837574L, -3717623380739564279L, -1963522054201976310L,
            -3685518757708473526L, 2894043475434741882L, 2713051666236720884L, -6015159716638484675L,
            9150749755822180047L } ).toString() );
      }
      if ( !matchesVersion( content.getVersionPattern(), version ) ) {
        throw new InvalidDscException( new ObfuscatedString( new long[] { -9027111776194837574L, -3717623380739564279L, -1963522054201976310L,
            -3685518757708473526L, 2894043475434741882L, 2713051666236720884L, -6015159716638484675L,
            9150749755822180047L } ).toString() );
      }
    }
  }

  protected static boolean matchesVersion( final String pattern, final String target ) {
    if ( target.endsWith( exactVersionSuffix ) ) {
      return target.equals( pattern );
    }
    String[] targetChunks = DscSettings.normalizeVersion( target ).split( versionSplitRegex );
    String[] patternChunks = pattern.split( versionSplitRegex );

    for ( int i = 0; i < patternChunks.length; i++ ) {
      if ( !wildcardToken.equals( patternChunks[i] ) ) {
        if ( !targetChunks[i].equals( patternChunks[i] ) ) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Attempts to find data for the given param in the cache. If the given code and version aren't found in the cache,
   * this will return partial matches, if they are available.
   * 
   * @param param
   * @return
   */
  private static byte[] findCached( final IPentahoDscParam param ) {
    byte[] cached = DscStore.INSTANCE.getEntry( param.getCode() );
    if ( cached != null ) {
      return cached;
    } else {
      List<String> suffixes = new ArrayList<String>();
      String version = param.getVersion();
      if ( !version.endsWith( exactVersionSuffix ) ) {
        version = DscSettings.normalizeVersion( version );
        String[] chunks = version.split( versionSplitRegex );
        int shortenUpTo = maxVersionParts;
        shortenUpTo = Math.min( shortenUpTo, chunks.length );
        while ( shortenUpTo > 0 ) {
          StringBuilder shortPattern = new StringBuilder();
          for ( int i = 0; i < Math.min( shortenUpTo, maxVersionParts ); i++ ) {
            if ( i > 0 ) {
              shortPattern.append( versionSeparator );
            }
            shortPattern.append( chunks[i] );
          }
          for ( int i = shortenUpTo; i < Math.min( maxVersionParts, chunks.length ); i++ ) {
            shortPattern.append( paddingToken );
          }
          suffixes.add( shortPattern.toString() );
          shortenUpTo--;
        }
      } else {
        suffixes.add( version );
      }
      for ( String suffix : suffixes ) {
        byte[] content = DscStore.INSTANCE.getEntry( param.getCode() + keySeparator + ( suffix ) );
        if ( content != null ) {
          return content;
        }
      }
    }
    return null;
  }

  private static void store( final String code, final String version, final byte[] content ) {
    String keyFragment = code;
    if ( version != null ) {
      keyFragment += keySeparator + ( version );
    }
    DscStore.INSTANCE.setEntry( keyFragment, content );
  }

  private static void writeBytes( final byte[] data, final File file ) throws IOException {
    OutputStream out = new FileOutputStream( file );
    try {
      out.write( data );
    } finally {
      try {
        out.close();
      } catch ( IOException ioex ) {
        // do nothing
      }
    }

  }

  private static byte[] readBytes( final File file ) throws IOException {

    // protect against loading a huge file into memory, we don't expect
    // any dsc files to be arbitrarily large
    int size = Math.min( (int) file.length(), 1024 * 1024 );
    InputStream in = new FileInputStream( file );
    byte[] buf = new byte[size];
    try {
      IOUtils.read( in, buf );
    } finally {
      try {
        in.close();
      } catch ( IOException ioex ) {
        // do nothing
      }
    }
    return buf;
  }

  public static final List<PentahoDscContent> getAll() throws Exception {
    List<PentahoDscContent> licenses = new ArrayList<PentahoDscContent>();
    Map<String, byte[]> entries = DscStore.INSTANCE.getAllEntries();
    for ( Map.Entry<String, byte[]> entry : entries.entrySet() ) {
      GenericCertificate doc = null;
      try {
        synchronized ( documentCodec ) {
          doc = documentCodec.key2cert( entry.getValue() );
        }
        synchronized ( primaryCache ) {
          primaryCache.verify( doc );
        }
      } catch ( Exception primaryEx ) {
        if ( DscSettings.isDebug() && LOG.isDebugEnabled() ) {
          LOG.debug( new ObfuscatedString( new long[] { 4118994720814716338L, 8381567232975769870L, 7344431231555702467L,
              -555169787012367222L, 3129333306232064995L, 7993108714733717907L } ).toString()
              + entry.getKey(), primaryEx );
        }
        try {
          fallbackCache.verify( doc );
        } catch ( Exception fallbackEx ) {
          if ( DscSettings.isDebug() && LOG.isDebugEnabled() ) {
            LOG.debug( new ObfuscatedString( new long[] { 677998862914858862L, 1959586590024416460L, -7701584809468010233L,
                8388702435580774127L, -719270197275633212L, 8238068639325522803L } ).toString()
                + entry.getKey(), fallbackEx );
          }
          // just ignore this key and move on, we won't include it in the results
          continue;
        }
      }
      PentahoDscContent content = (PentahoDscContent) doc.getContent();
      fillCode( content );
      licenses.add( content );
    }
    return licenses;
  }

  static byte[] readStream( final InputStream in ) throws IOException {
    byte[] buf = new byte[1024 * 1024];

    int read = IOUtils.read( in, buf );
    if ( ( read > 0 ) && ( read < buf.length ) ) {
      byte[] retBuf = new byte[read];
      System.arraycopy( buf, 0, retBuf, 0, read );
      buf = retBuf;
    }
    return buf;
  }

  public static final PentahoDscContent loadFromStream( final InputStream in ) throws Exception {

    byte[] buf = readStream( in );
    return parse( buf, primaryCache );
  }

  public static final PentahoDscContent parseStream( final InputStream in ) throws Exception {

    byte[] buf = readStream( in );
    GenericCertificate doc = null;
    synchronized ( documentCodec ) {
      doc = documentCodec.key2cert( buf );
    }
    synchronized ( primaryCache ) {
      primaryCache.verify( doc );
    }
    PentahoDscContent content = (PentahoDscContent) doc.getContent();
    fillCode( content );
    return content;
  }

  /**
   * Sets the primary and fall back sources. A forger that is used as the fallback *cannot* be equal to the one used
   * as the primary.
   * 
   * @param primary
   * @param fallback
   */
  static void setCaches( final KeyStoreParam primary, final KeyStoreParam fallback ) {
    Validate.notNull( primary );
    primaryCache = new LicenseNotary( primary );
    Validate.notNull( fallback );
    fallbackCache = new LicenseNotary( fallback );
    if ( fallback.equals( primary ) ) {
      throw new IllegalArgumentException( sameSourceMessage );
    }
  }

  static void setDocumentCodec( final CipherParam label ) {
    Validate.notNull( label );
    Policy.getCurrent().checkPwd( label.getKeyPwd() );
    documentCodec = new PrivacyGuard( label );
  }
}
