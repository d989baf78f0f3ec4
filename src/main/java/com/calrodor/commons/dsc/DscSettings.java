package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.messages.Messages;
import de.schlichtherle.util.ObfuscatedString;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Settings read once when the class loads, plus the lookup and ordering of the registered
 * IPentahoDscParam implementations.
 */
public class DscSettings {
  private static String debugProperty = new ObfuscatedString( new long[] { 8839876953967667400L,
      -5235017347500212173L, 5914897685325445884L, 8049822824001499421L, 4192844396344324638L } ).toString(); //$NON-NLS-1$

  private static String verboseProperty = new ObfuscatedString( new long[] { 1399451120124458295L, 3262396580186384305L,
      -929028746692854570L, 1827936176157951873L } ).toString(); //$NON-NLS-1$

  /**
   * Only a value of "true", in any case, turns debug on. Setting the property after this class has
   * loaded has no effect; use setDebug instead.
   */
  private static boolean debugEnabled = ( System.getProperty( debugProperty ) != null )
      && "true".equalsIgnoreCase( System.getProperty( debugProperty ) );

  /**
   * Read once when the class loads, like the debug flag, but no setter exists, so it cannot be
   * changed afterwards.
   */
  private static boolean verboseEnabled = ( System.getProperty( verboseProperty ) != null )
      && "true".equalsIgnoreCase( System.getProperty( verboseProperty ) );

  private static final String padValue = new ObfuscatedString( new long[] { -6252101487490043341L, -8845686977681762469L } )
      .toString();

  private static final String separator = new ObfuscatedString( new long[] { 4056425661712509554L, -5163864345319079053L } )
      .toString();

  private static final String legacyMarker = new ObfuscatedString( new long[] { -6415334582119734268L, -8511310035147571499L } )
      .toString();

  private static final String splitRegex = new ObfuscatedString( new long[] { 2300596783765580173L,
      1998389712594148228L } ).toString(); //$NON-NLS-1$

  /**
   * Logger
   */
  private static final Log LOG = LogFactory.getLog( DscSettings.class );

  private static final String defaultParamArg = new ObfuscatedString( new long[] { 1365650551352011645L,
      -6986590235135749595L, -5405070623710243903L, 1397818474730375947L } ).toString(); //$NON-NLS-1$

  /**
   * Builds a new map on each call by loading all params again. If two params share a subject, the
   * one later in the subject-sorted list replaces the earlier.
   */
  public static Map<String, IPentahoDscParam> getParamsBySubject() {
    List<IPentahoDscParam> paramList = loadParams();
    Map<String, IPentahoDscParam> paramMap = new HashMap<String, IPentahoDscParam>();
    for ( IPentahoDscParam param : paramList ) {
      paramMap.put( param.getSubject(), param );
    }
    return paramMap;
  }

  /**
   * Same as getParamsBySubject but keyed by code. With duplicate codes, the param with the
   * greatest subject wins, because the list is sorted by subject.
   */
  public static Map<String, IPentahoDscParam> getParamsByCode() {
    List<IPentahoDscParam> paramList = loadParams();
    Map<String, IPentahoDscParam> paramMap = new HashMap<String, IPentahoDscParam>();
    for ( IPentahoDscParam param : paramList ) {
      paramMap.put( param.getCode(), param );
    }
    return paramMap;
  }

