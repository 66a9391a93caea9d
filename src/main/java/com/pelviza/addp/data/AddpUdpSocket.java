/*
 * Opens one UDP socket per non-loopback IPv4 address on every network interface. Each outgoing
 * datagram goes out through all of them, and incoming datagrams from all of them land in one
 * queue. open must run before send or available, which throw otherwise. Each socket gets its own
 * listener thread that copies received bytes into the shared queue, and receive polls that queue
 * without blocking. close clears the static running flag, waits half a second so the listeners
 * notice it within their 100 ms receive timeout, then closes the sockets.
 */
package com.pelviza.addp.data;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Handles multi-cast to all network interfaces to broadcast and receive
 *
 */
public class AddpUdpSocket
{
	
	/**
	 * Null until open and again after close; send and available use null to detect the unopened
	 * state.
	 */
	private List<DatagramSocket> _sockets = null;
	
	private static volatile boolean _running = true;
	
	/**
	 * Every listener thread fills this queue and receive drains it; open replaces it, so bytes
	 * queued before a reopen are dropped.
	 */
	private BlockingQueue<byte[]> _incoming = new LinkedBlockingQueue<byte[]>();
	
	public AddpUdpSocket()
	{
		
	}
	
	public boolean open()
	{
		_sockets=new LinkedList<DatagramSocket>();
		_incoming = new LinkedBlockingQueue<byte[]>();
		
		try
		{
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			
			if(e == null)
			{
				System.out.println("No network interfaces found.");
				
				return false;
			}
			
			while(e.hasMoreElements())
			{
				Enumeration<InetAddress> ips = e.nextElement().getInetAddresses();
				
				while(ips.hasMoreElements())
				{
					InetAddress ip = ips.nextElement();
					
					// Only non-loopback IPv4 addresses get a socket, so a host with only loopback
					// or IPv6 addresses ends up with an empty list and open still returns true.
					if (ip.isLoopbackAddress())
						continue;
					if (ip instanceof Inet6Address)
						continue;
					
					// Port 0 lets the system pick a free local port for each address.
					InetSocketAddress isaddr = new InetSocketAddress(ip, 0);
					
					DatagramSocket ds = new DatagramSocket(null);
					// Reuse must be set before bind, which is why the socket is created unbound
					// with a null address.
					ds.setReuseAddress(true);
					ds.bind(isaddr);
					
					_sockets.add(ds);
					
					_running = true;
					new Thread(new SocketListener(ds), "AddpUDPSocket: " + ip.toString()).start();
				}
			}
			
			return true;
		}
		catch(Exception ex)
		{
			// A failure part way leaves the sockets opened so far in the list, with their listener
			// threads still running.
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		close();
		
		super.finalize();
	}
	
	public void close()
	{
		if(_sockets == null)
			return;
		
		_running = false;
		
		try
		{
			// The pause is longer than the 100 ms receive timeout, so each listener has come back
			// from receive and seen the cleared flag before its socket is closed.
			Thread.sleep(500);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		for(DatagramSocket ds : _sockets)
		{
			ds.disconnect();
			ds.close();
		}
		
		_sockets.clear();
		_sockets=null;
	}
	
	public void send(byte[] data, int length, InetAddress address, int port) throws Exception
	{
		if(_sockets == null)
			throw new Exception("Error, must call open first.");
		
		// The same packet goes out once per bound socket, so a host with three IPv4 addresses
		// sends it three times.
		for(DatagramSocket ds : _sockets)
		{
			DatagramPacket ds_packet = new DatagramPacket(data, length, address, port);

			ds.send(ds_packet);
		}
	}
	
	public boolean available() throws Exception
	{
		if(_sockets == null)
			throw new Exception("Error, must call open first.");
		
		return _incoming.size() > 0;
	}
	
	public byte[] receive()
	{
		// Returns null at once when nothing is queued, so callers poll this method rather than
		// block on it.
		if(_incoming.size() == 0)
			return null;
		
		try
		{
			
			return _incoming.take();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		} 
	
		return null;
	}
	
	/*
	 * SocketListener monitors the UDP socket that is specified
	 * in the constructor and forwards incoming data to the queue.
	 */
	private class SocketListener implements Runnable
	{
		private final DatagramSocket _socket;
		
		public SocketListener(DatagramSocket socket)
		{
			_socket= socket;
		}
		
		@Override
		public void run()
		{
			// DatagramSocket.receive cuts any datagram longer than this 7 KB buffer to fit.
			final byte[] bx = new byte[7*1024];
			
			final DatagramPacket packet = new DatagramPacket(bx, bx.length);
			
			try
			{
				// The short timeout makes receive throw SocketTimeoutException every 100 ms; the
				// outer catch swallows it so the loop can recheck the running flag.
				_socket.setSoTimeout(100);
			} catch (SocketException e1)
			{
				e1.printStackTrace();
			}
			
			while(_running)
			{
				try
				{
					try
					{
						_socket.receive(packet);
		
					} catch(SocketException ex)
					{
						System.err.println("Socket error while trying to read from Datagram Socket");
						ex.printStackTrace();
						continue;
					}
		
					if(packet.getLength() == 0)
						continue;
					
					// Only getLength bytes are copied because the shared buffer still holds the
					// tail of earlier, longer datagrams.
					byte[] msg = new byte[packet.getLength()];
					
					System.arraycopy(bx, 0, msg, 0, msg.length);
					
					//Adding only the data we got to the queue.
					_incoming.put(msg);
				}
				catch(Throwable th)
				{
					// don't care
				}
			}
		}
	}
	
}
