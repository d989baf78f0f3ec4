package com.calrodor.commons.dsc.tlsup.core;

/**
 * A key provider whose keystore is read from the classpath.
 */
public interface LicenseResource extends KeyProvider {
}
