package com.calrodor.commons.dsc.tlsup.util;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.Manifest;

/**
 * Reads the main attributes of the manifest of the jar that holds a class.
 */
public class ResourceReader {

  /**
   * Returns the named main attribute of the manifest of the jar that holds the class.
   * 
   * @throws IOException
   *           if the class is not in a jar, or its manifest does not name the attribute
   */
  public static String read( final Class clazz, final String name ) throws IOException {
    URL url = clazz.getResource( '/' + clazz.getName().replace( '.', '/' ) + ".class" );
    URLConnection connection = url == null ? null : url.openConnection();
    if ( !( connection instanceof JarURLConnection ) ) {
      throw new IOException( clazz.getName() );
    }
    Manifest manifest = ( (JarURLConnection) connection ).getManifest();
    String value = manifest == null ? null : manifest.getMainAttributes().getValue( name );
    if ( value == null ) {
      throw new IOException( name );
    }
    return value;
  }
}
