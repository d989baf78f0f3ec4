/*
 * Gives the default key store settings for license checks: an alias, a store password, a null key
 * password and a stream over a class-path resource. The resource path is built once; the alias and
 * store password are rebuilt on every call.
 */
package com.calrodor.commons.dsc.license;

import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.util.ObfuscatedString;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * License resource read from the classpath.
 */
public class DefaultLicense implements KeyStoreParam, Serializable {
  private static final long serialVersionUID = 154068176745504406L;
  private static final String RESOURCE_PATH =
      new ObfuscatedString( new long[]{ 4823510878734572346L, -7944302367215937845L } )
          .toString();

  @Override
  public String getAlias() {
    return new ObfuscatedString(
        new long[]{ 7879292089983387358L, 3275873477890030700L } )
        .toString();
  }

  @Override
  public String getKeyPwd() {
    return null;
  }

  @Override
  public String getStorePwd() {
    return new ObfuscatedString(
        new long[]{ -3087614765057717496L, -5766697668561828959L } )
        .toString();
  }

  @Override
  public InputStream getStream() throws IOException {

    // A new stream is opened per call and belongs to the caller; when the resource is absent the
    // path is reported through FileNotFoundException rather than returned as null.
    InputStream is = getClass().getResourceAsStream( RESOURCE_PATH );
    if ( is == null ) {
      throw new FileNotFoundException( RESOURCE_PATH );
    }
    return is;

  }

}
