/*
 * Holds an opcode-tagged field: a one-byte opcode, a one-byte length and the data. parse reads one
 * such field, and toByteArray writes the same three parts back. When the opcode has a fixed
 * length, that length overrides the length byte read from the stream.
 */
package com.pelviza.addp.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents Extended Packet Data Fields
 * 
 *
 */
public class PacketFieldExtended implements PacketField
{
	private PayloadOpCode _opcode;
	
	private long _length;

	private byte[] _data;

	public PayloadOpCode getOpcode()
	{
		return _opcode;
	}
	
	public long getLength()
	{
		return _length;
	}
	
	
	@Override
	public byte[] getData()
	{
		return _data;
	}

	@Override
	public PacketInputStream getDataAsStream()
	{
		return new PacketInputStream(_data);
	}
	
	@Override
	public byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PacketOutputStream pos = new PacketOutputStream(baos);
		
		try
		{
			pos.writeInt(_opcode.intValue(), 1);
			pos.writeInt(_length, 1);
			pos.write(_data);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return baos.toByteArray();
	}
	
	@Override
	public PacketInputStream toDataStream()
	{
		return new PacketInputStream(toByteArray());
	}

	public static PacketField parse(PacketInputStream pis) throws IOException
	{
		final PacketFieldExtended pf = new PacketFieldExtended();
		
		// Both header bytes are read before the opcode is checked, so an unknown field can still
		// be skipped by its length.
		long opCode = pis.readInt(1);
		pf._opcode = PayloadOpCode.parse((int) opCode);
		pf._length=pis.readInt(1);
		
		if(pf._opcode==null)
		{
			System.out.println("Unknown Field OP Code Type: " + opCode);
			pis.skipBytes((int) pf._length);
			// Null tells Payload.parse to move on to the next field.
			return null;
		}
		
		// Opcodes with a fixed length in PayloadOpCode read that many bytes whatever the length
		// byte says. A length of -1 marks a variable-length opcode, which uses the length byte as
		// read.
		if(pf._opcode.length() != -1)
			pf._length=pf._opcode.length();
		
		pf._data = new byte[(int) pf._length];
		pis.read(pf._data);
		
		if(pf._opcode == PayloadOpCode.ADDP_MAC)
		{
			byte b = pf._data[0];
		}
		
		return pf;
	}

}
