package com.calrodor.commons.dsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.calrodor.commons.dsc.params.AParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class ParamsTest {

  @Test
  public void registeredParamsAreFoundSortedBySubject() {
    List<String> subjects = new ArrayList<String>();
    for ( IPentahoDscParam param : DscSettings.loadParams() ) {
      subjects.add( param.getSubject() );
    }
    // Tied to the number of implementations on the test classpath. Adding a registered param
    // changes this count.
    assertEquals( 7, subjects.size() );
    // The list equals its own sorted, de-duplicated copy, so it is in subject order and has no
    // repeated subjects.
    assertEquals( new ArrayList<String>( new TreeSet<String>( subjects ) ), subjects );
    assertEquals( new TreeSet<String>( Arrays.asList( "analysis-ee", "dd-ee", "hadoop-ee", "pdi-ee", "pentaho-mobile",
        "biserver-ee", "reporting-ee" ) ), new TreeSet<String>( DscSettings.getParamsByCode().keySet() ) );
    assertEquals( "analysis-ee", DscSettings.getParamsBySubject().get( AParam.SUBJECT ).getCode() );
  }

  @Test
  public void versionIsReadFromTheManifestOfTheClassesJar() {
    // Tied to the commons-lang version on the test classpath. Changing that dependency changes
    // this value.
    assertEquals( "2.6", new AParam( StringUtils.class ).getVersion() );
    // a class outside a jar has no manifest
    assertThrows( IllegalArgumentException.class, () -> new AParam( ParamsTest.class ) );
  }

  @Test
  public void versionRefusesNullAndTheMarker() {
    // Both a null version and a version containing "@" are refused when the param is constructed.
    assertThrows( IllegalArgumentException.class, () -> new AParam( (String) null ) );
    assertThrows( IllegalArgumentException.class, () -> new AParam( "5.4@1" ) );
  }
}
