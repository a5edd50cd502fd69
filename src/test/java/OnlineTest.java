/*
 * Serves the game's score traffic from inside the test. An HTTP server on a free loopback port is
 * set as the JVM's proxy; it logs every request URI, turns each submission into a name-and-score
 * row, and answers every request with the scorecard. The tests fetch, scroll and leave the
 * scorecard, check that a failed fetch closes its socket, and send a score through the form and
 * country screen before reading it back after a restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The game's requests reach an endpoint in the test through the JVM's proxy setting; it keeps
 * what is submitted and answers the scorecard in the form the game parses.
 */
public class OnlineTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            // Only the name and score are captured, because series, email and country come after
            // them in the URI. For example, name=A_B&score=1234 adds the row "A_B 1234".
            Matcher submitted = Pattern.compile("scoresubmission.asp.*name=([^&]*)&score=([0-9]*)").matcher(uri);
            if (submitted.find()) {
                rows.add(submitted.group(1) + " " + submitted.group(2));
            }
            StringBuilder body = new StringBuilder();
            // Ten slots are always sent, blank ones as empty strings, each closed by "~~". That is
            // why the game ends up with ten entries.
            for (int i = 0; i < 10; i++) {
                body.append(i < rows.size() ? rows.get(i) : "").append("~~");
            }
            byte[] bytes = body.append("{10").toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 0 let the system pick a free port; its number is read back here for the proxy
        // setting.
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void globalScorecardIsFetchedScrolledAndLeft() throws Exception {
        rows.add("Ann India 900");
        Game game = new Game();
        game.toMainMenu();
        game.choose(4);
        assertEquals(14, game.midlet.menu.screenState);
        game.paintMenu();
        // '#' leaves the fetch prompt without sending a request, since the first logged request is
        // the later fetch started with '*'.
        game.press(35);
        assertEquals(2, game.midlet.menu.screenState);

        game.choose(4);
        game.press(42);
        assertEquals(28, game.midlet.menu.screenState);
        assertTrue(requests.get(0).startsWith("http://www.quillfin.example/backend/globalhighscore1.asp?game=formulafirestorm&name="));
        assertEquals(10, game.midlet.menu.globalScores.length);
        assertEquals("Ann India 900", game.midlet.menu.globalScores[0]);
        game.paintMenu();
        // Seven DOWN presses over ten rows leave the offset at 5, so scrolling stops there. One UP
        // then gives 4.
        for (int i = 0; i < 7; i++) {
            game.press(-2);
        }
        assertEquals(5, game.midlet.menu.scrollOffset);
        game.paintMenu();
        game.press(-1);
        assertEquals(4, game.midlet.menu.scrollOffset);
        game.press(-5);
        assertEquals(2, game.midlet.menu.screenState);

        // With the server stopped the fetch fails, and the menu falls back to state 2 rather than
        // 28.
        server.stop(0);
        game.choose(4);
        game.press(42);
        assertEquals(2, game.midlet.menu.screenState);
    }

    @Test
    public void aScorecardThatFailsLetsGoOfItsConnection() throws Exception {
        Game game = new Game();
        game.toMainMenu();
        game.choose(4);
        // This is cleared only when the read below sees end of stream, so a timeout or any
        // exception leaves it true.
        boolean[] open = {true};
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("http.proxyPort", "" + listener.getLocalPort());
            Thread endpoint = new Thread(() -> {
                try (Socket client = listener.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                    while (!request.readLine().isEmpty()) {
                    }
                    client.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 4\r\n\r\nnone".getBytes("UTF-8"));
                    // After the 404 it waits up to three seconds for the game to close its side of
                    // the socket.
                    client.setSoTimeout(3000);
                    open[0] = request.read() != -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            endpoint.start();
            game.press(42);
            endpoint.join(10000);
        }
        assertEquals(2, game.midlet.menu.screenState);
        assertFalse(open[0]);
    }

    @Test
    public void aSubmittedScoreIsSentSavedAndListedOnTheNextScorecard() throws Exception {
        Game game = new Game("--rms", "file");
        game.toMainMenu();
        GameCanvas menu = game.midlet.menu;
        SubmitForm form = game.midlet.submitForm;
        // Score 1234 on state 25 stands for a finished race. FIRE moves on to the submit offer,
        // state 29.
        game.midlet.gameCanvas.score = 1234;
        menu.screenState = 25;
        game.paintMenu();
        game.press(-5);
        assertEquals(29, menu.screenState);
        game.paintMenu();
        // 42 is '*', which asks for the form. The test then fills the fields and triggers OK
        // itself.
        menu.keyPressed(42);
        assertTrue(form.submitRequested);
        form.nameField.setString("Fast One");
        form.emailField.setString("fast@example.com");
        form.commandAction(form.okCommand, form);
        assertEquals(60, menu.screenState);
        game.frames(1);
        // RIGHT and DOWN change the country choice and FIRE sends. The sent name has its space
        // turned into '_' and the email's '@' escaped.
        game.press(-4);
        game.press(-2);
        game.paintMenu();
        game.press(-5);
        assertEquals(2, menu.screenState);
        assertTrue(requests.get(0).endsWith("/backend/scoresubmission.asp?game=formulafirestorm&name=Fast_One"
            + "&score=1234&series=1&email=fast%40example.com&country=Bangladesh"));
        assertEquals("Fast One::fast@example.com::Bangladesh::", game.midlet.scoreStore.record);

        // started anew, the game asks for the scorecard with the stored name and email
        Game again = new Game("--rms", "file");
        again.toMainMenu();
        again.choose(4);
        again.press(42);
        // The scorecard request carries the stored name with the space as %20, not the underscore
        // used in the submission.
        assertTrue(requests.get(1).endsWith("&name=Fast%20One&email=fast%40example.com"));
        assertEquals("Fast_One 1234", again.midlet.menu.globalScores[0]);
    }
}
