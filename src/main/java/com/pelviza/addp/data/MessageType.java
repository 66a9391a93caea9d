/*
 * Maps each ADDP message type to the number carried in the 2-byte type field of the header, with
 * each request and its reply on neighbouring numbers.
 */
package com.pelviza.addp.data;

/**
 * Represents the Operation Codes for ADDP Messages
 * 
 *
 */
public enum MessageType
{
	NULL( 				0 ),
	CONF_REQ( 			1 ),
	CONF_REPLY( 		2 ),
	SET_ADDR( 			3 ),
	SET_ADDR_REPLY( 	4 ),
	REBOOT( 			5 ),
	REBOOT_REPLY( 		6 ),
	DHCP( 				7 ),
	DHCP_REPLY( 		8 ),
	SET_WL( 			9 ),
	SET_WL_REPLY( 		10),
	COUNTRY_LIST_REQ( 	11),
	COUNTRY_LIST_REPLY( 12),
	EDP( 				13),
	CMD_CNT( 			14);
	
	private final int type;

	MessageType(int type)
	{
		this.type = type;
	}
	
	public int intValue()
	{
		return this.type;
	}
	
	/**
	 * Falls back to NULL rather than returning null, so callers always get a constant.
	 */
	public static MessageType getMessageTypeByOpcode(int opCode)
	{
		for(MessageType mt : MessageType.values())
		{
			if(mt.type == opCode)
				return mt;
			if(mt.type == opCode+1)
				return mt;
		}
		
		return MessageType.NULL;
	}
}
