package com.calrodor.commons.dsc.tlsup.xml;

import java.beans.PersistenceDelegate;

import de.schlichtherle.xml.PersistenceService;

/**
 * Registers how a class persists inside signed content.
 */
public class PersistenceRegistry {

  public static void register( final Class type, final PersistenceDelegate delegate ) {
    PersistenceService.setPersistenceDelegate( type, delegate );
  }
}
