package com.pelviza.wva;

import com.pelviza.wva.async.AlarmType;
import com.pelviza.wva.async.EventChannelStateListener;
import com.pelviza.wva.async.EventFactory;
import com.pelviza.wva.async.VehicleDataListener;
import com.pelviza.wva.async.VehicleDataResponse;
import com.pelviza.wva.async.WvaCallback;
import com.pelviza.wva.exc.WvaHttpException;

import org.joda.time.DateTime;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the WVA library (a vehicle gateway client, not served): the calls DigiWvaConnection makes, done for real
 * over HTTP (web services under /ws/) and a TCP event channel that sends one JSON event a line
 * (see {@link EventFactory}). System properties: {@code wva.http.port} (default 443, or 80 without TLS) and
 * {@code wva.plainHttp} (HTTP even where TLS is asked, for a gateway stand-in on loopback) and {@code wva.event.port}
 * (the event channel's port instead of the one asked for).
 */
public class WVA {

    private final String host;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "wva-http");
        thread.setDaemon(true);
        return thread;
    });
    private String authorization;
    private boolean secure;
    private volatile Socket eventChannel;
    private volatile VehicleDataListener vehicleDataListener;

    public WVA(String host) {
        this.host = host;
    }

    public WVA useBasicAuth(String user, String password) {
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public WVA useSecureHttp(boolean secure) {
        this.secure = secure;
        return this;
    }

    public void setTime(final DateTime time, final WvaCallback<DateTime> callback) {
        executor.execute(() -> {
            try {
                JSONObject answer = request("PUT", "hw/time", new JSONObject().put("time", time.toString()));
                callback.onResponse(null, DateTime.parse(answer.getString("time")));
            } catch (Exception e) {
                callback.onResponse(e, null);
            }
        });
    }

    public void fetchVehicleData(final String endpoint, final WvaCallback<VehicleDataResponse> callback) {
        executor.execute(() -> {
            try {
                JSONObject answer = request("GET", "vehicle/data/" + endpoint, null);
                Double value = answer.isNull("value") ? null : answer.getDouble("value");
                callback.onResponse(null, new VehicleDataResponse(value, DateTime.parse(answer.getString("timestamp"))));
            } catch (Exception e) {
                callback.onResponse(e, null);
            }
        });
    }

    public void createVehicleDataAlarm(final String endpoint, final AlarmType type, final float threshold, final int seconds,
                                       final WvaCallback<Void> callback) {
        executor.execute(() -> {
            try {
                request("PUT", "config/alarms/" + endpoint, new JSONObject().put("type", type.wireName())
                        .put("threshold", threshold).put("interval", seconds));
                callback.onResponse(null, null);
            } catch (Exception e) {
                callback.onResponse(e, null);
            }
        });
    }

    public void deleteVehicleDataAlarm(final String endpoint, final AlarmType type) {
        executor.execute(() -> {
            try {
                request("DELETE", "config/alarms/" + endpoint + "?type=" + type.wireName(), null);
            } catch (Exception ignored) {
            }
        });
    }

    public void setVehicleDataListener(VehicleDataListener listener) {
        vehicleDataListener = listener;
    }

    public void removeAllVehicleDataListeners() {
        vehicleDataListener = null;
    }

    public boolean isEventChannelDisconnected() {
        Socket socket = eventChannel;
        return socket == null || socket.isClosed();
    }

    public void connectEventChannel(final int port, final EventChannelStateListener listener) {
        Thread thread = new Thread(() -> {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, Integer.getInteger("wva.event.port", port)), 10000);
            } catch (IOException e) {
                listener.onFailedConnection(this, port);
                return;
            }
            eventChannel = socket;
            listener.onConnected(this);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    VehicleDataListener target = vehicleDataListener;
                    if (target != null && !line.trim().isEmpty()) {
                        target.onEvent(EventFactory.parse(line));
                    }
                }
                if (eventChannel == socket) {
                    eventChannel = null;
                    listener.onRemoteClose(this, port);
                }
            } catch (Exception e) {
                if (eventChannel == socket) {
                    eventChannel = null;
                    listener.onError(this, e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        }, "wva-event-channel");
        thread.setDaemon(true);
        thread.start();
    }

    public void disconnectEventChannel(boolean now) {
        Socket socket = eventChannel;
        eventChannel = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private JSONObject request(String method, String path, JSONObject body) throws Exception {
        boolean tls = secure && !Boolean.getBoolean("wva.plainHttp");
        int port = Integer.getInteger("wva.http.port", tls ? 443 : 80);
        HttpURLConnection connection = (HttpURLConnection) new URL((tls ? "https" : "http") + "://" + host + ":" + port + "/ws/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (status >= 400) {
            throw WvaHttpException.forStatus(status, text);
        }
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }
}
