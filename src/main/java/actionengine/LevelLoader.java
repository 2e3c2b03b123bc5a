/*
 * Builds a Sprite from a resource in /res, choosing the ImageLoader routine by file extension:
 * .dat, .pak, or anything else as an NPC file. The loader fills static tables, which are turned
 * into a clip set, per-action frame lists, layers (for .dat and .pak only) and hit boxes. The
 * loader's offsets shift the sprite and are also copied as text into GameCanvas2's stage or actor
 * tables. entries and spriteSet are static and replaced on each call.
 */
package actionengine;

import unnamed.Globals;
import unnamed.ImageLoader;
import unnamed.Sprite;

public final class LevelLoader
{
  private static int[][]   entries;
  private static int       layerCount;
  private static Globals     spriteSet = null;
/**
 * Four ints per box, giving five boxes. They replace the file's boxes for any resource whose name
 * contains npc4.
 */
private static int[]  npc4Boxes = {  -14,  -70 , 27, 58,  -17, -10 , 34, 10, 
                                        1,  -46 , 30, 17,   27, -29 , 29, 15, 
                                       57,  -13 , 37, 17};
  
  public static Sprite loadSprite(String resName,int x,int y,int id,String triggerId,String imgId)
  {
    int resType = -1;
    // Only the last three characters are compared, so the name needs at least three. "map.dat" is
    // type 0, "a.pak" is type 1 and "npc1.bin" is type 2.
    if( resName.substring(resName.length() - 3, resName.length()).equals("dat") )
    {
      resType = 0;
    }
    else if( resName.substring(resName.length() - 3, resName.length()).equals("pak") )
    {
      resType = 1;
    }
    else
      resType = 2;
    
    if( resType == 0 )
    {
      ImageLoader.loadDat(new StringBuffer("/res/").append(resName).toString());
    }
    else if( resType == 1 )
    {
      ImageLoader.loadPak(new StringBuffer("/res/").append(resName).toString());
    }
    else
      ImageLoader.loadNpc(new StringBuffer("/res/").append(resName).toString());
      
    // parts holds nine values per clip: value 0 is kept as-is and values 1-2, 3-4, 5-6 and 7-8 are
    // each joined by combine. For example, 18 parts give two clips.
    entries = new int[ImageLoader.parts.length/9][5];
    int count = entries.length;
    spriteSet = new Globals( count );
    
    for( int i = 0;i < count;i++ )
    {
      entries[i][0] = ImageLoader.combine(ImageLoader.parts[i*9+1],
                                        ImageLoader.parts[i*9+2]);
      entries[i][1] = ImageLoader.combine(ImageLoader.parts[i*9+3],
                                         ImageLoader.parts[i*9+4]);
      entries[i][2] = ImageLoader.combine(ImageLoader.parts[i*9+5],
                                         ImageLoader.parts[i*9+6]);
      entries[i][3] = ImageLoader.combine(ImageLoader.parts[i*9+7],
                                         ImageLoader.parts[i*9+8]);
      entries[i][4] = ImageLoader.parts[i*9];
    }
    for( int i = 0;i < count;i++ )
    {
      spriteSet.addClip(entries[i][0],entries[i][1],
                          entries[i][2],entries[i][3],entries[i][4]);
    }
    
    // Frames are counted first to size the Sprite. Each action holds seven values per frame, and
    // integer division drops any trailing partial group.
    short totalFrames = 0;
    for( int i = 0; i < ImageLoader.actions.length; i++ )
    {
      int frameCount = ImageLoader.actions[i].length/7;
      for( int j=0; j < frameCount; j++ )
      {
        totalFrames ++;
      }
    }
    Sprite item;
    if( resName.indexOf("npc4") == -1 )
    item = new Sprite( spriteSet,10,totalFrames,ImageLoader.boxes.length+3 );
    else
    item = new Sprite( spriteSet,10,totalFrames,ImageLoader.boxes.length+10 );
    // frameIndex numbers frames across all actions, so each action's list points at the frames
    // just added. Actions of 2 and 3 frames get {0,1} and {2,3,4}.
    short frameIndex = 0;
    for( int i = 0; i < ImageLoader.actions.length; i++ )
    {
      int frameCount = ImageLoader.actions[i].length/7;
      short[] frames = new short[frameCount];
      for( int j=0; j < frameCount; j++ )
      {
        // Of a frame's seven values, pairs 2-3, 4-5 and 0-1 are combined and passed in that order,
        // followed by value 6 as-is.
        item.addFrame(ImageLoader.combine(ImageLoader.actions[i][j*7+2],ImageLoader.actions[i][j*7+3]),
                          ImageLoader.combine(ImageLoader.actions[i][j*7+4],ImageLoader.actions[i][j*7+5]),
                          ImageLoader.combine(ImageLoader.actions[i][j*7],ImageLoader.actions[i][j*7+1]),
                          ImageLoader.actions[i][j*7+6]);
        frames[j] = frameIndex++;
      }
      item.setAction(i, frames);
    }

     
    if( resType == 0 || resType == 1 )
    {
      layerCount = ImageLoader.layers.length; 
      for( int i = 0;i < layerCount;i++ )
      {
        // Each layer is a list of value pairs, each combined into one short. Layer 0 goes through
        // setLayer and later layers are appended.
        short[] layerParts = new short[ImageLoader.layers[i].length/2];
        for( int j = 0;j < ImageLoader.layers[i].length;j += 2 )
        {
          layerParts[j/2] = (short)ImageLoader.combine(ImageLoader.layers[i][j], 
                                             ImageLoader.layers[i][j + 1]);
        }
        
        if( i == 0 )
        {
          item.setLayer( i, layerParts );
        }
        else
          item.addLayer( layerParts );
      }
    }
    item.stateValues = new int[4];
    item.extraValues = new int[4];
    item.attributes = new int[4];
    item.pairValues = new int[2];
    item.setPosition(x+ImageLoader.offsetX,y+ImageLoader.offsetY);
    System.out.println("x^^^^^^^^^^^^^^^^^^^^="+x+":"+y);
    item.attributes[0] = id;
    // attributes[0] holds the id, and id 5 starts disabled.
    if( item.attributes[0] == 5 )
    {
      item.enabled = false;
    }
    // triggerId must be numeric or parseInt throws. Triggers 3 and 4 start inactive, and trigger 2
    // gets one 1x1 box instead of the real ones.
    item.attributes[1] = Integer.parseInt(triggerId);
    if( resType == 0 )
    {
      // Row id+1 is used, so id -1 writes row 0; the offsets go into columns 6 and 7.
      GameCanvas2.stageData[id+1][6] = String.valueOf(ImageLoader.offsetX);
      GameCanvas2.stageData[id+1][7] = String.valueOf(ImageLoader.offsetY);
    }
    // NPC offsets are stored only for non-negative ids, in columns 4 and 5.
    if( resType == 2 && id >= 0 )
    {
      System.out.println("npcId="+id);
      GameCanvas2.actorTable[id][4] = String.valueOf(ImageLoader.offsetX);
      GameCanvas2.actorTable[id][5] = String.valueOf(ImageLoader.offsetY);
    }
    if( item.attributes[1] == 3 || item.attributes[1] == 4 )
      {
        item.active = false;
      }
    item.attributes[2] = Integer.parseInt(imgId);
    
    // Every box is added with 1 as its first argument.
    if( !triggerId.equals("2") )
    {
      if( resName.indexOf("npc4") == -1 )
        {
          for( int i = 0;i < ImageLoader.boxes.length;i++ )
          {
            item.addBox(1,ImageLoader.boxes[i][0],ImageLoader.boxes[i][1],
                         ImageLoader.boxes[i][2],ImageLoader.boxes[i][3]);
          }
        }
        else
        {
            for( int i = 0;i < npc4Boxes.length/4;i++ )
          {
            item.addBox(1,npc4Boxes[i*4],npc4Boxes[1 + i*4],
                         npc4Boxes[2+i*4],npc4Boxes[3+i*4]);
          }
        }
    }
    else
    {
      item.addBox(1,0,0,1,1);
    }
    return item;
  }
}
