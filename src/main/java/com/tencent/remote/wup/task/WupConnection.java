package com.tencent.remote.wup.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request's packet to its url over HTTP and keeps the reply.
 */
public final class WupConnection {
    private volatile HttpURLConnection current;

    /**
     * retCode is the HTTP status, or -1 when the request could not be sent or the reply not read.
     */
    public final RequestData send(WupRequest request) {
        RequestData response = new RequestData(new WupContext(request.url));
        response.requestId = request.reqId;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            this.current = connection;
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            OutputStream out = connection.getOutputStream();
            out.write(request.data);
            out.close();
            response.retCode = connection.getResponseCode();
            response.compression = connection.getHeaderField("X-Wup-Compression");
            response.encryption = connection.getHeaderField("X-Wup-Encryption");
            response.contentEncoding = connection.getContentEncoding();
            InputStream in = response.retCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.data = in == null ? null : readAll(in);
        } catch (IOException e) {
            response.retCode = -1;
            response.cancelled = this.current == null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            this.current = null;
        }
        return response;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Closes the request under way, which then fails.
     */
    public final void close() {
        HttpURLConnection connection = this.current;
        this.current = null;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * True while another request is under way on this connection, so this one waits.
     */
    public final boolean needsDelay(WupRequest request) {
        return this.current != null;
    }
}
