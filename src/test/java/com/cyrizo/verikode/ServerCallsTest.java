/*
 * Checks that ServerApi calls no screen makes in these tests still reach AppServer with the right
 * fields. Each call goes through send, which runs it on a fresh ServerApi, waits for the exchange
 * and reads the last request the server recorded at that location key. The server must be booted
 * and MainActivity started before send is used, because ServerApi is built on that activity.
 */
package com.cyrizo.verikode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.api.ServerApi;
import app.db.AppDatabaseHelper;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private AppServer server;
    private Activity main;

    /** Makes one call on a new ServerApi, waits for the reply and returns what the server got at loc. */
    private Map<String, String> send(String loc, Consumer<ServerApi> call) {
        call.accept(new ServerApi(main));
        // The request and its reply run asynchronously, so without settling, lastRequest would
        // read an earlier call.
        AppHost.settle();
        return server.lastRequest(loc);
    }

    @Test
    public void callsNoScreenMakesReachTheServerWithTheirFields() {
        server = AppHost.boot();
        main = AppHost.startMain();
        AppDatabaseHelper db = new AppDatabaseHelper(main);

        // registerFcm sends the token stored in the database, so the token has to be saved first.
        db.saveFcmToken("fcm-token-7");
        Map<String, String> fid = send("splash_set_fid", ServerApi::registerFcm);
        List<String> fids = server.fids();
        // Only the newest fid is compared, because earlier start-up calls may have registered
        // others.
        assertEquals("fcm-token-7", fids.get(fids.size() - 1));
        assertEquals("com.cyrizo.verikode", fid.get("pn"));
        assertTrue(fid.containsKey("uuid"));
        assertFalse(fid.containsKey("loc"));

        Map<String, String> account = send("splash", ServerApi::sendGoogleAccount);
        assertEquals("Budi", account.get("personName"));
        assertEquals("budi@example.com", account.get("personEmail"));
        assertEquals("-", account.get("personGivenName"));
        assertTrue(server.accounts().contains(account));

        Map<String, String> update = send("splash_upd_srv", api -> api.checkUpdate("log-42"));
        assertEquals("log-42", update.get("id_log"));
        assertEquals("budi@example.com", update.get("personId"));

        // only the oauth field: no common fields are added
        assertEquals(Map.of("oauth", "oauth-code-9"), send("splash", api -> api.loginOauth("oauth-code-9")));

        // a voucher kept as active that the server knows has ended comes back expired
        db.saveVoucher("VKNIK2020", "A", "50", "2020-12-31");
        assertEquals("VKNIK2020", send("usrvcr", ServerApi::loadVouchers).get("voucher_data"));
        // The reply rewrites the local voucher status from "A" to "E" and stores a NIK voucher
        // detail.
        assertEquals("E", db.getVoucher().get("status"));
        assertTrue(db.hasVoucherDetail("NIK"));
    }
}
