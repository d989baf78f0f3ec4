package com.calrodor.commons.dsc.tlsup.core;

import com.calrodor.commons.dsc.tlsup.xml.GenericDocument;

import java.io.IOException;
import java.io.InputStream;

import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseNotary;

/**
 * Signs content, and verifies signed documents, with the key of a key provider.
 */
public class ContentSigner {
  private final LicenseNotary notary;

  public ContentSigner( final KeyProvider provider ) {
    notary = new LicenseNotary( new KeyStoreParam() {
      @Override
      public InputStream getStream() throws IOException {
        return provider.openStream();
      }

      @Override
      public String getAlias() {
        return provider.getName();
      }

      @Override
      public String getStorePwd() {
        return provider.getKey();
      }

      @Override
      public String getKeyPwd() {
        return provider.getAlias();
      }
    } );
  }

  public GenericDocument sign( final Object content ) throws Exception {
    return new GenericDocument( notary.sign( content ) );
  }

  /**
   * @throws Exception
   *           unless the document is signed with this key
   */
  public void verify( final GenericDocument doc ) throws Exception {
    notary.verify( doc.getCertificate() );
  }
}
