/*
 * Lists the fixed-layout fields a message carries, each with a wire id, a byte count and a kind
 * that decides how it is read. Static fields are exactly that many bytes, dynamic fields use that
 * many bytes as a length prefix, and the extended kind stands for the opcode-tagged fields that
 * fill the rest of the payload.
 */
package com.pelviza.addp.data;

/**
 * Contains Known Data Types
 * 
 *
 */
public enum FieldDataType
{
	IP( 					1, 		4, 	FieldType.STATIC ),
	PASSWORD_LEN_DATA( 		2, 		1, 	FieldType.DYNAMIC ),
	SUBNET( 				4, 		4, 	FieldType.STATIC ),
	GATEWAY( 				5, 		4, 	FieldType.STATIC ),
	MACADDRESS( 			6, 		6, 	FieldType.STATIC ),
	DHCP( 					7, 		1, 	FieldType.STATIC ),
	EDP_URL_LEN_DATA( 		8, 		1, 	FieldType.DYNAMIC ),
	EDP_ENABLED( 			9, 			-1, FieldType.STATIC ),
	PAYLOAD( 				11, 		-1, FieldType.EXENTED );
	
	private final int id;
	private final int length;
	private final FieldType type;
	
	FieldDataType(int id, int length, FieldType type)
	{
		this.id=id;
		this.length=length;
		this.type=type;
	}
	
	public FieldType getFieldType()
	{
		return type;
	}
	
	public int getLength()
	{
		return length;
	}
	
	public int getID()
	{
		return id;
	}
	
	/**
	 * Linear search over the constants; an unknown id gives null.
	 */
	public static FieldDataType parse(int id)
	{
		for(FieldDataType fdt : FieldDataType.values())
		{
			if(fdt.getID() == id)
				return fdt;
		}
		
		return null;
	}
}
