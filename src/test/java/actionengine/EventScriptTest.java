package actionengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules of the event-script VM on the shipped scripts: each start() applies the next op, in order. */
public class EventScriptTest
{
  @Test
  public void scriptsRunTheirOpsInOrder()
  {
    Game.set( GameCanvas2.class, null, "authState", 1 );
    Transition.loadScript( "/res/event/event_cg1.bin" );
    Transition.play( 999 );
    assertTrue( Transition.isReady() );
    assertEquals( 11, Transition.stage );
    Transition.play( 7 );
    assertTrue( Transition.isReady() );
    assertEquals( 11, Transition.stage );
    Transition.start();
    assertTrue( GameCanvas2.keyLocked );
    assertEquals( 5, GameCanvas2.messages.length );
    assertEquals( "那一战我们败了。", GameCanvas2.messages[0] );
    assertEquals( 10, Transition.stage );
    Transition.start();
    assertTrue( GameCanvas2.paused2 );
    assertEquals( 1, GameCanvas2.frame );
    assertArrayEquals( new String[] { "你终于醒了。", "先去村外看看吧。" }, GameCanvas2.messages );
    assertEquals( 2, GameCanvas2.charsShown.length );
    GameCanvas2.loadPhase = 1;
    Transition.start();
    assertFalse( Transition.isReady() );
    assertEquals( 0, GameCanvas2.loadPhase );
    assertEquals( -1, GameCanvas2.count );
    assertEquals( "map1", GameCanvas2.currentMap );
    assertEquals( 1, GameCanvas2.gameMode );
    assertTrue( GameCanvas.introActive );

    Transition.loadScript( "/res/event/event_map3.bin" );
    Transition.play( 50 );
    Transition.start();
    assertEquals( 2, GameCanvas2.loadPhase );
    assertEquals( "end", GameCanvas2.currentMap );
    assertEquals( 3, GameCanvas2.gameMode );
    Transition.play( 45 );
    Transition.start();
    assertTrue( GameCanvas2.cameraLocked );
    assertEquals( 200, GameCanvas2.cameraLimit );

    Transition.loadScript( "/res/event/event_end.bin" );
    Transition.play( 999 );
    Transition.start();
    assertTrue( GameCanvas2.showingCredits );
    assertEquals( "故事完", GameCanvas2.messages[0] );
    assertEquals( 0, GameCanvas.paintMode );
    Transition.start();
    assertEquals( 1, GameCanvas.paintMode );
    assertFalse( Transition.isReady() );

    Transition.loadScript( "/res/event/event_jjmap/jj1.bin" );
    Transition.play( 999 );
    assertFalse( Transition.isReady() );
  }
}
