/*
 * Checks the Wysistat audience counter against a local HTTP server and the files it keeps through
 * Sauvegarde. One test makes the server fail the first request and expects a queued entry
 * "milliseconds;;;url". It then checks that a later successful hit also resends that queued URL.
 * The other test writes a six-field cookie by hand and checks how each new hit rewrites the visit
 * id and the day and month counters, and which counter values reach the hit's URL.
 */
package com.example.wysistat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Hits built from the cookie, failed ones queued in stock.log and replayed after a success. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WysistatTest {
    /**
     * The one application context given both to Wysistat and to the Sauvegarde reads, so both work
     * on the same stored files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of running the main looper's pending tasks and sleeping 10 ms in real
        // time, so work on other threads such as the HTTP server's can progress; about five
        // seconds before the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private Wysistat hit(String base, String page) {
        Wysistat wysistat = new Wysistat(context, "valsavik");
        // The base is replaced after construction and before setPage and send, so the hit goes to
        // the given address.
        wysistat.baseUrl = base;
        wysistat.setPage(page);
        wysistat.send();
        return wysistat;
    }

    @Test
    public void failedHitIsQueuedWithItsTimeThenReplayedAfterASuccess() throws Exception {
        // Port 0 on loopback lets the system pick a free port, which is read back to build the
        // base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Copy-on-write because the server's thread appends while the test thread reads the size
        // and entries.
        List<String> received = new CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().toString());
            // Only the first request throws, so that exchange ends without a response and the
            // client sees the hit fail; later requests get 200, and -1 means no body.
            if (received.size() == 1) {
                throw new java.io.IOException("first hit dropped");
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/compteur.php";
            long before = System.currentTimeMillis();
            hit(base, "Fiche joueur");
            waitFor(() -> new Sauvegarde().ReadStock(context).size() == 1);
            // Entry parts: [0] the hit's time in epoch milliseconds, [1] the full URL.
            String[] queued = new Sauvegarde().ReadStock(context).get(0).split(";;;");
            long time = Long.parseLong(queued[0]);
            assertTrue(time >= before && time <= System.currentTimeMillis());
            assertTrue(queued[1].startsWith(base + "?nom=valsavik&"));
            assertTrue(queued[1].contains("&ParaPage=Fiche+joueur&"));
            // The URL's timestamp is the queued time in whole seconds, e.g. 5123 ms gives
            // timestamp=5.
            assertTrue(queued[1].endsWith("&timestamp=" + time / 1000));

            // a hit that gets through replays the queued one, which leaves the queue
            hit(base, "Aide");
            // (the rewritten queue keeps an empty line)
            waitFor(() -> received.size() == 3 && !String.join("", new Sauvegarde().ReadStock(context)).contains(";;;"));
            // The new "Aide" hit is the second request, so the replay comes after it as the third.
            assertTrue(received.get(1).contains("&ParaPage=Aide&"));
            // The server sees only path and query, so host and port are prefixed before comparing
            // with the queued URL.
            assertEquals(queued[1], "http://127.0.0.1:" + server.getAddress().getPort() + received.get(2));
        } finally {
            server.stop(1);
        }
    }

    @Test
    public void cookieCarriesTheCountersToTheNextHit() throws Exception {
        long now = System.currentTimeMillis();
        // 31 minutes back is just past the 30-minute gap that separates visits.
        long lastHit = now - 31 * 60 * 1000L;
        java.util.Calendar a = java.util.Calendar.getInstance(), b = java.util.Calendar.getInstance();
        b.setTimeInMillis(lastHit);
        // A run just after midnight or at a month's turn makes the 31 minutes cross it. That is
        // why the expected counters depend on these two flags, which compare only the day of month
        // and the month.
        boolean sameDay = a.get(java.util.Calendar.DAY_OF_MONTH) == b.get(java.util.Calendar.DAY_OF_MONTH);
        boolean sameMonth = a.get(java.util.Calendar.MONTH) == b.get(java.util.Calendar.MONTH);
        // Cookie fields, split on ";": [0] visit id, [1] day counter 4, [2] month counter 7, [3]
        // and [4] both set to the last hit's time, [5] first id.
        new Sauvegarde("cookie.txt").WriteCookie(context, "0.5_1;4;7;" + lastHit + ";" + lastHit + ";0.1_1");

        Wysistat wysistat = hit("http://127.0.0.1:1/compteur.php", "Infos");
        String[] cookie = new Sauvegarde("cookie.txt").ReadStock(context).get(0).split(";");
        assertEquals(6, cookie.length);
        // more than 30 minutes: a new visit with a new session id, the first id is kept
        assertTrue(!cookie[0].equals("0.5_1") && cookie[5].equals("0.1_1"));
        // On the same day and month 4 + 1 gives 5. A new day resets the day counter to 1, and a
        // new month resets both counters; the month counter goes 7 + 1 = 8.
        assertEquals(sameMonth ? (sameDay ? "5" : "1") : "1", cookie[1]);
        assertEquals(sameMonth ? "8" : "1", cookie[2]);
        assertTrue(wysistat.url.contains("&compteur_mois=" + cookie[2] + "&compteur_jour=" + cookie[1] + "&deja_id=0&"));

        // within 30 minutes: the same visit, counters unchanged, deja_id set
        Wysistat next = hit("http://127.0.0.1:1/compteur.php", "Mon FM");
        String[] again = new Sauvegarde("cookie.txt").ReadStock(context).get(0).split(";");
        // Concatenated so that one assertion covers the visit id, both counters and the first id.
        assertEquals(cookie[0] + cookie[1] + cookie[2] + cookie[5], again[0] + again[1] + again[2] + again[5]);
        assertTrue(next.url.contains("&id=" + cookie[0] + "&id_int=0.1_1&") && next.url.contains("&deja_id=1&"));
        // sent again, the page name is encoded once
        next.send();
        assertTrue(next.url.contains("&ParaPage=Mon+FM&"));

        // a cookie of an earlier year: the counters and the visits' start date begin again
        long lastYear = now - 366 * 86400000L;
        new Sauvegarde("cookie.txt").WriteCookie(context, "0.5_1;4;7;" + lastYear + ";" + lastYear + ";0.1_1");
        assertTrue(hit("http://127.0.0.1:1/compteur.php", "Infos").url
                .contains("&compteur_mois=1&compteur_jour=1&deja_id=0&vu_diff_jour=0&"));
    }
}
