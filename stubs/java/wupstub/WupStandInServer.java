/*
 * Stand-in for the WUP server, which can't be had here. It is not the real server: it answers the
 * requests this app makes, from the request itself, and serves the files of one folder.
 *
 * Each POST is a packet (com.qq.a.a.WupPacket) decoded with the project's own classes:
 *   login      -> stLoginRsp, a LoginRsp with a guid it makes;
 *   getIPList  -> stIPListRsp, one JoinIPInfo of type 1 that lists this server's own address for
 *                 the APN asked about;
 *   pullAppUrl -> stPullAppUrlRsp, an AppUrl (url, md5, size) for each requested app type that has
 *                 a file <appType>.apk in the folder.
 * Any other function is left unanswered until the client gives up. A GET serves a folder's file.
 * Clients reach it as their HTTP proxy (http.proxyHost/http.proxyPort), so requests for the fixed
 * addresses in the code arrive here in absolute form, with or without a path.
 *
 * Run: WupStandInServer <port> <folder>
 */
package wupstub;

import OPT.AppUrl;
import OPT.IPListReq;
import OPT.IPListRsp;
import OPT.JoinIPInfo;
import OPT.LoginRsp;
import OPT.PullAppUrlReq;
import OPT.PullAppUrlRsp;

import com.qq.a.a.WupPacket;
import com.qq.taf.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public final class WupStandInServer {
    private final ServerSocket serverSocket;
    private final File folder;
    private final SecureRandom random = new SecureRandom();
    /** Each request as "METHOD target function", in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public WupStandInServer(int port, File folder) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.folder = folder;
        Thread acceptor = new Thread(this::acceptLoop, "wup-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        WupStandInServer server = new WupStandInServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("WUP stand-in listening on " + server.getAddress() + ", serving " + args[1]);
        Thread.currentThread().join();
    }

    /** This server's own address, "host:port". */
    public String getAddress() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> handle(socket), "wup-stand-in-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void log(String request) {
        requests.add(request);
        System.out.println("WUP stand-in: " + request);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            boolean gzip = false;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                } else if (lower.startsWith("accept-encoding:") && lower.contains("gzip")) {
                    gzip = true;
                }
            }
            byte[] body = new byte[length];
            new DataInputStream(in).readFully(body);
            String target = requestLine.length > 1 ? requestLine[1] : "/";
            OutputStream out = s.getOutputStream();
            if ("GET".equals(requestLine[0])) {
                File file = new File(folder, target.substring(target.lastIndexOf('/') + 1));
                log("GET " + target);
                if (file.isFile()) {
                    reply(out, 200, Files.readAllBytes(file.toPath()), false);
                } else {
                    reply(out, 404, new byte[0], false);
                }
                return;
            }
            WupPacket packet = WupPacket.decode(body);
            log(requestLine[0] + " " + target + " " + packet.getFuncName());
            WupPacket answer = answer(packet);
            if (answer == null) {
                while (in.read() >= 0) {
                    // left unanswered until the client closes
                }
                return;
            }
            reply(out, 200, answer.encode(), gzip);
        } catch (IOException | RuntimeException x) {
            System.err.println("WUP stand-in: " + x);
        }
    }

    private static void reply(OutputStream out, int status, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(zipped)) {
                zip.write(body);
            }
            body = zipped.toByteArray();
        }
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + (gzip ? "Content-Encoding: gzip\r\n" : "")
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private WupPacket answer(WupPacket request) throws IOException {
        WupPacket answer = new WupPacket(request.servantName, request.getFuncName());
        switch (request.getFuncName()) {
        case "login": {
            LoginRsp rsp = new LoginRsp();
            rsp.vGUID = new byte[16];
            random.nextBytes(rsp.vGUID);
            answer.put("stLoginRsp", rsp);
            return answer;
        }
        case "getIPList": {
            IPListReq req = (IPListReq) request.get("stIPListReq", new IPListReq());
            JoinIPInfo info = new JoinIPInfo();
            info.eIPType = 1;
            info.eApnType = req.eApnType;
            info.vIPList = new ArrayList(Arrays.asList(getAddress()));
            IPListRsp rsp = new IPListRsp();
            rsp.joinIPInfo = new ArrayList(Arrays.asList(info));
            answer.put("stIPListRsp", rsp);
            return answer;
        }
        case "pullAppUrl": {
            PullAppUrlReq req = (PullAppUrlReq) request.get("stPullAppUrlReq", new PullAppUrlReq());
            PullAppUrlRsp rsp = new PullAppUrlRsp();
            rsp.appUrls = new ArrayList();
            for (Object type : req.vtAppType) {
                File file = new File(folder, type + ".apk");
                if (file.isFile()) {
                    AppUrl url = new AppUrl();
                    url.appType = (Integer) type;
                    url.url = "http://" + getAddress() + "/" + file.getName();
                    url.md5 = md5(Files.readAllBytes(file.toPath()));
                    url.fileSize = String.valueOf(file.length());
                    rsp.appUrls.add(url);
                }
            }
            answer.put("stPullAppUrlRsp", rsp);
            return answer;
        }
        default:
            return null;
        }
    }

    private static String md5(byte[] data) {
        try {
            return ByteUtil.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException x) {
            throw new IllegalStateException(x);
        }
    }
}
