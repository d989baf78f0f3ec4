package com.calrodor.commons.dsc.tlsup.core;

/**
 * Thrown when a licence's content does not license what was asked for.
 */
public class InvalidDscException extends Exception {
  private static final long serialVersionUID = 6147539238390207351L;

  public InvalidDscException( final String message ) {
    super( message );
  }
}