  /**
   * Creates a new instance of every registered implementation on each call. Returns a new, mutable
   * list, which is empty when none are registered.
   */
  public static List<IPentahoDscParam> loadParams() {
    List<IPentahoDscParam> dscParams = new ArrayList<IPentahoDscParam>();

    List<Class> implementations = null;

    ServiceLocator serviceLocator = new ServiceLocator();
    implementations =
        serviceLocator.findImplementations( IPentahoDscParam.class );

    // Each implementation needs a public constructor taking one String. A class that lacks it, or
    // whose constructor throws, is logged and skipped, so one bad class does not stop the others
    // loading.
    for ( Class<IPentahoDscParam> clazz : implementations ) {
      IPentahoDscParam param = null;
      try {
        param = clazz.getConstructor( String.class ).newInstance( defaultParamArg );
      } catch ( InstantiationException e ) {
        LOG.error( Messages.format( new ObfuscatedString( new long[] { -424173441982599223L, -6567106418783398250L,
            -2415243655693064908L, -1032806604282955776L, 2320641771834416420L, -7055398443049568437L,
            858688064561815993L, 9164110975543904640L } ).toString(), clazz.getName() ), e ); //$NON-NLS-1$
        continue;
      } catch ( IllegalAccessException e ) {
        LOG.error( Messages.format( new ObfuscatedString( new long[] { -424173441982599223L, -6567106418783398250L,
            -2415243655693064908L, -1032806604282955776L, 2320641771834416420L, -7055398443049568437L,
            858688064561815993L, 9164110975543904640L } ).toString(), clazz.getName() ), e ); //$NON-NLS-1$
        continue;
      } catch ( IllegalArgumentException e ) {
        LOG.error( Messages.format( new ObfuscatedString( new long[] { -424173441982599223L, -6567106418783398250L,
            -2415243655693064908L, -1032806604282955776L, 2320641771834416420L, -7055398443049568437L,
            858688064561815993L, 9164110975543904640L } ).toString(), clazz.getName() ), e ); //$NON-NLS-1$
        continue;
      } catch ( SecurityException e ) {
        LOG.error( Messages.format( new ObfuscatedString( new long[] { -424173441982599223L, -6567106418783398250L,
            -2415243655693064908L, -1032806604282955776L, 2320641771834416420L, -7055398443049568437L,
            858688064561815993L, 9164110975543904640L } ).toString(), clazz.getName() ), e ); //$NON-NLS-1$
        continue;
      } catch ( InvocationTargetException e ) {
        LOG.error( Messages.format( new ObfuscatedString( new long[] { -424173441982599223L, -6567106418783398250L,
            -2415243655693064908L, -1032806604282955776L, 2320641771834416420L, -7055398443049568437L,
            858688064561815993L, 9164110975543904640L } ).toString(), clazz.getName() ), e ); //$NON-NLS-1$
        continue;
      } catch ( NoSuchMethodException e ) {
        LOG.error( Messages.format( new ObfuscatedString( new long[] { -424173441982599223L, -6567106418783398250L,
            -2415243655693064908L, -1032806604282955776L, 2320641771834416420L, -7055398443049568437L,
            858688064561815993L, 9164110975543904640L } ).toString(), clazz.getName() ), e ); //$NON-NLS-1$
        continue;
      }
      dscParams.add( param );
    }
    // A param whose getSubject returns null makes this sort throw a NullPointerException.
    Collections.sort( dscParams, new SubjectComparator() );
    return dscParams;
  }

  /**
   * Pads a version to four parts. For example, a version that splits into 2 parts gets 2 copies of
   * padValue, each preceded by the separator. A version with four or more parts is returned
   * unchanged unless it contains legacyMarker; then its parts are rejoined with the separator and
   * nothing is padded. A null version throws a NullPointerException.
   */
  public static String normalizeVersion( final String version ) {
    String[] parts = version.split( splitRegex );
    if ( ( parts.length < 4 ) || ( version.contains( legacyMarker ) ) ) {
      StringBuilder temp = new StringBuilder();
      int i;
      for ( i = 0; i < parts.length; i++ ) {
        if ( i > 0 ) {
          temp.append( separator );
        }
        temp.append( parts[i] );
      }
      // i carries on from the copy loop, so this adds only the missing parts, 4 - parts.length of
      // them.
      while ( i < 4 ) {
        if ( i > 0 ) {
          temp.append( separator );
        }
        temp.append( padValue );
        i++;
      }
      return temp.toString();
    }
    return version;
  }

  /**
   * Raw Comparator, so it casts; any element that is not an IPentahoDscParam throws a
   * ClassCastException.
   */
  private static class SubjectComparator implements Comparator {
    public int compareSubjects( final IPentahoDscParam p1, final IPentahoDscParam p2 ) {
      return p1.getSubject().compareTo( p2.getSubject() );
    }

    @Override
    public int compare( final Object p1, final Object p2 ) {
      return compareSubjects( (IPentahoDscParam) p1, (IPentahoDscParam) p2 );
    }
  }

  /**
   * Overrides the debug flag read from the system properties.
   * 
   * @param debug
   */
  static void setDebug( final boolean debug ) {
    // Package-private so tests can switch debug on without restarting the JVM.
    DscSettings.debugEnabled = debug;
  }

  public static boolean isDebug() {
    return debugEnabled;
  }

  public static boolean isVerbose() {
    return verboseEnabled;
  }

}
