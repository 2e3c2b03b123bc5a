/*
 * Loads a whole resource into memory and offers two separate ways to read it line by line.
 * readLine decodes masked UTF-8 through a stream over the bytes, and nextLine copies raw bytes
 * using its own position, so neither reader moves the other's cursor. If the resource cannot be
 * opened, data stays null and both readers return null.
 */
package actionengine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

final class TextFile 
{
	private InputStream stream;
	public byte[] data;
	int position = 0;
	TextFile(String name)
	{
		data = readBytes(name);
		if(data != null)
		{
			stream = new ByteArrayInputStream(data);
		}
	}
	private byte[] readBytes(String name)
	{
		InputStream in = openStream(name); 
		if(in == null)
		{
			return null;
		}
        int allread = 0;
        int maxLen = 1024;
        int len = 0;
        int count = 0;
        // 32 blocks of 1024 bytes to start with; the list doubles when a longer resource fills it.
        byte[][] bytes = new byte[32][1]; 
        for(;;)
        {
        	bytes[count] = new byte[maxLen];
        	try
        	{
        		// A read may return fewer bytes than are left, so the block is filled until the end.
        		int n;
        		len = 0;
        		while(len < maxLen && (n = in.read(bytes[count], len, maxLen-len)) > 0)
        		{
        			len += n;
        		}
        	}
        	catch(Exception e)
        	{
        		len = 0;
        	}
        	// end of stream counts as nothing read
        	if(len < 0)
        	{
        		len = 0;
        	}
        	allread += len;
        	// Only the end of the resource leaves a block short, so len holds the size of the last one.
        	if(len != maxLen)
        	{
        		break;
        	}
        	count++;
        	// After 32 full blocks (32 KB) the block list doubles to 64; only the block references
        	// are copied.
        	if(count == bytes.length)
        	{
        		byte[][] more = new byte[count*2][];
        		System.arraycopy(bytes, 0, more, 0, count);
        		bytes = more;
        	}
        }

        try
        {
        	in.close();
        }
        catch(Exception e){}
        // Example: 2500 bytes fill blocks of 1024, 1024 and 452, leaving count 2 and len 452. A
        // size that is an exact multiple ends with an empty block and len 0.
        byte[] buf = new byte[allread];
        try
        {
        	allread = 0; 
        	for(int i=0;i<=count;i++)
        	{
        		// Every block before the last is full, so only the last copies just len bytes.
        		System.arraycopy(bytes[i], 0, buf, allread, i==count ? len : maxLen);
        		allread += i==count ? len : maxLen;
        	}        	
        }
        catch (Exception e)
        {
        	System.out.println("TextFile read file error");
			e.printStackTrace();
        }
		return buf;
	}
	private InputStream openStream(String name)
	{
		try 
		{
			System.out.println("???????????????="+name);
			// Any failure to open gives null, which readBytes passes on as a null result.
			return GameCanvas2.openResource(this.getClass(), name);
		} 
		catch (Exception e) 
		{
			return null;
		}
	}
	final void close() 
	{
		// With data cleared, both readers return null afterwards.
		data = null;
		try
		{
			if(stream != null)
			{
				stream.close();
				stream = null;
			}
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
		}
	}

	final String readLine() 
    {
		if(data==null)
		{
			return null;
		}
        int c = '\n';
        StringBuffer sb = new StringBuffer();
        try
        {
	        for (c = readUtf8Char(); c != -1 && c != '\n'; c = readUtf8Char())
	        {
	            if (c != '\r') 
	            {
	                sb.append((char) c);
	            }
	        }
        }
        catch (java.io.IOException e)
        {
    		e.printStackTrace();
        }
        // Null comes only at the end of the stream with nothing read. A blank line gives an empty
        // string, and since \r is skipped, lines ending in \r\n come out without it.
        if (sb.length() == 0)
        {
            if (c == -1) 
            {
                return null;
            }
            return "";
        }
        return sb.toString();
    }
    // reads one UTF-8 character whose bytes are XOR-masked with 62
    private int readUtf8Char() throws IOException 
    {
        int c1 = stream.read();
        if (c1 == -1) 
        {
            return -1;
        }
        c1 ^= 62;
        if ((c1 & 0x80) == 0) 
        {
            return c1;
        }
        int c2;
        if ((c1 & 0xe0) == 0xc0) 
        {
            c2 = stream.read() ^ 62;
            return ((c1 & 0x1f) << 6) | (c2 & 0x3f);
        }
        if ((c1 & 0xf0) == 0xe0) 
        {
            c2 = stream.read() ^ 62;
            int c3 = stream.read() ^ 62;
            // Example: masked bytes 0xE4 0xB8 0xAD combine to 0x4000 | 0xE00 | 0x2D = 0x4E2D.
            return ((c1 & 0xf) << 12) | ((c2 & 0x3f) << 6) | (c3 & 0x3f);
        }
        return 0;
    }

    public final String nextLine() 
    {
		if(data==null)
		{
			return null;
		}
        int count = 0;
        StringBuffer sb = new StringBuffer();
		for(int i=position;i<data.length;i++)
		{
			// count includes the terminator, so position moves past it; for a \r\n pair the \n is
			// left, and the next call returns an empty string.
			count ++;
			if(data[i]=='\r' || data[i]=='\n')
			{
				break;
			}
			else
			{
				// Each byte becomes one char directly, with no mask and no UTF-8 decoding.
				sb.append((char)data[i]);
			}
		}
		position += count;
		// At the end of data this returns an empty string rather than null.
		return sb.toString().trim();
    }
}
