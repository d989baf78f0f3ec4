package com.calrodor.commons.dsc.tlsup.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * A keystore and the entry in it that signs or verifies documents.
 */
public interface KeyProvider {

  /** The alias of the key entry. */
  public String getName();

  /** The password of the private key; null where the store holds only the certificate. */
  public String getAlias();

  /** The password of the keystore. */
  public String getKey();

  /** Opens the keystore. */
  public InputStream openStream() throws IOException;
}
