/*
 * Tests the socket client and its message reader against a ServerSocket on the loopback address.
 * The states seen are 0 while a connect is still opening, 1 when connected and -1 after a failure
 * or a disconnect. Each message carries its own length, one byte for a short message or a zero
 * byte and two more for a long one, and the reader must hand messages over whole and in order
 * however the bytes arrive.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/** The socket client and its reader, against a peer on the loopback address. */
public class NetworkClientTest {
    @BeforeClass
    public static void device() throws Exception {
        Phone.device();
    }

    /**
     * Polls for up to about two seconds, 200 tries 10 ms apart, and returns null if nothing comes.
     */
    private static byte[] poll(NetworkClient client) throws Exception {
        for (int i = 0; i < 200; i++) {
            byte[] message = client.pollMessage();
            if (message != null) {
                return message;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void connectsSendsAndReadsMessagesWholeAndInOrder() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NetworkClient client = new NetworkClient();
            client.connect("localhost", peer.getLocalPort(), 0, 0);
            assertEquals(1, client.getState());
            assertTrue(client.isReady());
            try (Socket socket = peer.accept()) {
                // send writes only as many bytes as the first byte says, so the trailing 99 never
                // reaches the peer.
                assertTrue(client.send(new byte[] {3, 'h', 'i', 99}));
                InputStream input = socket.getInputStream();
                byte[] sent = new byte[3];
                new DataInputStream(input).readFully(sent);
                assertArrayEquals(new byte[] {3, 'h', 'i'}, sent);
                // The header 0, 1, 44 gives the length 1 × 256 + 44 = 300; the bytes go in two
                // halves with a pause, so the reader sees the message arrive in parts.
                byte[] long300 = new byte[300];
                long300[1] = 1;
                long300[2] = 44;
                long300[299] = 7;
                OutputStream output = socket.getOutputStream();
                output.write(new byte[] {2, 'a'});
                output.write(long300, 0, 150);
                output.flush();
                Thread.sleep(50);
                output.write(long300, 150, 150);
                output.write(new byte[] {2, 'b'});
                output.flush();
                assertArrayEquals(new byte[] {2, 'a'}, poll(client));
                assertArrayEquals(long300, poll(client));
                assertArrayEquals(new byte[] {2, 'b'}, poll(client));
                // All three messages came whole and in order, and nothing else is queued.
                assertNull(client.pollMessage());
            }
            client.disconnect();
            assertEquals(-1, client.getState());
            assertFalse(client.send(new byte[] {2, 'x'}));
        }
    }

    @Test
    public void aNewConnectDropsAnAttemptStillOpening() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket peer = new ServerSocket(0, 1, loopback); ServerSocket full = new ServerSocket(0, 1, loopback);
                Socket first = new Socket(loopback, full.getLocalPort()); Socket second = new Socket(loopback, full.getLocalPort())) {
            // full's backlog is taken, so this attempt waits for its next try and then fails
            NetworkClient client = new NetworkClient();
            client.connect("localhost", full.getLocalPort(), 0, 0);
            assertEquals(0, client.getState());
            full.close();
            // Connecting again drops the pending attempt, and after a second the client is
            // connected to the new peer.
            client.connect("localhost", peer.getLocalPort(), 0, 0);
            Thread.sleep(1000);
            assertEquals(1, client.getState());
            assertTrue(client.isReady());
            client.disconnect();
        }
    }

    @Test
    public void connectingWhereNothingListensFails() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        NetworkClient client = new NetworkClient();
        client.connect("localhost", closed.getLocalPort(), 0, 0);
        // A refused connect fails at once rather than staying in state 0.
        assertEquals(-1, client.getState());
        assertFalse(client.isReady());
        assertFalse(client.send(new byte[] {2, 'x'}));
    }

    @Test
    public void aLongLengthUnderThreeFailsTheReaderButStoppingDoesNot() throws Exception {
        // A long header whose length, 2, is shorter than its own three bytes stops the reader with
        // isRunning false.
        MessageReader broken = new MessageReader(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0, 2})), 10);
        broken.start();
        broken.join(2000);
        assertFalse(broken.isRunning());
        PipedOutputStream pipe = new PipedOutputStream();
        DataInputStream input = new DataInputStream(new PipedInputStream(pipe));
        MessageReader stopped = new MessageReader(input, 10);
        stopped.start();
        // A requested stop followed by the stream closing ends the thread but leaves isRunning
        // true, so in these tests only the failure cleared it.
        stopped.requestStop();
        pipe.close();
        stopped.join(2000);
        assertFalse(stopped.isAlive());
        assertTrue(stopped.isRunning());
    }
}
