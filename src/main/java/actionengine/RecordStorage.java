/*
 * Saves an int array as record 1 of a named RMS record store and reads it back. hasRecord reports
 * whether that record exists with data. DataOutputStream writes each int as four big-endian bytes,
 * so n ints make a 4n-byte record.
 */
package actionengine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage
{
  static void saveInts( int[] src,String name, int maxRecords )
  {
    // Any RMS or I/O failure is dropped silently, so a failed save leaves the previous record as
    // it was.
    try
    {
      RecordStore store = RecordStore.openRecordStore(name, true);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      for( int i = 0; i < src.length; i++ )
      {
        dos.writeInt( src[i] );
      }
      
      byte[] data = baos.toByteArray();
      // In a new store the first added record gets id 1, so later saves overwrite that record.
      if( store.getNumRecords() < 1 )
        store.addRecord(data, 0, data.length);
      else
        store.setRecord(1, data, 0, data.length);
      
      store.closeRecordStore();
      dos.close();
      baos.close();
    }
    catch( Exception e )
    {
    }
  }

  /**
   * Opening creates the store if absent; a missing record 1 throws and gives false. The store is
   * closed again either way.
   */
  static boolean hasRecord( String name, int maxRecords )
  {
    RecordStore rs = null;
    try
    {
      rs = RecordStore.openRecordStore(name, true);
      if(rs.getRecordSize(1)==0)
        return false;
      else
        return true;
    }
    catch( Exception e ){}
    finally
    {
      try
      {
        rs.closeRecordStore();
      }
      catch( Exception e ){}
    }
    return false;
  }
  
  /**
   * The result has dest's length; dest's contents are never read. It returns null only when the
   * store is empty. A shorter record, or any failure after that, leaves the unread values as 0.
   */
  static int[] loadInts( int[] dest,String name, int maxRecords )
  {
    int[] values = new int[dest.length];
    try
    {
      RecordStore store = RecordStore.openRecordStore(name, true);
      if( store.getNumRecords() == 0 )
      {
        store.closeRecordStore();
        return null;
      }
      ByteArrayInputStream bais = new ByteArrayInputStream( store.getRecord(1) );
      DataInputStream dis = new DataInputStream(bais);
      for (int i = 0; i < values.length; i++)
      {
        values[i] = dis.readInt();
      }
      dis.close();
      bais.close();
      store.closeRecordStore();
    }
    catch( Exception e )
    {
    }
    return values;
  }
}
