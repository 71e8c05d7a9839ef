/*
 * Reads length-framed messages from a stream on its own thread and queues them for a consumer on
 * another thread. run repeats readMessage until a read fails or requestStop sets the stop flag,
 * appending each complete message to the Vector. pollMessage hands the messages out oldest first.
 * A failed read marks the reader as no longer running, which callers see through isRunning.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MessageReader
extends Thread {
    public DataInputStream input;
    private byte[] currentMessage;
    private Vector messages;
    private int queuedCount;
    public long timeout;
    private boolean failed;
    private boolean stopRequested;
    private byte header;

    public MessageReader(DataInputStream inputStream, long readTimeout) {
        this.input = null;
        this.currentMessage = null;
        this.messages = new Vector();
        this.queuedCount = 0;
        this.timeout = 10L;
        this.failed = false;
        this.stopRequested = false;
        this.header = 0;
        this.input = inputStream;
        this.timeout = readTimeout;
    }

    @Override
    public final void run() {
        this.setPriority(Thread.NORM_PRIORITY);
        // A missing stream counts as failed, so the loop never runs.
        this.failed = this.input == null;
        while (!this.failed && !this.stopRequested) {
            this.readMessage();
            if (this.currentMessage == null) continue;
            ++this.queuedCount;
            this.messages.addElement(this.currentMessage);
        }
        try {
            Thread.sleep(this.timeout);
        }
        catch (InterruptedException e) {
            return;
        }
    }

    private byte[] readMessage() {
        int length;
        this.currentMessage = null;
        try {
            this.header = (byte)this.input.read();
            byte[] message = null;
            int offset = 1;
            // A positive first byte is the whole message length including itself: a first byte of
            // 5 means 4 more bytes are read.
            if (this.header > 0) {
                length = this.header;
                message = new byte[length];
                message[0] = this.header;
            } else {
                // A non-positive first byte is followed by a 15-bit length
                byte high = (byte)this.input.read();
                byte low = (byte)this.input.read();
                length = high & 127;
                // A high byte of 0x01 and a low byte of 0x02 give a length of 258: the high byte's
                // top bit is dropped, then the low byte is appended below it.
                length = length << 8 | low & 255;
                if (length < 3) {
                    throw new IOException();
                }
                message = new byte[length];
                // The stored message keeps a zero first byte and both length bytes, so it still
                // carries its framing; for length 258, 255 bytes remain to read.
                message[0] = 0;
                message[1] = high;
                message[2] = low;
                offset = 3;
            }
            this.input.readFully(message, offset, length - offset);
            this.currentMessage = message;
            return this.currentMessage;
        }
        catch (IOException e) {
            // An error that occurs after requestStop, such as the stream being closed during a
            // read, is not recorded as a failure.
            if (!this.stopRequested) {
                this.failed = true;
            }
            return null;
        }
    }

    public final void requestStop() {
        this.stopRequested = true;
    }

    public final byte[] pollMessage() {
        if (this.messages.size() > 0) {
            byte[] message = (byte[])this.messages.firstElement();
            --this.queuedCount;
            this.messages.removeElementAt(0);
            return message;
        }
        return null;
    }

    public final int available() {
        try {
            return this.input.available();
        }
        catch (Exception e) {
            return 0;
        }
    }

    public final int pendingCount() {
        return this.messages.size();
    }

    public final boolean isRunning() {
        if (!this.failed) {
            return true;
        }
        return false;
    }
}
