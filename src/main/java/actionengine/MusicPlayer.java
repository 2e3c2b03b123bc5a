package actionengine;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * players[0] is the map's looping MIDI, players[1] the hit sound. A missing stream leaves its slot
 * as it is.
 */
public final class MusicPlayer
{
  static Player[]  players = new Player[2];
  static boolean   enabled = true;

  static void loadMidi( InputStream in, int slot )
  {
    load( in, "audio/midi", slot );
  }

  static void loadWav( InputStream in, int slot )
  {
    load( in, "audio/x-wav", slot );
  }

  private static void load( InputStream in, String type, int slot )
  {
    // A null stream keeps the slot's current player.
    if( in == null )
      return;
    try
    {
      // The player is realized and prefetched at load, so a later start does not wait on loading.
      // An error is printed, not thrown.
      players[slot] = Manager.createPlayer( in, type );
      players[slot].realize();
      players[slot].prefetch();
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
    }
  }
}
