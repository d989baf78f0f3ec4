package com.calrodor.commons.dsc.tlsup.xml;

import de.schlichtherle.xml.GenericCertificate;

/**
 * A signed document: the encoded content and its signature.
 */
public class GenericDocument {
  private final GenericCertificate certificate;

  public GenericDocument( final GenericCertificate certificate ) {
    this.certificate = certificate;
  }

  public GenericCertificate getCertificate() {
    return certificate;
  }

  /**
   * Returns the signed object; the document must have been signed or verified.
   */
  public Object getContent() throws Exception {
    return certificate.getContent();
  }
}
