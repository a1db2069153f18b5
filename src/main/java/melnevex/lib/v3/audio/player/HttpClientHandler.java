/*
 * Serves one socket connection on its own thread as a minimal HTTP/1.1 responder. run() reads the
 * request line and drains the remaining header without using it. It answers GET / with a small
 * HTML page, any other GET path with the contents of an AudioBuffer, and any other method with a
 * 404 page. The audio body is streamed while the buffer fills: writeBody() polls the buffer's
 * written count and sends new bytes until the capacity is reached or interrupt() clears running.
 * getBytesSent() reports how far that stream has got.
 */
package melnevex.lib.v3.audio.player;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;

public class HttpClientHandler extends Thread{

    Socket socket = null;
    BufferedReader reader = null;
    DataOutputStream writer = null;
    private boolean running = true;
    private AudioBuffer source;
    /**
     * Sent as Content-Length for audio responses; it is fixed at the buffer's capacity when the
     * handler is built.
     */
    private int contentLength;
    private int bytesSent;

    static final String HTML_HEAD =
            "<html><title>HTTP Server in java</title>"
                    +"<body>";

    static final String HTML_FOOT =
            "</body></html>";

    public HttpClientHandler(Socket socket){
        this.socket = socket;
    }

    private StreamingMediaPlayer fallbackSource;

    public HttpClientHandler(Socket socket, AudioBuffer source, StreamingMediaPlayer fallback){
        this.socket = socket;
        this.fallbackSource = fallback;
        this.source = source;
        contentLength = source.getCapacity();
    }

    public HttpClientHandler(Socket socket, AudioBuffer source){
        this.socket = socket;
        this.source = source;
        contentLength = source.getCapacity();
        fallbackSource = null;
    }

    /**
     * Sends the source's bytes in pieces of up to 1,024 as they become available: with a capacity
     * of 3,000 and 2,500 written, it sends 1,024, 1,024 and 452, then sleeps 5,000 ms per pass
     * until more is written, and stops once all 3,000 bytes are out.
     */
    private void writeBody(DataOutputStream output){
        int delta = 1024;
        byte[] buffer = new byte[delta];
        ByteArrayInputStream input = new ByteArrayInputStream(source.getData());

        int remaining;
        int bytesWritten = 0;

        try {

            do {
                remaining = source.getWritten() - bytesWritten;
                if(remaining > 0){
                    int bytesRead = input.read(buffer, 0, Math.min(remaining, delta));
                    bytesWritten += bytesRead;
                    output.write(buffer, 0, bytesRead);
                    bytesSent = bytesWritten;
                }else{
                    // An interrupt during this sleep throws, and the catch prints it, ending the
                    // stream.
                    Thread.sleep(5000);
                }

                // Compares against the capacity read now, while Content-Length used the value
                // captured at construction.
                if(bytesWritten == source.getCapacity()){
                    break;
                }

            } while (running);

            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {

            IOUtils.closeQuietly(input);
        }

    }

    /**
     * Writes the status, server, type, length and Connection: close headers, then the body, and
     * then closes the writer, which also closes the socket.
     */
    private void sendResponse (int statusCode, String responseString, boolean isFile) throws Exception {
        String statusLine = null;
        String serverdetails = "Server: Java HTTPServer\r\n";
        String contentLengthLine = null;
        String contentTypeLine = "Content-Type: text/html" + "\r\n";

        if (statusCode == 200)
            statusLine = "HTTP/1.1 200 OK" + "\r\n";
        else
            statusLine = "HTTP/1.1 404 Not Found" + "\r\n";

        if (isFile) {

            contentLengthLine = "Content-Length: " + Integer.toString(this.contentLength) + "\r\n";
            // The requested name only picks the type: any name not ending in .htm or .html, such
            // as track.mp3, is sent as audio/mp4.
            if (responseString != null && !responseString.endsWith(".htm")
                    && !responseString.endsWith(".html")) {
                contentTypeLine = "Content-Type: audio/mp4\r\n";
            }

        } else {
            responseString = HTML_HEAD + responseString + HTML_FOOT;
            // The length counts chars, which matches the bytes sent because writeBytes writes one
            // byte per char.
            contentLengthLine = "Content-Length: " + responseString.length() + "\r\n";
        }


        writer.writeBytes(statusLine);
        writer.writeBytes(serverdetails);
        writer.writeBytes(contentTypeLine);
        writer.writeBytes(contentLengthLine);
        writer.writeBytes("Connection: close\r\n");
        writer.writeBytes("\r\n");

        if (isFile)
            writeBody(writer);

        else
            writer.writeBytes(responseString);
        if (writer != null)
            writer.close();

    }


    public int getBytesSent(){
        return bytesSent;
    }

    @Override
    public void interrupt() {
        running = false;
        super.interrupt();
    }

    @Override
    public void run() {

        try {
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writer = new DataOutputStream(socket.getOutputStream());

            // A connection closed before any line yields null here; the exception that follows
            // ends the handler through the catch below.
            String command = reader.readLine();

            StringTokenizer token = new StringTokenizer(command);
            String httpMethod = token.nextToken();
            String httpQueryString = token.nextToken();
            StringBuffer responseBuffer = new StringBuffer();
            // Consumes header characters only while input is already buffered, stopping at the
            // blank line; nothing from them is used.
            while (reader.ready()){

                command += (char) reader.read();
                if (command.endsWith("\r\n\r\n")) {
                    break;
                }
            }
            responseBuffer.append("<b> This is the HTTP Server Home Page.... </b><BR>");
            responseBuffer.append("The HTTP Client request is ....<BR>");

            if (httpMethod.equals("GET")) {
                if (httpQueryString.equals("/"))
                    // The default home page
                    sendResponse(200, responseBuffer.toString(), false);
                else {
                    //This is interpreted as a file name
                    String fileName = httpQueryString.replaceFirst("/", "");
                    // After the leading slash is stripped, the name is URL-decoded, so /my%20song
                    // becomes "my song"; any non-root path is served from the same buffer.
                    fileName = URLDecoder.decode(fileName);
                    if (fileName != null)
                        sendResponse(200, fileName, true);
                    else
                        sendResponse(404, "<b>The Requested resource not found "
                                + "....Usage: http://127.0.0.1:5000 or " +
                                "http://127.0.0.1:5000/</b>", false);
                }
            } else
                sendResponse(404, "<b>The Requested resource not found ...."
                        + "Usage: http://127.0.0.1:5000 or " +
                        "http://127.0.0.1:5000/</b>", false);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
