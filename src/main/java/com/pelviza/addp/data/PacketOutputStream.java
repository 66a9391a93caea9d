/*
 * Writes big-endian numbers whose width of 1, 2 or 4 bytes is chosen at run time, the counterpart
 * of PacketInputStream.readInt.
 */
package com.pelviza.addp.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *  Represents an ADDP - OutputStream
 * 
 *
 */
class PacketOutputStream extends DataOutputStream
{

	public PacketOutputStream(OutputStream out)
	{
		super(out);
	}
	
	/**
	 * The cast drops bits beyond the width, so 258 written in one byte becomes 02; any other width
	 * throws.
	 */
	public void writeInt(long val, int size) throws IOException
	{
		switch(size)
		{
			case 1:
				writeByte((byte) val);
				break;
			case 2:
				writeShort((short) val);
				break;
			case 4:
				writeInt((int) val);
				break;
			default:
				throw new IOException();
		}
	}

}
