/*
 * Reads ADDP numbers from a byte array in big-endian order, as DataInputStream does, with the
 * width chosen at run time.
 */
package com.pelviza.addp.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Represents an ADDP - InputStream
 *
 */
public class PacketInputStream extends DataInputStream
{
	
	public PacketInputStream(byte[] data)
	{
		super(new ByteArrayInputStream(data));
	}
	
	public long readInt(int size) throws IOException
	{
		switch(size)
		{
			// Masking makes 1- and 2-byte values unsigned, so FF FF reads as 65535, not -1; a
			// 4-byte value keeps its sign.
			case 1:
				
				return read() & 0xFF;
			case 2:
				return readShort() & 0xFFFF;
			case 4:
				return readInt();
		}
		
		throw new IOException("Could not parse data.");
	}
	
	/**
	 * Uses all remaining bytes as the width, so it works only when 1, 2 or 4 bytes are left.
	 */
	public long readNumber() throws IOException
	{
		return readInt(available());
	}
}
