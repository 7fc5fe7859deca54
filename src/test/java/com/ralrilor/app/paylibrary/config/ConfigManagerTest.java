/*
 * Tests ConfigManager against an HTTP server, which is either ConfigServer started from its
 * default data or a one-off recorder. NetworkBase.SERVER_PROPERTY points the client at the
 * server's loopback port. tearDown stops the server and clears that property along with PaySdk's
 * sandbox and encryption flags. request waits on a latch for the listener while idling the main
 * looper, and fails with "no answer" if neither callback comes. The tests cover lookups over
 * fetched placements, price updates, failed requests, and the host and appid sent under sandbox
 * and encryption.
 */
package com.ralrilor.app.paylibrary.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.network.NetworkBase;
import com.ralrilor.app.paylibrary.network.response.entity.PlacementEntity;
import com.ralrilor.app.paylibrary.network.response.entity.ProductBean;
import com.ralrilor.app.paylibrary.server.ConfigServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private HttpServer server;

    /**
     * The latch of one counts down on either outcome; the fields keep what the callback passed.
     */
    private static class Result implements OnConfigUpdateListener {
        final CountDownLatch done = new CountDownLatch(1);
        boolean success;
        int code;
        String message;

        @Override
        public void onSuccess() {
            success = true;
            done.countDown();
        }

        @Override
        public void onFailed(int code, String message) {
            this.code = code;
            this.message = message;
            done.countDown();
        }
    }

    /**
     * Each call replaces server, so tearDown stops whichever server was started last.
     */
    private void useServer(HttpServer started) {
        server = started;
        System.setProperty(NetworkBase.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Before
    public void startStandIn() throws Exception {
        // Port 0 starts ConfigServer on a free port.
        useServer(ConfigServer.start(0, new File(ConfigServer.DEFAULT_DATA)));
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(NetworkBase.SERVER_PROPERTY);
        PaySdk.setSandbox(false);
        PaySdk.setNeedEncrypt(false);
    }

    private static Result request(ConfigManager manager, String appId) throws InterruptedException {
        Result result = new Result();
        manager.requestServerConfig(appId, result);
        // Waits up to 200 times for 25 ms each, about 5 s, idling the main looper between waits so
        // a callback posted there can run.
        for (int i = 0; i < 200 && !result.done.await(25, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("no answer", 0, result.done.getCount());
        return result;
    }

    private static ConfigManager fetched() throws InterruptedException {
        ConfigManager manager = new ConfigManager();
        assertTrue(request(manager, "demo_app").success);
        return manager;
    }

    private static List<String> keys(List<PlacementEntity> placements) {
        List<String> keys = new ArrayList<>();
        for (PlacementEntity placement : placements) {
            keys.add(placement.getPlacementKey());
        }
        return keys;
    }

    @Test
    public void queriesDropUnknownPageKeysAndNeedMaterialUrl() throws Exception {
        ConfigManager manager = fetched();

        assertEquals(4, manager.getAllPlacements().size());
        // shop_coins_big maps to coins_500 in the default data.
        assertEquals("coins_500", manager.getProduct("shop_coins_big").getCommodityKey());
        assertEquals("shop_no_ads", manager.getPlacementInfo("shop_no_ads").getPlacementKey());
        // shop_retired has no product, and the settings group gives null rather than an empty
        // list.
        assertNull(manager.getProduct("shop_retired"));
        assertEquals(Arrays.asList("shop_coins_big", "shop_coins_small"),
                keys(manager.getGroupPlacementInfos("shop")));
        assertNull(manager.getGroupPlacementInfos("settings"));
        List<String> material = new ArrayList<>();
        for (ProductBean product : manager.getAllIncludedMaterialProducts()) {
            material.add(product.getCommodityKey());
        }
        material.sort(null);
        // Only coins_100 and coins_500 count as material products; both lists are sorted so that
        // the order the manager returns does not matter.
        assertEquals(Arrays.asList("coins_100", "coins_500"), material);
        List<String> ids = manager.getAllIncludedProductsIds().getInappProductIds();
        ids.sort(null);
        // One id is listed per placement with duplicates kept, so coins_100 appears twice because
        // two placements use it.
        assertEquals(Arrays.asList("coins_100", "coins_100", "coins_500", "no_ads"), ids);
        assertEquals(4, manager.getAllPlacementIncludedProducts().size());
    }

    @Test
    public void laterUpdatesOnlyLookAtPlacementsUnmatchedByTheFirst() throws Exception {
        ConfigManager manager = fetched();
        // Prices arrive in micros: 990000 / 1,000,000 gives "0.99". The first coins_100 update
        // matches both coins_100 placements, so the second update at 1990000 finds none left
        // unmatched and changes nothing.
        manager.updatePlacementInfo("100 Coins", "coins_100", "990000", "USD", "$0.99");
        manager.updatePlacementInfo("100 Coins", "coins_100", "1990000", "USD", "$1.99");
        manager.updatePlacementInfo("500 Coins", "coins_500", "4990000", "USD", "$4.99");

        assertEquals("0.99", manager.getProduct("shop_coins_small").getProductPrice());
        assertEquals("0.99", manager.getProduct("popup_coins_small").getProductPrice());
        ProductBean product = manager.getProduct("shop_coins_big");
        assertEquals("4.99", product.getProductPrice());
        assertEquals("USD", product.getProductCurrency());
        assertEquals("500 Coins", product.getProductName());
        assertEquals("$4.99", product.getFormattedPrice());
    }

    @Test
    public void unknownAppIdAndBadBodyFail() throws Exception {
        // An appid the server does not know gives onFailed with 404 and the message asserted
        // below.
        Result unknown = request(new ConfigManager(), "other_app");
        assertEquals(404, unknown.code);
        assertEquals("unknown appid: other_app", unknown.message);

        server.stop(0);
        File data = File.createTempFile("materials", ".json");
        // A data file whose entry for "broken" holds an empty array ends in onFailed with code -1
        // and message "exception".
        Files.write(data.toPath(), "{\"broken\": []}".getBytes(StandardCharsets.UTF_8));
        useServer(ConfigServer.start(0, data));
        Result bad = request(new ConfigManager(), "broken");
        assertEquals(-1, bad.code);
        assertEquals("exception", bad.message);
        // The temporary file is deleted only after the request has finished.
        data.delete();
    }

    @Test
    public void sandboxHostAndEncryptedParams() throws Exception {
        final List<String> hosts = new ArrayList<>();
        server.stop(0);
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The recorder answers every request with "{}" (2 bytes) and records the Host header and
        // the query of each one.
        recorder.createContext("/material/obtain/listMaterial", exchange -> {
            hosts.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        recorder.start();
        useServer(recorder);

        request(new ConfigManager(), "demo_app");
        PaySdk.setSandbox(true);
        request(new ConfigManager(), "demo_app");
        PaySdk.setNeedEncrypt(true);
        request(new ConfigManager(), "demo_app");

        // Expected in order: the plain host and appid, then the sandbox host, then with encryption
        // an appid different from the plain one. Hosts come from the Host header, not the loopback
        // address the requests reach.
        assertEquals(Arrays.asList("assets.example appid=demo_app", "sandbox-assets.example appid=demo_app",
                "sandbox-assets.example appid=ZGVtb19hcHA="), hosts);
    }
}
