package com.calrodor.commons.dsc;

import java.util.Base64;
import java.util.Date;
import java.util.Random;
import java.util.prefs.Preferences;

import com.calrodor.commons.dsc.messages.Messages;
import de.schlichtherle.util.ObfuscatedString;

public class PreferenceStore {

  /**
   * The prefix bytes are thrown away by decode, so this generator only has to vary the stored
   * text.
   */
  private static Random random = new Random( new Date().getTime() );

  //This method will make a best effort to write to the node
  public static void store(Preferences prefs, String key, Object fallBackValue, Object valueIn ) throws DscException {
    // The new value goes into the node before the flush; if the flush fails the fallback is put
    // back and a DscException thrown, but that restore is not flushed.
    PreferenceStore.putValue(prefs, key, valueIn);

    try
    {
      prefs.flush();
    } catch ( Exception e ) {
      //Attempt to put the previous value back as the failed flush
      //left the new value in the node.
      PreferenceStore.putValue(prefs, key, fallBackValue);
      throw new DscException( Messages.getMessage( new ObfuscatedString( new long[] { 8498877511550538034L,
        3495872234723979890L, 847248323129754143L, -3483487491525477729L, -709333138489718410L,
        105888528171773680L, -1048442920331738035L, 5284383833962632507L } ).toString() ), e );
    }
  }

  /**
   * Strings and byte arrays are stored as such; null or any other type removes the key.
   */
  private static void putValue(Preferences prefs, String key, Object valueIn){

    if ( valueIn instanceof String ) {
      prefs.put( key, (String) valueIn);
    } else if ( valueIn instanceof byte[]) {
      prefs.putByteArray( key, (byte[]) valueIn);
    } else {
      //Any other value clears the key.
      prefs.remove( key );
    }
  }

  public static void storeEncoded(Preferences prefs, String key, String fallBackCode, String code) throws DscException {
    PreferenceStore.store(prefs, key, PreferenceStore.encode( fallBackCode ), PreferenceStore.encode( code ));
  }

  /**
   * defaultValue is returned only when the key is absent; a stored value too short to hold a
   * payload gives null.
   */
  public static String readEncoded(Preferences prefs, String key, String defaultValue){
    String value = prefs.get( key, null);

    if(value != null){
      return decode( value );
    }

    return defaultValue;
  }

  /**
   * Eight random bytes always encode to exactly 12 padded Base64 characters; for example "ab"
   * yields those 12 followed by "YWI=". Both directions use the platform default charset.
   */
  public static String encode( String code ) {
    byte[] bytes = new byte[8];
    random.nextBytes( bytes );
    return Base64.getEncoder().encodeToString( bytes ) + Base64.getEncoder().encodeToString( code.getBytes() );
  }

  // skips the 12 characters that encode the 8 random prefix bytes
  public static String decode( String encoded ) {
    // Inputs of 12 characters or fewer carry no payload and return null.
    if ( encoded.length() > 12 ) {
      return new String( Base64.getDecoder().decode( encoded.substring( 12 ) ) );
    }
    return null;
  }

}
