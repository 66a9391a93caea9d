/*
 * Stores a message's fields in two tables: one for the fixed-layout fields keyed by field kind,
 * and one for the opcode-tagged fields keyed by opcode. Building and parsing both walk the field
 * list that MessageFormat gives for the message type, so the wire order follows that list.
 * Serializing writes only the fixed-layout fields. Parsing reads them in list order, then reads
 * tagged fields until the bytes run out.
 */
package com.pelviza.addp.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Represents the Payload of an ADDP - Message
 * 
 *
 */
public class Payload
{
	private final Hashtable<PayloadOpCode, PacketField> _dyn_payload;
	/**
	 * Dynamic fields are kept here too, since they are keyed by field kind like static ones.
	 */
	private final Hashtable<FieldDataType, PacketField> _sta_payload;
	
	private final MessageType _msgType;
	
	public Payload(MessageType type)
	{
		_dyn_payload = new Hashtable<PayloadOpCode, PacketField>();
		_sta_payload = new Hashtable<FieldDataType, PacketField>();
		
		_msgType=type;
	}
	
	public PacketField getData(PayloadOpCode poc)
	{
		return _dyn_payload.get(poc);
	}

	public PacketField getData(FieldDataType fld)
	{
		return _sta_payload.get(fld);
	}
	
	public void putData(PayloadOpCode poc, PacketField pf)
	{
		_dyn_payload.put(poc, pf);
	}
	
	public void putData(FieldDataType fld, PacketField pf)
	{
		_sta_payload.put(fld, pf);
	}
	
	public byte[] getBytes() throws IOException
	{
		ByteArrayOutputStream pos = new ByteArrayOutputStream();
		PacketOutputStream os = new PacketOutputStream(pos);
		
		FieldDataType[] fdts = MessageFormat.getFormat(_msgType);
		
		for(FieldDataType fdt : fdts)
		{	
			// Dynamic and static fields share a branch because each field's own toByteArray adds
			// any length prefix.
			switch(fdt.getFieldType())
			{
				case DYNAMIC:
				case STATIC:
					PacketField pf = _sta_payload.get(fdt);
					
					os.write(pf.toByteArray());
					
					break;
				// Tagged fields are only read, never written, so messages built here carry none.
				case EXENTED:
					break;
			}
		}

		return pos.toByteArray();
	}
	
	/**
	 * Reads the fields of the given message type's format from the payload bytes.
	 */
	public  static Payload parse(MessageType messageType, byte[] payload) throws Exception
	{
		Payload p= new Payload(messageType);
		
		PacketInputStream pis = new PacketInputStream(payload);
		
		FieldDataType[] fdts =  MessageFormat.getFormat(messageType);

		// A type with no known format gives a null payload, which Message.parse stores as it is.
		if(fdts == null)
		{
			System.out.println("MessageFormat for " + messageType.toString() + " Doesn't exist.");
			return null;
		}
		
		for(FieldDataType fdt : fdts)
		{	
			switch(fdt.getFieldType())
			{
				case DYNAMIC:
				{
					PacketFieldDynamic pf = (PacketFieldDynamic) PacketFieldDynamic.parse(fdt, pis);
					
					if(pf != null)
					{
						// When a field kind appears twice in the format, the first value read is
						// kept.
						if(!p._sta_payload.containsKey(pf.getFieldDataType()))
						{
							p._sta_payload.put(pf.getFieldDataType(), pf);
						}
					}
					
					break;
				}
				case STATIC:
				{
					PacketFieldStatic pf = (PacketFieldStatic) PacketFieldStatic.parse(fdt, pis);
					
					if(pf != null && !p._sta_payload.containsKey(pf.getFieldDataType()))
					{
							p._sta_payload.put(pf.getFieldDataType(), pf);
					}
					
					break;
				}	
				case EXENTED:
					
					// extended fields take up the rest of the payload
					while(pis.available() > 0)
					{
						PacketFieldExtended pf = (PacketFieldExtended) PacketFieldExtended.parse(pis);
						// An unknown opcode has already been skipped by its length, so the loop
						// just reads on.
						if (pf == null) continue;
						
						// A repeated opcode keeps its first value; later copies are still consumed
						// from the stream.
						if(!p._dyn_payload.containsKey(pf.getOpcode()))
						{
							p._dyn_payload.put(pf.getOpcode(), pf);
						}
						
					}
					break;
			}
		}	
		
		
		return p;

	}

}
