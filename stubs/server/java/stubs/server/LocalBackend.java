// local stand-in for the streaming backend; not the real service
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.security.Security;
import java.security.Provider;

/**
 * The backend the app's start path and login talk to, on this machine: http on 127.0.0.1:80 and
 * https on 127.0.0.1:443 (and ::1 where there is IPv6), same routes on both, as the app's hosts
 * resolve to localhost. For https it serves the self-signed certificate for localhost that the
 * build makes (target/tls); the test JVM's trust store holds it, so the app's OkHttp trusts it.
 *
 * <p>{@link #start()} gives the one running instance of the JVM. Unknown paths are answered 404
 * and kept in {@link #unknownPaths()}.
 */
public final class LocalBackend {

    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;

    /** Lets a copy of this class in another class loader (a Robolectric sandbox) stop this one. */
    private static final String JMX_NAME = "stubs.server:type=LocalBackend";

    private static LocalBackend running;

    private final BackendState state;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final LinkedHashSet<String> unknownPaths = new LinkedHashSet<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Gson gson = new Gson();
    private ExecutorService executor;
    private String unavailable;

    private record Route(String method, String[] segments, Consumer<Call> handler) {
    }

    private LocalBackend(BackendState state) {
        this.state = state;
        AuthRoutes auth = new AuthRoutes(state);
        auth.register(this);
        new CoreRoutes(state, auth).register(this);
        Catalog catalog = new Catalog(state.catalog);
        new GuideRoutes(catalog).register(this);
        new RecordingRoutes(state, catalog, auth).register(this);
        new PrefsRoutes(state).register(this);
        new AggregatorRoutes(state, catalog).register(this);
    }

    /** Starts the backend once per JVM; later calls return the running instance. */
    public static synchronized LocalBackend start() {
        if (running != null) {
            return running;
        }
        stopOtherLoadersInstance();
        LocalBackend backend = new LocalBackend(BackendState.load());
        try {
            backend.listen();
        } catch (Exception e) {
            backend.stop();
            throw new IllegalStateException("local backend could not start on ports " + HTTP_PORT + "/" + HTTPS_PORT, e);
        }
        running = backend;
        return backend;
    }

    /** The running instance, or null. */
    public static synchronized LocalBackend current() {
        return running;
    }

    public void stop() {
        synchronized (LocalBackend.class) {
            if (running == this) {
                running = null;
            }
        }
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        if (executor != null) {
            executor.shutdownNow();
        }
        try {
            MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(JMX_NAME);
            if (mbeans.isRegistered(name)) {
                mbeans.unregisterMBean(name);
            }
        } catch (Exception e) {
            // not registered by this instance
        }
    }

    // ---- for tests and the run harness ----

    /** How many requests so far had pathPart in "METHOD /path". */
    public synchronized int requestCount(String pathPart) {
        int count = 0;
        for (String request : requests) {
            if (request.contains(pathPart)) {
                count++;
            }
        }
        return count;
    }

    /** Every request so far as "METHOD /path -> status", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** "METHOD /path" of requests no route knew. */
    public synchronized List<String> unknownPaths() {
        return new ArrayList<>(unknownPaths);
    }

    public synchronized void clearRequests() {
        requests.clear();
        unknownPaths.clear();
    }

    /** App versions below this get forced_upgrade from the app check. */
    public synchronized void setMinimumVersion(String version) {
        state.minimumVersion = version;
    }

    /** Sets one client config value (a String, Number, Boolean or anything Gson writes). */
    public synchronized void setClientConfig(String key, Object value) {
        state.clientConfig.add(key, gson.toJsonTree(value));
    }

    /** Lifetime of tokens issued from now on. */
    public synchronized void setTokenLifetimeSeconds(long seconds) {
        state.tokenLifetimeSeconds = seconds;
    }

    /** Requests whose "METHOD /path" holds pathPart are answered 503 from now on (null: none). */
    public synchronized void setUnavailable(String pathPart) {
        unavailable = pathPart;
    }

    /** native_device_id of the devices registered on the account. */
    public synchronized List<String> registeredDevices(String accountId) {
        BackendState.Account account = state.accounts.get(accountId);
        return account == null ? Collections.emptyList() : new ArrayList<>(account.devices.keySet());
    }

    // ---- routing ----

    /** Adds a route. {cpv} stands for carrier/product/version; {name} takes one path segment. */
    void route(String method, String template, Consumer<Call> handler) {
        String expanded = template.replace("{cpv}", state.carrierProductVersion);
        routes.add(new Route(method, expanded.substring(1).split("/"), handler));
    }

