/*
 * Builds and parses ADDP packets made of a 4-byte magic cookie, a 2-byte message type, a 2-byte
 * payload length, then the payload. The static factories create a message of one type, fill its
 * payload with the MAC, the password and any type-specific fields, and getBytes serializes it.
 * parse goes the other way and lets Payload split the body into fields. Lookups return null when a
 * field is absent, whether looked up by field kind or by extended opcode.
 */
package com.pelviza.addp.data;

import com.pelviza.addp.MacAddress;
import com.pelviza.addp.MagicCookie;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;

/**
 * Represents an ADDP Message Packet
 *
 */
public class Message
{
	public final MagicCookie _cookie;
	
	private MessageType _type;
	
	private Payload _payload;
	
	/**
	 * Private, so messages come only from the factories or from parse; the payload starts empty
	 * but knows the type that decides its field order.
	 */
	private Message(MagicCookie mc, MessageType type)
	{
		_type=type;
		_cookie=mc;
		_payload = new Payload(type);
	}
	
	public MagicCookie getMagicCookie()
	{
		return _cookie;
	}
	
	public MessageType getType()
	{
		return _type;
	}
	
	/**
	 * Looks in the fixed-layout fields; for a dynamic field this gives the bytes after its length
	 * prefix.
	 */
	public byte[] getData(FieldDataType fdt)
	{
		PacketField pf = _payload.getData(fdt);
		
		if(pf != null)
			return pf.getData();
		
		return null;
	}
	
	public PacketInputStream getDataAsStream(FieldDataType fdt)
	{
		PacketField pf = _payload.getData(fdt);
		
		if(pf != null)
			return pf.getDataAsStream();
		
		return null;
	}
	
	/**
	 * Looks in the opcode-tagged fields, which only parse fills.
	 */
	public byte[] getData(PayloadOpCode poc)
	{
		PacketField pf = _payload.getData(poc);
		
		if(pf != null)
			return pf.getData();
		
		return null;
	}

	public PacketInputStream getDataAsStream(PayloadOpCode poc)
	{
		PacketField pf = _payload.getData(poc);
		
		if(pf != null)
			return pf.getDataAsStream();
		
		return null;
	}
	
	public byte[] getBytes()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PacketOutputStream pos = new PacketOutputStream(baos);
			
			pos.write(_cookie.getBytes());
			pos.writeInt(_type.intValue(), 2);
			
			byte[] pback = _payload.getBytes();
			
			// The length is written after the payload is built because it counts the payload bytes
			// only, not the 8-byte header.
			pos.writeInt(pback.length, 2);
			pos.write(pback);
			
			return baos.toByteArray();
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	
		// Null means serialization failed; the exception is only printed.
		return null;
	}
	
	public static Message newSearch(MagicCookie mc, MacAddress address)
	{
		try
		{
			Message m = new Message(mc, MessageType.CONF_REQ);
			m.setMAC(address);
			
			return m;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Any exception is swallowed and null returned, so callers must check for null.
	 */
	public static Message rebootDevice(MagicCookie mc, MacAddress address, String password)
	{
		try
		{
			Message m = new Message(mc, MessageType.REBOOT);
			m.setMAC(address);
			m.setPassword(password);
			
			return m;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public static Message setDHCP(MagicCookie mc, MacAddress address, boolean enabled, String password)
	{
		try
		{
			Message m = new Message(mc, MessageType.DHCP);
			m.setMAC(address);
			m.setPassword(password);
			
			PacketField pf;
			
			// The DHCP field is one byte: 1 to enable, 0 to disable.
			byte bx[] = new byte[1];
			bx[0] = (byte) (enabled ? 0x01 : 0x00);
			
			pf = PacketFieldStatic.parse(FieldDataType.DHCP,  bx);
			
			m._payload.putData(FieldDataType.DHCP, pf);
			
			return m;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public static Message setNetwork(MagicCookie mc, MacAddress address, Inet4Address addr, Inet4Address subnet, Inet4Address gateway, String password)
	{
		try
		{
			Message m = new Message(mc, MessageType.SET_ADDR);
			m.setMAC(address);
			m.setPassword(password);
			
			PacketField pf;
			
			// Each address goes in as its 4 raw bytes, matching the fixed length of the IP, SUBNET
			// and GATEWAY fields.
			pf = PacketFieldStatic.parse(FieldDataType.IP,  addr.getAddress());
			m._payload.putData(FieldDataType.IP, pf);
			
			pf = PacketFieldStatic.parse(FieldDataType.SUBNET,  subnet.getAddress());
			m._payload.putData(FieldDataType.SUBNET, pf);
			
			pf = PacketFieldStatic.parse(FieldDataType.GATEWAY,  gateway.getAddress());
			m._payload.putData(FieldDataType.GATEWAY, pf);
			
			return m;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private void setPassword(String password)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PacketOutputStream pos = new PacketOutputStream(baos);
			
			// the length prefix counts encoded bytes, not characters
			byte[] passwordBytes = password.getBytes("UTF-8");
			// The prefix width comes from PASSWORD_LEN_DATA, which is one byte, so the password
			// "abc" becomes 03 61 62 63.
			pos.writeInt(passwordBytes.length, FieldDataType.PASSWORD_LEN_DATA.getLength());
			pos.write(passwordBytes);
			
			// Reparsing the built bytes yields a dynamic field whose toByteArray writes back the
			// same prefix and data.
			PacketField pf = PacketFieldDynamic.parse(FieldDataType.PASSWORD_LEN_DATA, baos.toByteArray());
			
			_payload.putData(FieldDataType.PASSWORD_LEN_DATA, pf);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	private void setMAC(MacAddress address) 
	{
		
		try
		{
			PacketField pf = PacketFieldStatic.parse(FieldDataType.MACADDRESS, address.getBytes());
			
			_payload.putData(FieldDataType.MACADDRESS, pf);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parses a raw ADDP packet: magic cookie, opcode, payload length and payload.
	 */
	public static Message parse(byte[] msgBytes) throws Exception
	{
		PacketInputStream pis = new PacketInputStream(msgBytes);
		
		byte bx[]=new byte[4];
		pis.read(bx);
		
		MagicCookie cookie = MagicCookie.parse(bx, 0);
		
		short opCode = pis.readShort();
		
		Message m = new Message(cookie, MessageType.getMessageTypeByOpcode(opCode));
		m._type= MessageType.getMessageTypeByOpcode(opCode);
		
		// Read as unsigned, so the length ranges from 0 to 65535.
		long payload_length = pis.readInt(2);
		
		bx= new byte[(int) payload_length];
		pis.read(bx);
		
		// Replaces the empty payload made by the constructor; the result is null when no format
		// exists for the type.
		m._payload = Payload.parse(m._type, bx);
		
		return m;
	}
	
	
	
}
