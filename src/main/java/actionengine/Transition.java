package actionengine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Transition
{
  static boolean active;
  static boolean reverse;
  static int type;
  static int step;
  static int stage;
  private static byte[] script;
  private static DataInputStream reader;
  private static int commandsLeft;

  /**
   * A new scene drops the event that was running.
   */
  Transition()
  {
    reader = null;
  }

  /**
   * radius is clamped to 0..3, giving squares with half-sides 4, 8, 12 or 16 px.
   */
  public static void drawSquare( Graphics g, int centerX, int centerY, int radius )
  {
    if( radius < 0 ) return;
    if( radius > 3 ) radius = 3;
    int sideLength = (radius+1) << 2;
    g.fillRect( centerX-sideLength, centerY-sideLength, sideLength<<1, sideLength<<1 );
  }

  /**
   * Step counts per transition type; an unknown type gives 0, which ends the transition after one
   * frame.
   */
  static int stepsFor( int type )
  {
    int result = 0;
    switch( type )
    {
      case 0:
        result = 10;
        break;
      case 1:
        result = 10;
        break;
      case 2:
        result = 20;
        break;
      case 3:
        result = 35;
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * Keeps a map's event script: short events; per event short id, short commands; per command
   * byte op and its arguments. A missing script holds no events.
   */
  static void loadScript( String path )
  {
    script = new TextFile( path ).data;
    reader = null;
  }

  static void runEvent( int id )
  {
    play( id );
  }

  /**
   * Puts the script at the first command of event id, in place of any running event; an id the
   * script does not hold changes nothing.
   */
  static void play( int id )
  {
    try
    {
      DataInputStream in = new DataInputStream( new ByteArrayInputStream(script) );
      for( int events = in.readShort(); events > 0; events-- )
      {
        int eventId = in.readShort();
        int commands = in.readShort();
        if( eventId == id )
        {
          reader = in;
          commandsLeft = commands;
          next();
          return;
        }
        for( ; commands > 0; commands-- )
        {
          run( in.readByte(), in, false );
        }
      }
    }
    catch( Exception ex )
    {
    }
  }

  static boolean isReady()
  {
    return reader != null;
  }

  /**
   * Runs the command the script stands at, whose op is stage, and moves to the next one.
   */
  static void start()
  {
    try
    {
      run( stage, reader, true );
      next();
    }
    catch( Exception ex )
    {
      reader = null;
    }
  }

  private static void next() throws IOException
  {
    if( commandsLeft-- > 0 )
      stage = reader.readByte();
    else
      reader = null;
  }

  /**
   * Reads the arguments of one command and, if apply is set, carries it out: 8 scene change, 9
   * camera lock, 10 dialog, 11 scroll narration over the CG, 12 credits, 13 end of level.
   */
  private static void run( int op, DataInputStream in, boolean apply ) throws IOException
  {
    int portrait = 0;
    switch( op )
    {
      case 8:
      {
        int phase = in.readByte();
        int cg = in.readShort();
        String map = in.readUTF();
        byte mode = in.readByte();
        if( apply )
        {
          GameCanvas2.loadPhase = phase;
          GameCanvas2.cgNumber = cg;
          GameCanvas2.currentMap = map;
          GameCanvas2.gameMode = mode;
          GameCanvas.setIntroLength(7);
        }
        return;
      }
      case 9:
      {
        int limit = in.readShort();
        if( apply )
        {
          GameCanvas2.cameraLimit = limit;
          GameCanvas2.cameraLocked = true;
        }
        return;
      }
      case 13:
        if( apply )
          GameCanvas.paintMode = 1;
        return;
      case 10:
        portrait = in.readByte();
      case 11:
      case 12:
        break;
      default:
        return;
    }
    String[] lines = new String[in.readShort()];
    for( int i = 0; i < lines.length; i++ )
    {
      lines[i] = in.readUTF();
    }
    if( !apply )
      return;
    GameCanvas2.messages = lines;
    if( op == 10 )
    {
      GameCanvas2.charsShown = new int[lines.length];
      GameCanvas2.dialogPage = 0;
      GameCanvas2.currentLine = 0;
      GameCanvas2.portrait = portrait;
      GameCanvas2.paused2 = true;
    }
    else if( op == 11 )
      GameCanvas2.keyLocked = true;
    else
      GameCanvas2.showingCredits = true;
  }
}
