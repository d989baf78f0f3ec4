/*
 * Supplies key store settings for license checks: an alias, a store password, no key password, and
 * a class-path resource stream. The path is fixed once at class load, while the alias and password
 * are rebuilt from long arrays on each call.
 */
package com.calrodor.commons.dsc.license;

import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.util.ObfuscatedString;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Another license resource read from the classpath.
 */
public class AlternateLicense implements KeyStoreParam, Serializable {
  private static final long serialVersionUID = 3435466156293964579L;
  private static final String RESOURCE_PATH =
      new ObfuscatedString( new long[]{ 7521090911495129149L, -666712208981646521L } )
          .toString();

  @Override
  public String getAlias() {
    return new ObfuscatedString(
        new long[]{ 5337106553015681798L, 3697030908900275474L } )
        .toString();
  }

  @Override
  public String getKeyPwd() {
    return null;
  }

  @Override
  public String getStorePwd() {
    return new ObfuscatedString(
        new long[]{ -7438211496225209390L, 2873843642637602818L } )
        .toString();
  }

  @Override
  public InputStream getStream() throws IOException {

    // Each call opens a fresh stream that the caller must close; a missing resource becomes a
    // FileNotFoundException naming the path, never a null return.
    InputStream is = getClass().getResourceAsStream( RESOURCE_PATH );
    if ( is == null ) {
      throw new FileNotFoundException( RESOURCE_PATH );
    }
    return is;

  }

}
