/*
 * Starts MIDlet1 and checks that it leaves the emulator without creating a canvas, with the auth
 * state at 0, the clock at 0 and no "/key" resource.
 */
package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The README's start runs MIDlet1; the gate refuses and the MIDlet ends. */
public class StartTest
{
  @Test
  public void gateRefusesAndTheMidletEnds()
  {
    Game.start( "actionengine.MIDlet1" );
    // Polls at most 100 times, 20 ms apart, so the test waits about two seconds before asserting
    // that MIDlet1 has gone.
    for( int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof MIDlet1; i++ )
      Game.sleep( 20 );
    assertFalse( MIDletBridge.getCurrentMIDlet() instanceof MIDlet1 );
    assertEquals( new Integer( 0 ), Game.get( GameCanvas2.class, null, "authState" ) );
    assertEquals( 0L, GameCanvas2.getTimeMillis() );
    assertTrue( GameCanvas2.openResource( MIDlet1.class, "/key" ) == null );
    assertTrue( GameCanvas.instance == null );
  }
}
