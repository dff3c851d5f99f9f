package org.pentaho.dashboards.bridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.pentaho.dashboards.bridge.Command.ComponentType;

/** The property keys a component type owns, which a change of type removes. */
class CommandTest {

  @Test
  void typePropertiesOfAKnownAndANullType() {
    assertArrayEquals( new String[] { "dateFormat", "startDate", "endDate" },
        Command.getTypeProperties( ComponentType.fromTypeName( "datepicker" ) ) );
    // an unknown or unset type reaches it as null
    assertEquals( 0, Command.getTypeProperties( ComponentType.fromTypeName( "nosuchtype" ) ).length );
  }
}
