package com.calrodor.commons.dsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.prefs.Preferences;

import org.junit.Test;

public class PreferenceStoreTest {

  @Test
  public void encodedValuesRoundTripThroughAPreferencesNode() throws Exception {
    // nanoTime gives each run its own node, and the finally removes it so runs do not share
    // preference state.
    Preferences node = Preferences.userRoot().node( "com/calrodor/commons/dsc/test" + System.nanoTime() );
    try {
      PreferenceStore.storeEncoded( node, "code", "fallback", "pdi-ee" );
      // The value is stored encoded, not as the plain text.
      assertNotEquals( "pdi-ee", node.get( "code", null ) );
      assertEquals( "pdi-ee", PreferenceStore.readEncoded( node, "code", "none" ) );
      // A key that is missing returns the default given by the caller.
      assertEquals( "none", PreferenceStore.readEncoded( node, "other", "none" ) );
    } finally {
      node.removeNode();
    }
  }
}
