package wupstub;

import java.io.File;

import org.junit.rules.ExternalResource;

/**
 * Runs the WUP stand-in for a test class, serving the given folder, as the JVM's HTTP proxy.
 */
public final class StandInProxy extends ExternalResource {
    private final File folder;
    public WupStandInServer server;

    public StandInProxy(File folder) {
        this.folder = folder;
    }

    @Override
    protected void before() throws Throwable {
        server = new WupStandInServer(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        try {
            server.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
