package com.calrodor.commons.dsc.tlsup.core;

import com.calrodor.commons.dsc.tlsup.xml.GenericDocument;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.PrivacyGuard;

/**
 * Turns signed documents into licence file bytes, compressed and encrypted with the label's kind, and back.
 */
public class DocumentCodec {
  private final PrivacyGuard guard;

  public DocumentCodec( final NamedLabel label ) {
    guard = new PrivacyGuard( new CipherParam() {
      @Override
      public String getKeyPwd() {
        return label.getKind();
      }
    } );
  }

  public byte[] encode( final GenericDocument doc ) throws Exception {
    return guard.cert2key( doc.getCertificate() );
  }

  public GenericDocument decode( final byte[] data ) throws Exception {
    return new GenericDocument( guard.key2cert( data ) );
  }
}