    private boolean matches(Route route, Call call, String[] segments) {
        if (!route.method().equals(call.method) || route.segments().length != segments.length) {
            return false;
        }
        call.vars.clear();
        for (int i = 0; i < segments.length; i++) {
            String want = route.segments()[i];
            if (want.startsWith("{") && want.endsWith("}")) {
                call.vars.put(want.substring(1, want.length() - 1), segments[i]);
            } else if (!want.equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Call call = new Call(exchange.getRequestMethod(), uri.getPath(), uri.getRawQuery(), body,
                    exchange.getRequestHeaders().getFirst("Authorization"));
            call.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
            String[] segments = call.path.length() > 1 ? call.path.substring(1).split("/") : new String[0];
            synchronized (this) {
                Route route = null;
                for (Route candidate : routes) {
                    if (matches(candidate, call, segments)) {
                        route = candidate;
                        break;
                    }
                }
                if (unavailable != null && (call.method + " " + call.path).contains(unavailable)) {
                    call.error(503, "503", "service unavailable");
                } else if (route == null) {
                    unknownPaths.add(call.method + " " + call.path);
                    call.error(404, "404", "no such resource");
                } else {
                    try {
                        route.handler().accept(call);
                    } catch (IllegalArgumentException e) {
                        call.error(400, "400", e.getMessage());
                    } catch (RuntimeException e) {
                        call.error(500, "500", e.toString());
                    }
                }
                requests.add(call.method + " " + call.path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "") + " -> " + call.status);
            }
            byte[] out = call.replyBytes != null ? call.replyBytes : call.reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", call.contentType);
            exchange.sendResponseHeaders(call.status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        } finally {
            exchange.close();
        }
    }

    // ---- servers and TLS ----

    private void listen() throws Exception {
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-backend");
            thread.setDaemon(true);
            return thread;
        });
        SSLContext tls = serverTls();
        for (InetAddress address : Arrays.asList(InetAddress.getByName("127.0.0.1"), InetAddress.getByName("::1"))) {
            HttpServer http = null;
            HttpsServer https;
            try {
                http = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 0);
                https = HttpsServer.create(new InetSocketAddress(address, HTTPS_PORT), 0);
            } catch (IOException e) {
                if (http != null) {
                    http.stop(0);
                }
                if (address.getAddress().length == 16) {
                    continue; // no IPv6 loopback here; 127.0.0.1 serves alone
                }
                throw e;
            }
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer server : Arrays.asList(http, https)) {
                server.createContext("/", this::handle);
                server.setExecutor(executor);
                servers.add(server);
            }
        }
        // A server's dispatcher thread takes the daemon flag of the thread that starts it, so the
        // servers are started from a daemon thread and do not keep the JVM alive.
        Thread starter = new Thread(() -> servers.forEach(HttpServer::start), "local-backend-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
        Runnable stopper = this::stop;
        mbeans.registerMBean(new StandardMBean(stopper, Runnable.class), new ObjectName(JMX_NAME));
    }

    /** A copy of this class from another class loader may hold the ports; stop it through JMX. */
    private static void stopOtherLoadersInstance() {
        try {
            MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(JMX_NAME);
            if (mbeans.isRegistered(name)) {
                mbeans.invoke(name, "run", null, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException("could not stop the other local backend", e);
        }
    }

    /**
     * Robolectric puts its own security provider first. The JDK's TLS classes set up their
     * signature schemes once, with the providers in place at that moment, and the JDK's own ones
     * handle every named curve: so they are set up here with the JDK's providers alone.
     */
    private static void initJdkTls(SSLContext tls) {
        Provider[] providers = Security.getProviders();
        List<Provider> moved = new ArrayList<>();
        for (Provider provider : providers) {
            if (!provider.getClass().getModule().isNamed()) {
                Security.removeProvider(provider.getName());
                moved.add(provider);
            }
        }
        try {
            tls.createSSLEngine();
        } finally {
            for (Provider provider : moved) {
                Security.insertProviderAt(provider, Arrays.asList(providers).indexOf(provider) + 1);
            }
        }
    }

    /**
     * The TLS key for localhost that the build makes (pom.xml: target/tls), named by the test
     * JVM's local.backend.keystore / local.backend.password; the same JVM trusts its certificate
     * from its start (javax.net.ssl.trustStore).
     */
    private static SSLContext serverTls() throws Exception {
        String keyStoreFile = System.getProperty("local.backend.keystore");
        if (keyStoreFile == null) {
            throw new IllegalStateException("local.backend.keystore is not set: run through mvn (pom.xml makes target/tls)");
        }
        char[] password = System.getProperty("local.backend.password", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(new File(keyStoreFile), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        initJdkTls(tls);
        return tls;
    }
}
