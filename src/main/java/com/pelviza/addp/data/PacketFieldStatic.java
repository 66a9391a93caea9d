/*
 * Holds a fixed-width field whose size comes entirely from its field kind, with no prefix on the
 * wire, so its serialized form and its data are the same array.
 */
package com.pelviza.addp.data;

import java.io.IOException;

/**
 * Represents Static Packet Data Fields
 * 
 *
 */
public class PacketFieldStatic implements PacketField
{
	
	private FieldDataType _type;
	
	private byte[] _data; 
	@Override
	public byte[] getData()
	{
		return _data;
	}

	@Override
	public byte[] toByteArray()
	{
		return _data;
	}
	
	public FieldDataType getFieldDataType()
	{
		return _type;
	}

	@Override
	public PacketInputStream getDataAsStream()
	{
		return new PacketInputStream(_data);
	}
	
	@Override
	public PacketInputStream toDataStream()
	{
		return getDataAsStream();
	}
	
	public static PacketField parse(FieldDataType fdt, byte[] data) throws IOException
	{
		return parse(fdt, new PacketInputStream(data));
	}
	
	/**
	 * Reads exactly getLength bytes, six for MACADDRESS, leaving the stream at the next field.
	 */
	public static PacketField parse(FieldDataType fdt, PacketInputStream pis) throws IOException
	{
		PacketFieldStatic pf = new PacketFieldStatic();
		
		pf._type = fdt;
		
		pf._data = new byte[pf._type.getLength()];
		
		pis.read(pf._data);
		
		return pf;
	}

}
