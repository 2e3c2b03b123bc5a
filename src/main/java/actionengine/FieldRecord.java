/*
 * Parses '@'-separated records into two ints and a text, and offers static helpers that pick the
 * n-th delimited field from a line and parse it as an int. Each parsing helper reports failure
 * with its own fallback value rather than throwing.
 */
package actionengine;

import java.util.Vector;

// 一个字段类
final class FieldRecord
{
  int firstValue;
  int secondValue;
  String text;
  int index;
  
  public FieldRecord( String str )
  {
    // The extra '@' makes split also return the text after the last separator: "3@7@door" becomes
    // "3@7@door@" and splits to {"3","7","door"}. Input with no '@' yields one field, so reading
    // index 1 throws ArrayIndexOutOfBoundsException.
    str = str+'@';
    this.firstValue = Integer.parseInt( split(str,"@")[0] );
    this.secondValue = Integer.parseInt( split(str,"@")[1] );
    this.text = split(str,"@")[2];
    this.index = -1;
  }
 
  
  /**
   * Collects each piece that ends at a separator and drops whatever follows the last one; a string
   * with no separator gives null rather than an empty array.
   */
  private static String[] split( String str,String separator ) 
  { 
    Vector nodes =new Vector();
    while( str.indexOf(separator)!=-1)
    { 
      String subString=str.substring(0,str.indexOf(separator)); 
      nodes.addElement(subString); 
      str=str.substring(str.indexOf(separator)+1, str.length());	} 
    if( nodes.size() != 0 )
    {
		String result[] = new String[nodes.size()]; 
		for(int loop =0;loop<result.length;loop ++) 
			result[loop] =(String)nodes.elementAt(loop); 
		return result; 
	} 
	return null;
  }

  /**
   * The separator argument is ignored; ',' is always used. Any parse failure gives -1.
   */
  public static int parseIntField(String content, int fieldNum, char separator )
  {
		try
		{
			return Integer.parseInt(getField(content, fieldNum, ','));
		}
		catch(Exception e)
		{
			// 出现异常返回-1
			return -1;
		}
  }

  
  /**
   * Counts fields from 1 while walking separators left to right and returns the trimmed field. A
   * line with too few fields gives "", and so does a fieldNum of 0 or less, which never matches.
   * Example: getField("a, b ,c", 2, ',') returns "b".
   */
  public static String getField( String content, int fieldNum, char separator )
  {
		int start = -1;
		int fieldCount = 1;
		while(true)
		{
			int end = content.indexOf(separator, start+1);
			if( fieldNum == fieldCount )
			{
				if( end != -1 )
				{
					return content.substring(start+1, end).trim();
				}
				else
				{
					return content.substring(start+1, content.length()).trim();
				}
			}
			else if( end == -1 )
			{
				return "";
			}
			else
			{
				fieldCount++;
				start = end;
			}
		}
	}

    /**
     * Gives -2 on failure rather than parseIntField's -1; a missing field yields "" and therefore
     * -2.
     */
    public static int parseFieldInt(String content,int fieldNum){
		try	{
                    String str = FieldRecord.getField(content,fieldNum,',');

                    return Integer.parseInt(str.trim());
            }catch(Exception ee)  {

            }
            return -2;
	}
}
