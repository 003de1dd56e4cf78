/*
 * Test base that boots the example app with MockMvc against an in-process HTTP server on a free
 * port. The key pair is made once, when the class loads. The server publishes its public key in
 * the JSON shape RemotePublicKeyService parses, answers code exchanges and records each exchange
 * body. Dynamic properties point the app at this server before the context starts, so tokens
 * signed with KEYS verify.
 */
package help.lixin.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.util.Base64;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.jwt.JwtHelper;
import org.springframework.security.jwt.crypto.sign.RsaSigner;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Starts the example host app against a local HTTP server that stands for the authorization
 * server: it serves the public key of a key pair made here, and answers the token URL.
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class FakeAuthServerTestBase {
    /**
     * Must stay above SERVER, because static fields initialise in order and start() reads KEYS to
     * publish the public key.
     */
    static final KeyPair KEYS = newKeyPair();
    static final HttpServer SERVER = start();
    /**
     * Written by the server's handler thread and read by test assertions, hence volatile; it keeps
     * only the latest request body.
     */
    static volatile String lastTokenRequest;

    @Autowired
    MockMvc mockMvc;

    @DynamicPropertySource
    static void authServer(DynamicPropertyRegistry registry) {
        // The server was bound to port 0, so the port actually assigned is read back here.
        String base = "http://localhost:" + SERVER.getAddress().getPort();
        registry.add("oauth.public-key.url", () -> base + "/oauth/token_key");
        // Both URLs have to be registered before the application context is created, which
        // @DynamicPropertySource arranges.
        registry.add("oauth.authorizedEndpointUrl", () -> base + "/oauth/token");
    }

    static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JWT signed by the given key, expiring in expiresIn seconds, with extra JSON members. */
    static String token(KeyPair keys, String user, long expiresIn, String extra) {
        // exp is in epoch seconds. With expiresIn 60 the token is valid for one minute; -60 puts
        // exp a minute in the past.
        long exp = System.currentTimeMillis() / 1000 + expiresIn;
        // extra is spliced in just before the closing brace, so it must start with a comma, for
        // example ",\"nick\":\"boss\"". user is inserted as is, so it must contain no quotes.
        String claims = "{\"user_name\":\"" + user + "\",\"client_id\":\"client\",\"exp\":" + exp + extra + "}";
        // Prefixed with "Bearer " so the result can be used directly as an Authorization header.
        return "Bearer " + JwtHelper.encode(claims, new RsaSigner((RSAPrivateKey) keys.getPrivate())).getEncoded();
    }

    private static HttpServer start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            // The MIME encoder breaks lines with CRLF. Each break is replaced by the two
            // characters backslash and n, so the JSON value carries newline escapes the way a PEM
            // value does.
            String pem = Base64.getMimeEncoder().encodeToString(KEYS.getPublic().getEncoded()).replace("\r\n", "\\n");
            server.createContext("/oauth/token_key", exchange -> reply(exchange, 200,
                    "{\"alg\":\"SHA256withRSA\",\"value\":\"-----BEGIN PUBLIC KEY-----\\n" + pem + "\\n-----END PUBLIC KEY-----\"}"));
            server.createContext("/oauth/token", exchange -> {
                lastTokenRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // A body containing code=bad gets a 400 invalid_grant, which lets tests cover a
                // failed exchange; any other code gets the fixed token "at1".
                if (lastTokenRequest.contains("code=bad")) {
                    reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
                } else {
                    reply(exchange, 200, "{\"access_token\":\"at1\",\"token_type\":\"bearer\",\"expires_in\":3599,\"jti\":\"j1\"}");
                }
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The headers are sent with the exact byte length before the body is written.
     * Try-with-resources closes the stream, which completes the exchange.
     */
    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
