/*
 * Looks up text in one resource bundle, loaded once when the class initializes, and fills
 * MessageFormat placeholders. Neither method throws for a bad key or pattern; each returns the key
 * wrapped in exclamation marks.
 */
package com.calrodor.commons.dsc.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import de.schlichtherle.util.ObfuscatedString;

public class Messages
{
  private static final String BUNDLE_NAME = new ObfuscatedString( new long[] { 1748172961057241978L, 977204559765784172L,
    -5524459829775667331L, -8339564165578596184L, -4804274361596404756L, -3055210406152412142L, -697149249439544822L } )
      .toString();
  private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages()
  {
  }

  public static String getMessage(String key)
  {
    try
    {
      return bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key such as "abc" yields "!abc!", so the gap shows up in output.
      return '!' + key + '!';
    }
  }

  public static String format(String messageKey, Object... parameters)
  {
    try
    {
      return MessageFormat.format(getMessage(messageKey), parameters);
    }
    catch (Exception e)
    {
      return '!' + messageKey + '!';
    }
  }
}
