/*
 * Holds a length-prefixed field. The field kind sets the width of the prefix, and the data follows
 * it. parse reads the prefix and then that many bytes; toByteArray writes the prefix back before
 * the data, while getData and getDataAsStream give the data alone.
 */
package com.pelviza.addp.data;

import java.io.ByteArrayOutputStream;

/**
 * Represents Dynamic Packet Data Fields
 * 
 *
 */
public class PacketFieldDynamic implements PacketField
{
	/**
	 * The field kind stored here also supplies the width of the length prefix.
	 */
	private FieldDataType _tLength;
	
	private long _length;
	private byte[] _data;
	
	public FieldDataType getFieldDataType()
	{
		return _tLength;
	}
	
	@Override
	public byte[] getData()
	{
		return _data;
	}

	@Override
	public byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		PacketOutputStream pos = new PacketOutputStream(baos);
		
		try
		{
			pos.writeInt(_length, _tLength.getLength());
			pos.write(_data);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return baos.toByteArray();
	}

	@Override
	public PacketInputStream getDataAsStream()
	{
		return new PacketInputStream(_data);
	}
	
	@Override
	public PacketInputStream toDataStream()
	{
		return new PacketInputStream(toByteArray());
	}
	
	public static PacketField parse(FieldDataType fdt, byte[] data) throws Exception
	{
		return parse(fdt, new PacketInputStream(data));
	}
	
	/**
	 * With a one-byte prefix, the stream 03 61 62 63 gives a length of 3 and data 61 62 63, and
	 * the stream is left at the next field.
	 */
	public static PacketField parse(FieldDataType fdt, PacketInputStream pis) throws Exception
	{
		PacketFieldDynamic pf = new PacketFieldDynamic();
		
		pf._tLength = fdt;
		
		pf._length = pis.readInt(fdt.getLength());
		pf._data = new byte[(int) pf._length];
		
		pis.read(pf._data);
		
		return pf;
	}
}
