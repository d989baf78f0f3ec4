package com.calrodor.commons.dsc.tlsup.core;

/**
 * Thrown when no licence is installed for what was asked for.
 */
public class MissingDscException extends Exception {
  private static final long serialVersionUID = -2318904785523077128L;

  public MissingDscException( final String message ) {
    super( message );
  }
}
