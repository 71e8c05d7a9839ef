// A stand-in for the game's server, which is not to be had here: it lets the game's NetworkClient
// run. It listens on the loopback address, reads each client's messages in the framing that
// MessageReader reads, writes each message back unchanged to the client that sent it and prints
// it. It makes up no messages of its own.
// Start it with: java stubs/GameServer.java PORT
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class GameServer {
    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("GameServer listening on " + server.getLocalSocketAddress());
        while (true) {
            Socket client = server.accept();
            new Thread(() -> echo(client)).start();
        }
    }

    private static void echo(Socket client) {
        try (Socket socket = client) {
            DataInputStream input = new DataInputStream(socket.getInputStream());
            OutputStream output = socket.getOutputStream();
            int first;
            while ((first = input.read()) != -1) {
                byte[] message;
                int header = 1;
                // A first byte above 0 is the whole length; otherwise two more bytes give a
                // 15-bit total length, the header counted.
                if ((byte) first > 0) {
                    message = new byte[first];
                } else {
                    int high = input.readUnsignedByte();
                    int low = input.readUnsignedByte();
                    int length = (high & 127) << 8 | low;
                    if (length < 3) {
                        break;
                    }
                    message = new byte[length];
                    message[1] = (byte) high;
                    message[2] = (byte) low;
                    header = 3;
                }
                message[0] = (byte) first;
                input.readFully(message, header, message.length - header);
                output.write(message);
                output.flush();
                StringBuilder text = new StringBuilder();
                for (int i = header; i < message.length; i++) {
                    text.append((char) (message[i] & 255));
                }
                System.out.println(socket.getRemoteSocketAddress() + " " + message.length + " bytes: " + text);
            }
        } catch (IOException e) {
            System.out.println(client.getRemoteSocketAddress() + " " + e);
        }
    }
}
