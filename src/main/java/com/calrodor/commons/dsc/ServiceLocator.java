package com.calrodor.commons.dsc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.calrodor.commons.dsc.messages.Messages;
import de.schlichtherle.util.ObfuscatedString;

/**
 * Finds service implementation classes listed in resource files named after the service interface. If multiple files
 * are found, then the classes will be aggregated.
 * <p>
 * Format of the file should be:
 * </p>
 * <p>
 * [service impl fqcn1]<br>
 * [service impl fqcn2]<br>
 * ...
 * </p>
 */
public class ServiceLocator {

  private static final Log log = LogFactory.getLog( ServiceLocator.class );

  /**
   * When set, this path replaces the per-interface resource name for every lookup.
   */
  private static String overridePath;

  /**
   * Finds all implementations of a generic interface (case-sensitive).
   *
   * @param interfaceName The interface that you are looking for.
   * @return A list of the implementing classes. These are not instances, but the Class objects.
   */
  public List<Class> findImplementations( Class interfaceName ) {
    assert interfaceName != null;
    // A set, so a class listed in several files or lines is returned once; the order of the
    // returned list is unspecified.
    HashSet<Class> results = new HashSet<Class>();

    // Falls back to this class's loader when the thread has no context loader.
    ClassLoader tccl = Thread.currentThread().getContextClassLoader();
    if ( tccl == null ) {
      tccl = getClass().getClassLoader();
    }

    // An IOException abandons the remaining resources, but classes found so far are still
    // returned.
    try {
      String path = null;
      if ( overridePath != null ) {
        path = overridePath;
      } else {
        path = new ObfuscatedString( new long[] { 1341981449413656906L, -4313817119889879158L, 7542186315540853429L,
          1951368291413177222L } ).toString()
          + interfaceName.getName();
      }

      // getResources returns every matching resource on the class path, so registrations from all
      // jars are merged.
      Enumeration<URL> resourceEnumeration = tccl.getResources( path );
      URL url = null;
      while ( resourceEnumeration.hasMoreElements() ) {
        url = resourceEnumeration.nextElement();
        InputStream stream = null;

        try {
          stream = url.openStream();
          BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( stream ) );

          String line;
          line = null;
          while ( ( line = bufferedReader.readLine() ) != null ) {
            registerClass( line, interfaceName, tccl, results );
          }
        } finally {
          if ( stream != null ) {
            stream.close();
            stream = null;
          }
        }
      }
    } catch ( IOException e ) {
      e.printStackTrace();
    }

    ArrayList<Class> linkedList = new ArrayList<Class>();
    linkedList.addAll( results );
    return linkedList;
  }

  /**
   * This method parses one line from the config file and loads the implementation class named in it. It checks that
   * the interfaceName is assignable from the class. If it is, then it is added to the results object.
   *
   * @param line          The line which should be parsed.
   * @param interfaceName The interface that you are looking for
   * @param tccl          The class loader used to load the class.
   * @param results       The set that collects the found classes.
   */
  protected void registerClass( String line, Class<?> interfaceName, ClassLoader tccl, Set<Class> results ) {
    assert line != null;
    line = line.trim();

    // Only the text before the first separator match is the class name; split treats the separator
    // as a regular expression. Blank lines are skipped below.
    String[] split = line.split( new ObfuscatedString( new long[] { -6947122625881946112L, 3384641600845765320L } )
      .toString() );
    String className = split[ 0 ];
    className = className.trim();

    if ( className == null || className.length() <= 0 ) {
      //nothing to register on this line
      return;
    }

    // ClassNotFoundException and any Error raised while loading are printed and swallowed, so one
    // bad line does not stop the others.
    try {
      // Loaded without initializing, so static initializers of listed classes do not run during
      // discovery.
      Class<?> definition =
        Class.forName( className, // name of class
          false, // don't initialize.
          tccl ); // our class loading context.

      // Classes not assignable to the interface are logged as errors and left out.
      if ( interfaceName.isAssignableFrom( definition ) ) {
        results.add( definition );
      } else {
        // what we found wasn't valid.
        log.error( Messages.format( "ServiceDiscovery.ERROR_0001_NOT_ASSIGNABLE", interfaceName, definition ) );
      }
    } catch ( ClassNotFoundException e ) { // this is an error...
      e.printStackTrace();
    } catch ( Error e ) { // this is an error...
      e.printStackTrace();
    }
  }

  /**
   *  Overrides the resource path searched for registrations.
   * @param path
   */
  static void setOverridePath( String path  ){
    // Static, so it affects every instance; null restores the per-interface path.
    overridePath = path;
  }

}
