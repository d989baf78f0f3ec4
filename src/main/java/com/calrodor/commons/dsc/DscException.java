/*
 * Unchecked exception for the dsc classes; when DscSettings debug mode is off, the constructors
 * that take a cause drop it, so only the message is carried, and they log a fixed notice at debug
 * level instead.
 */
package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.messages.Messages;
import de.schlichtherle.util.ObfuscatedString;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DscException extends RuntimeException
{
	private static final long serialVersionUID = -8776332483228668436L;

	private static final Log LOG = LogFactory.getLog(DscException.class);

	public DscException()
	{
	}

	public DscException(String message, Throwable cause)
	{
		// the cause is only kept in debug mode
		super(message, DscSettings.isDebug() ? cause : null);

		if (!DscSettings.isDebug() && LOG.isDebugEnabled()) {
			LOG.debug(Messages.getMessage(new ObfuscatedString(
				new long[] { -2866348064758559684L, -3308961134187323839L, -4228259225022483847L, 6642726984316134552L, 1398549457879634774L, 2418795952643903599L, 7648989304987156298L }).toString()));
		}
	}

	public DscException(String message)
	{
		super(message);
	}

	public DscException(Throwable cause)
	{
		// With debug off, super receives null, so neither a cause nor a message is set; with it
		// on, RuntimeException takes its message from the cause.
		super(DscSettings.isDebug() ? cause : null);

		if (!DscSettings.isDebug() && LOG.isDebugEnabled()) {
			LOG.debug(Messages.getMessage(new ObfuscatedString(
				new long[] { -2866348064758559684L, -3308961134187323839L, -4228259225022483847L, 6642726984316134552L, 1398549457879634774L, 2418795952643903599L, 7648989304987156298L }).toString()));
		}
	}
}
