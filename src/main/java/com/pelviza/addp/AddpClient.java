/*
 * Discovers and configures devices over UDP broadcast using the ADDP message format. A search
 * sends one search message per known magic cookie to the broadcast MAC, then gathers the replies
 * into a map keyed by MAC string until the socket has been quiet for the wait time. The async
 * variant runs the same loop on a Worker thread and reports each device to a listener. Each
 * configuration call sends one message and treats the first reply as its result. Every path uses
 * the one shared socket, opening it at the start of an exchange and closing it in a finally block.
 */
package com.pelviza.addp;

import com.pelviza.addp.data.AddpUdpSocket;
import com.pelviza.addp.data.Message;
import com.pelviza.addp.utils.Globals;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AddpClient {

    /**
     * Replaced with a fresh Hashtable at the start of every search, and null until the first
     * search runs.
     */
    private Map<String, AddpDevice> _devices;
    /**
     * Seconds of silence to wait for replies; it also sets how long an async search waits for the
     * previous worker to end.
     */
    private int queryTimeout = Globals.QUERY_TIMEOUT;
    private final AddpUdpSocket _sock = new AddpUdpSocket();

    public int getWaitTimeInSeconds() {
        return this.queryTimeout;
    }

    public void setWaitTimeInSeconds(int queryTimeout) {
        this.queryTimeout = queryTimeout;
    }

    public AddpClient() {
    }

    public static List<MagicCookie> getMagicCookieList() {
        return Globals.COOKIES;
    }

    public boolean searchForDevices() {
        _devices = new Hashtable<>();

        try {
            InetAddress addr = Globals.BROADCAST_IP;
            if (false == _sock.open()) {
                return false;
            }

            // One search per cookie, each addressed to FF:FF:FF:FF:FF:FF so that any device
            // answering to that cookie may reply.
            for (int i = 0; i < Globals.COOKIES.size(); i++) {
                Message msg = Message.newSearch(Globals.COOKIES.get(i), new MacAddress("FF:FF:FF:FF:FF:FF"));
                byte[] b = msg.getBytes();
                _sock.send(b, b.length, addr, Globals.BROADCAST_PORT);
            }

            long timeoutAt = System.currentTimeMillis() + queryTimeout * 1000;
            while (System.currentTimeMillis() < timeoutAt) {
                if (_sock.available()) {
                    byte[] responseBuffer = _sock.receive();
                    if (null != responseBuffer) {
                        Message response = Message.parse(responseBuffer);
                        AddpDevice device = new AddpDevice(response);
                        // Keyed by MAC text, so a device that answers several cookies keeps only
                        // its last reply.
                        _devices.put(device.getMAC().toString(), device);
                    }
                    // Any packet that arrives pushes the deadline out again, so the loop ends only
                    // after queryTimeout seconds with nothing arriving. For example, with a wait
                    // of 2 and replies at 0.5 s and 1.8 s, the search ends near 3.8 s.
                    timeoutAt = System.currentTimeMillis() + queryTimeout * 1000;
                }
                else {
                    // Polls every 100 ms instead of blocking in receive.
                    Thread.sleep(100);
                }

            }

            return true;

        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            // A failed open and any exception both give false; the finally block still closes the
            // socket.
            return false;
        }
        finally {
            _sock.close();
        }
    }

    /**
     * Thread of the latest async search, kept so that a new search can wait for it.
     */
    private Worker worker = null;


    public boolean searchForDevicesAsync(DeviceFoundListener listener) {
        if( listener == null )
            return false;

        if( worker != null  ) {
            try {
                // Waits up to twice the wait time (queryTimeout * 2000 ms), since a search needs
                // at least queryTimeout seconds of silence before it ends.
                worker.join(queryTimeout * 2000);
            } catch (InterruptedException e) {}

            // If the previous search is still running, no new one starts and false is returned.
            if( worker.getState() != Thread.State.TERMINATED)
                return false;
        }

        _devices = new Hashtable<>();
        // The Worker constructor starts the thread, so this returns true at once and results
        // arrive through the listener.
        worker = new Worker(listener);
        return true;
    }

    public Map<String, AddpDevice> getDevices() {
        return _devices;
    }


    public AddpDevice.AddpError rebootDevice(AddpDevice device, String password) {
        // A null message from the builder is reported as NO_RESPONSE, the same as a missing reply.
        Message msg = Message.rebootDevice(device.getMagicCookie(), device.getMAC(), password );
        if( msg == null )
            return AddpDevice.AddpError.NO_RESPONSE;

        Message response = sendAndReceive(msg.getBytes());
        if( response == null )
            return AddpDevice.AddpError.NO_RESPONSE;
        // The reply is wrapped as a device only to read its error field; a reply without one maps
        // to UNKNOWN.
        AddpDevice dev = new AddpDevice(response);
        return dev.getError();
    }

    public AddpDevice.AddpError setDHCP(AddpDevice device, boolean isDHCP, String password) {
        Message msg = Message.setDHCP(device.getMagicCookie(), device.getMAC(), isDHCP, password );
        if( msg == null )
            return AddpDevice.AddpError.NO_RESPONSE;

        Message response = sendAndReceive(msg.getBytes());
        if( response == null )
            return AddpDevice.AddpError.NO_RESPONSE;
        AddpDevice dev = new AddpDevice(response);
        return dev.getError();
    }

    public AddpDevice.AddpError setNetwork(AddpDevice device, Inet4Address ip, Inet4Address mask, Inet4Address gw, String password) {
        Message msg = Message.setNetwork(device.getMagicCookie(), device.getMAC(), ip, mask, gw, password );
        if( msg == null )
            return AddpDevice.AddpError.NO_RESPONSE;

        Message response = sendAndReceive(msg.getBytes());
        if( response == null )
            return AddpDevice.AddpError.NO_RESPONSE;
        AddpDevice dev = new AddpDevice(response);
        return dev.getError();
    }


    /**
     * Sends one buffer to the broadcast address and returns the first received packet parsed as a
     * Message. It returns null on a failed open, a timeout or an exception, and resets its
     * deadline the same way searchForDevices does.
     */
    private Message sendAndReceive(byte[] dataBuffer) {
        try {
            InetAddress addr = Globals.BROADCAST_IP;
            if (false == _sock.open()) {
                return null;
            }

            _sock.send(dataBuffer, dataBuffer.length, addr, Globals.BROADCAST_PORT);

            long timeoutAt = System.currentTimeMillis() + queryTimeout * 1000;
            while (System.currentTimeMillis() < timeoutAt) {
                if (_sock.available()) {
                    byte[] responseBuffer = _sock.receive();
                    if (null != responseBuffer) {
                        return Message.parse(responseBuffer);
                    }
                    timeoutAt = System.currentTimeMillis() + queryTimeout * 1000;
                }
                else {
                    Thread.sleep(100);
                }
            }

            return null;

        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            return null;
        }
        finally {
            _sock.close();
        }
    }

    /**
     * Class to perform Async search
     */
    private class Worker extends Thread {
        private DeviceFoundListener listener = null;

        /**
         * Sets the listener before start() so that run sees it; the thread name identifies it in
         * thread dumps.
         */
        public Worker(DeviceFoundListener listener) {
            this.setName("Device hunter");
            this.listener = listener;
            this.start();
        }

        /**
         * Runs the same broadcast-and-collect loop as searchForDevices, but also hands each device
         * to onFound on this thread. onSearchComplete runs in finally, after the socket closes,
         * even when an exception ends the search.
         */
        @Override
        public void run() {
            super.run();
            try {
                InetAddress addr = Globals.BROADCAST_IP;
                _sock.open();

                for (int i = 0; i < Globals.COOKIES.size(); i++) {
                    Message msg = Message.newSearch(Globals.COOKIES.get(i), new MacAddress("FF:FF:FF:FF:FF:FF"));
                    byte[] b = msg.getBytes();
                    _sock.send(b, b.length, addr, Globals.BROADCAST_PORT);
                }

                long timeoutAt = System.currentTimeMillis() + queryTimeout * 1000;
                while (System.currentTimeMillis() < timeoutAt) {
                   if (_sock.available()) {
                        byte[] responseBuffer = _sock.receive();
                        if (null != responseBuffer) {
                            Message response = Message.parse(responseBuffer);
                            AddpDevice device = new AddpDevice(response);
                            _devices.put(device.getMAC().toString(), device);
                            listener.onFound(device.getMAC().toString(), device);
                        }
                        timeoutAt = System.currentTimeMillis() + queryTimeout * 1000;
                    }
                    else {
                        Thread.sleep(100);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                _sock.close();
                listener.onSearchComplete();
            }
        }
    }

}
