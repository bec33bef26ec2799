/*
 * Keeps a loaded file as a byte array that can be edited in memory and then written back out.
 * loadFile must run first: it fills filebuffer and opens bis over that same array. getByte,
 * skipBytes and readBytes then read from bis in order. setByte changes filebuffer, and saveFile
 * writes the whole buffer to a file. Failures show up as -1 return values rather than exceptions.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CFGEngine {
	ConfigLister lister;
	DataInputStream bis;
	byte[] filebuffer;
	int flength;

	public CFGEngine(ConfigLister ui)
	{
		lister = ui;
	}

	/**
	 * Returns the next byte as 0..255. It returns -1 at end of data, or when bis is still null
	 * because loadFile has not succeeded.
	 */
	public int getByte()
	{
		int result;

		try
		{
			result = bis.readUnsignedByte();
		}

		catch (Exception e)
		{
			return -1;
		}

		return result;
	}

	public void skipBytes(int count)
	{
		try
		{
			bis.skipBytes(count);
		}

		catch (Exception e)
		{
		}
	}

	public int readBytes (byte[] b, int count)
	{
		try
		{
			// The byte count actually read is ignored, so a short read still returns 0.
			bis.read (b, 0, count);
		}

		catch (Exception e)
		{
			return -1;
		}
		return 0;
	}

	// this updates the in memory copy of the file, use saveFile() to write
	public void setByte (int position, byte value)
	{
		filebuffer[position] = value;
	}

	public int saveFile(String filename)
	{
		DataOutputStream dos;
		try
		{
			dos = new DataOutputStream (new FileOutputStream (filename));
			dos.write (filebuffer, 0, filebuffer.length);
			dos.close ();
			return 0;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public int loadFile(String filename)
	{
		// reads in file, keeps it as a byte buffer for easy indexed access
		try
		{
			BufferedInputStream bis1 = new BufferedInputStream (new
				FileInputStream (filename));
			// The buffer is sized from available() when the file is opened.
			flength = bis1.available ();
			filebuffer = new byte[flength];
			bis1.read (filebuffer, 0, flength);
			bis = new DataInputStream (new ByteArrayInputStream (filebuffer));
		}

		catch (Exception e)
		{
			lister.displayMsg("File load error " + e);
			return -1;
		}
		return 0;
	}
}
