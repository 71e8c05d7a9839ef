/*
 * Keeps one socket connection. connect opens it on a background thread, wraps the socket's streams
 * and starts a MessageReader that queues incoming messages for pollMessage. send writes directly
 * to the output stream. connectThread marks the attempt in progress, and getState reads it
 * together with established to report connecting, connected or not connected. disconnect stops the
 * reader and then closes the streams and socket in turn.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class NetworkClient {
    private SocketConnection socket;
    private MessageReader reader;
    private DataInputStream input;
    private DataOutputStream output;
    /**
     * Updated by connect and pollMessage, while lastSend is updated by connect and send.
     */
    public long lastActivity;
    public long lastSend;
    private long lastTime;
    /**
     * The sum of the length bytes of every message sent without error.
     */
    public long bytesSent;
    private boolean connected;
    private Thread connectThread;
    public boolean established;
    private String host;
    private int port;
    private long timeout;

    public NetworkClient() {
        this.reader = null;
        this.input = null;
        this.output = null;
        this.lastActivity = 0L;
        this.lastSend = 0L;
        this.lastTime = 0L;
        this.connected = false;
        this.connectThread = null;
        this.established = false;
        this.host = "";
        this.port = 0;
        this.timeout = 10L;
    }

    public final synchronized void connect(String hostName, int portNumber, int mode, int flags) {
        this.host = hostName;
        this.port = portNumber;
        // All three timestamps start at the moment connect is called.
        this.lastTime = this.lastSend = (this.lastActivity = System.currentTimeMillis());
        // An attempt still open or still opening is torn down before a new one starts.
        if (this.established || this.connectThread != null) {
            this.disconnect();
        }
        this.connectThread = new Thread(){

            @Override
            public final void run() {
                // established ends true only if openSocket succeeded. Clearing connectThread then
                // lets getState report the outcome. An attempt dropped since changes neither.
                NetworkClient.this.established = false;
                this.setPriority(Thread.MAX_PRIORITY);
                boolean opened = NetworkClient.this.openSocket();
                if (NetworkClient.this.connectThread == this) {
                    NetworkClient.this.established = opened;
                    NetworkClient.this.connectThread = null;
                }
            }
        };
        this.connectThread.start();
        try {
            // This sleep runs inside a synchronized method, so getState, disconnect and isReady
            // wait about 600 ms while the socket opens.
            Thread.sleep(600L);
        }
        catch (Exception e) {
            return;
        }
    }

    public final synchronized void disconnect() {
        this.established = false;
        this.connected = false;
        // Clearing connectThread marks any attempt still opening as dropped, so that attempt will
        // close its own socket.
        this.connectThread = null;
        if (this.reader != null) {
            // The stop flag is set before the input is closed, so a read error that the close
            // causes in the reader is not recorded as a failure.
            this.reader.requestStop();
        }
        if (this.input != null) {
            try {
                this.input.close();
            }
            catch (IOException e) {} finally {
                this.input = null;
            }
        }
        if (this.reader != null) {
            try {
                // Waits for the reader thread to end before the output and socket are closed.
                this.reader.join();
            }
            catch (InterruptedException e) {}
        }
        this.reader = null;
        if (this.output != null) {
            try {
                this.output.close();
            }
            catch (IOException e) {} finally {
                this.output = null;
            }
        }
        if (this.socket != null) {
            try {
                this.socket.close();
            }
            catch (IOException e) {} finally {
                this.socket = null;
            }
        }
        System.gc();
    }

    private boolean openSocket() {
        try {
            SocketConnection opened = (SocketConnection)Connector.open(new StringBuffer().append("socket://").append(this.host).append(":").append(this.port).toString());
            // An attempt that connect or disconnect dropped while it was opening closes its own
            // socket and leaves the current one alone.
            if (this.connectThread != Thread.currentThread()) {
                opened.close();
                return false;
            }
            this.socket = opened;
            this.input = this.socket.openDataInputStream();
            this.output = this.socket.openDataOutputStream();
            if (this.input == null) return false;
            if (this.output == null) return false;
            // The reader gets the current timeout and starts queuing messages at once.
            this.reader = new MessageReader(this.input, this.timeout);
            this.reader.start();
            this.connected = true;
            return true;
        }
        catch (Exception e) {
            // Only the current attempt clears the shared fields; a dropped attempt leaves them to
            // the attempt that replaced it.
            if (this.connectThread == Thread.currentThread()) {
                this.input = null;
                this.socket = null;
                this.reader = null;
            }
            return false;
        }
    }

    public final byte[] pollMessage() {
        if (this.reader != null) {
            // Every poll counts as activity, even when no message is waiting.
            this.lastTime = System.currentTimeMillis();
            this.lastActivity = this.lastTime;
            return this.reader.pollMessage();
        }
        return null;
    }

    // The first byte of a message holds its length
    public final boolean send(byte[] message) {
        if (!this.connected) {
            return false;
        }
        try {
            // Writes exactly message[0] bytes, so a message whose first byte is 10 sends its bytes
            // 0 to 9.
            this.output.write(message, 0, message[0]);
            this.output.flush();
            this.bytesSent += message[0];
            this.lastTime = System.currentTimeMillis();
            this.lastSend = this.lastTime;
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Also updates a running reader, so the change applies to the current connection.
     */
    public final void setTimeout(long newTimeout) {
        this.timeout = newTimeout;
        if (this.reader != null) {
            this.reader.timeout = newTimeout;
        }
    }

    public final int availableBytes() {
        if (this.reader != null) {
            return this.reader.available();
        }
        return 0;
    }

    public final int pendingMessages() {
        if (this.reader != null) {
            return this.reader.pendingCount();
        }
        return 0;
    }

    /**
     * Returns 1 once an attempt has finished and succeeded, 0 while an attempt is running, and -1
     * otherwise, including after disconnect or a failed open.
     */
    public final synchronized int getState() {
        if (this.connectThread == null && this.established) {
            return 1;
        }
        if (this.connectThread != null) {
            return 0;
        }
        return -1;
    }

    /**
     * True only when both streams and the reader exist and the reader has not hit a read failure.
     */
    public final synchronized boolean isReady() {
        if (this.input != null && this.output != null && this.reader != null) {
            return this.reader.isRunning();
        }
        return false;
    }
}
