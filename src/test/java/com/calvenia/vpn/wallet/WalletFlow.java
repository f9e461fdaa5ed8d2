package com.calvenia.vpn.wallet;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.json.JSONObject;
import androidx.drawerlayout.widget.DrawerLayout;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.ui.main.MainActivity;
import com.jsdata.phase.app.R;

/** The way a logged-in user takes to the account page: home, the drawer, the account header. */
public final class WalletFlow {
    public static final String ACCOUNT = "wallet@example.com";
    public static final String PASSWORD = "secret123";

    /** Logs the user in on home, opens the drawer and taps the account header: the account page. */
    public static Activity accountPage(AppFlow flow) throws Exception {
        MainActivity main = loggedInHome(flow);
        DrawerLayout drawer = main.findViewById(R.id.dl_main);
        main.findViewById(R.id.iv_menu).performClick();
        AppFlow.waitUntil("the drawer opens", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        main.findViewById(R.id.cl_info).performClick();
        return flow.next();
    }

    /**
     * AppFlow.loggedInHome on a free port: other runs on this machine hold the configured one, so
     * the config address is set the way the app's address dialog sets it.
     */
    public static MainActivity loggedInHome(AppFlow flow) throws Exception {
        flow.start(0);
        CentralHub.get(IConfigProvider.class).setConfigUrl(flow.server.getConfigUrl());
        flow.launch();
        MainActivity main = (MainActivity) flow.next();
        flow.server.addUser(ACCOUNT, PASSWORD);
        VerifyRepository.getInstance().loginByPassword(ACCOUNT, PASSWORD);
        AppFlow.idle();
        return main;
    }

    /** From the account page, taps a row and returns the screen it starts. */
    public static Activity tap(AppFlow flow, Activity screen, int id) {
        screen.findViewById(id).performClick();
        return flow.next();
    }

    /** The balance the wallet screen shows once loaded. */
    public static String balance(Activity wallet) {
        TextView balance = wallet.findViewById(R.id.tv_balance);
        AppFlow.waitUntil("the balance", () -> balance.getVisibility() == View.VISIBLE);
        return balance.getText().toString();
    }

    /** The user's invite code, asked of the stand-in as the user. */
    public static String inviteCode(AppFlow flow) throws Exception {
        String token = call(flow, "/api/user/passport/login", null, "account", ACCOUNT, "password", PASSWORD).getString("token");
        return call(flow, "/api/user/invite/info", token).getString("invite_code");
    }

    /** A friend signs up on another device with the user's invite code and, unless null, buys and pays a plan. */
    public static void invitee(AppFlow flow, String email, String productId) throws Exception {
        call(flow, "/api/user/passport/sendEmailCode", null, "email", email);
        String token = call(flow, "/api/user/passport/registerByEmail", null, "email", email, "password", PASSWORD,
                "verify_code", flow.server.getLastCode(email), "invite_code", inviteCode(flow)).getString("token");
        if (productId != null) {
            String invoice = call(flow, "/api/trans/shop/submitOrder", token, "product_id", productId).getString("invoice_id");
            flow.server.markOrderPaid(invoice);
        }
    }

    /** One API call to the stand-in as another client does it; returns the answer's data. */
    private static JSONObject call(AppFlow flow, String path, String token, String... params) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < params.length; i += 2) {
            body.put(params[i], params[i + 1]);
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(flow.server.getBaseUrl() + path))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        JSONObject answer = new JSONObject(HttpClient.newHttpClient()
                .send(request.build(), HttpResponse.BodyHandlers.ofString()).body());
        if (answer.getInt("code") != 0) {
            throw new AssertionError(path + ": " + answer);
        }
        return answer.getJSONObject("data");
    }
}
