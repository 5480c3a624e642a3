// Stand-in for AloneSdk's sign-in and pay API and the account server behind it (not served): identities, pay and
// logout go through SdkInvoker to the registered channels; accounts, tokens, binds and orders are kept in memory and
// answered from what it was given, each answer on the main thread after the call returns, as a server's would.
// Codes: identity 3, check 5, login 0, bind 17, paid 23; refused 101 (token), 102 (user), 103 (bound), 24 unpaid.
package com.alritra.alonesdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.internal.event.invoker.SdkInvoker;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.alonesdk.pay.PayReq;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AloneApi {
    private static class Account {
        String userId, snsId;
        int logins;
    }

    private final SdkInvoker invoker;
    private final AloneConfig config;
    private final Gson gson = new Gson();
    private final Map<String, Account> byIdentity = new HashMap<>(), byToken = new HashMap<>(), byUserId = new HashMap<>();
    private int lastUserId = 10000;

    AloneApi(SdkInvoker invoker, AloneConfig config) {
        this.invoker = invoker;
        this.config = config;
    }

    private static <T> void answer(Callback<T> callback, int status, Response<T> response) {
        new Handler(Looper.getMainLooper()).post(() -> callback.call(status, response));
    }

    private static <T> void fail(Callback<T> callback, Throwable e) {
        answer(callback, 1, new Response<T>(-1, e.getMessage(), null));
    }

    private static String key(IdentityInfo identity) {
        return identity.type + ":" + identity.indentity;
    }

    public void getIdentity(String channel, HashMap<String, String> params, final Callback<IdentityInfo> callback) {
        invoker.getIdentity(channel, params).subscribe(
                info -> answer(callback, 0, new Response<>(3, "ok", info)), e -> fail(callback, e));
    }

    public void loginByIdentity(IdentityInfo identity, final Callback<LoginInfo> callback) {
        invoker.getToken(identity).subscribe(result -> {
            if (result.isOk()) loginByToken(result.getData(), callback);
            else answer(callback, 0, new Response<LoginInfo>(result.getCode(), result.getMsg(), null));
        }, e -> fail(callback, e));
    }

    /** The server's side of a channel's getToken: the identity's account (made on its first login) gets a token. */
    synchronized Result<TokenInfo> issueToken(IdentityInfo identity) {
        Account account = byIdentity.get(key(identity));
        if (account == null) {
            account = new Account();
            account.userId = String.valueOf(++lastUserId);
            byIdentity.put(key(identity), account);
            byUserId.put(account.userId, account);
        }
        return new Result<>(0, "ok", new TokenInfo(newToken(account), identity.type, false));
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, account);
        return token;
    }

    public synchronized void loginByToken(TokenInfo tokenInfo, Callback<LoginInfo> callback) {
        Account account = byToken.get(tokenInfo.token);
        if (account == null) answer(callback, 0, new Response<LoginInfo>(101, "token invalid", null));
        else answer(callback, 0, new Response<>(0, "ok", loginInfo(account, tokenInfo.token)));
    }

    public synchronized void checkIdentity(IdentityInfo identity, Callback<Boolean> callback) {
        answer(callback, 0, new Response<>(5, "ok", byIdentity.containsKey(key(identity))));
    }

    public synchronized void bindSns(String userId, IdentityInfo identity, Callback<LoginInfo> callback) {
        Account account = byUserId.get(userId);
        if (account == null) {
            answer(callback, 0, new Response<LoginInfo>(102, "no such user", null));
        } else if (byIdentity.containsKey(key(identity))) {
            answer(callback, 0, new Response<LoginInfo>(103, "identity already bound", null));
        } else {
            byIdentity.put(key(identity), account);
            account.snsId = ("facebook".equals(identity.type) ? "fb_" : identity.type + "_") + identity.indentity;
            answer(callback, 0, new Response<>(17, "ok", loginInfo(account, newToken(account))));
        }
    }

    public void logoutAccount(String channel) {
        invoker.logoutAccount(channel);
    }

    /** Makes the order, has the pay channel take it, and answers the order once the channel says it is paid. */
    public void pay(PayReq req, final Callback<String> callback) {
        final OrderInfo order = gson.fromJson(gson.toJsonTree(req), OrderInfo.class);
        order.orderId = UUID.randomUUID().toString();
        order.status = "unpaid";
        invoker.payByTypeNew(req.getPayType(), req).subscribe(result -> {
            if (!result.paid) {
                answer(callback, 0, new Response<String>(24, "not paid", null));
                return;
            }
            order.status = "paid";
            answer(callback, 0, new Response<>(23, "paid", gson.toJson(order)));
        }, e -> fail(callback, e));
    }

    private LoginInfo loginInfo(Account account, String token) {
        URI server = URI.create(config.server);
        String port = String.valueOf(server.getPort() > 0 ? server.getPort() : "http".equals(server.getScheme()) ? 80 : 443);
        JsonObject result = new JsonObject(), tcpsrv = new JsonObject(), channelUser = new JsonObject();
        result.addProperty("userId", account.userId);
        result.addProperty("userName", "Player" + account.userId);
        result.addProperty("token", token);
        result.addProperty("appId", config.appId);
        result.addProperty("isCreate", account.logins++ == 0 ? "1" : "0");
        result.addProperty("snsId", account.snsId);
        result.addProperty("jwttoken", jwt(account.userId));
        tcpsrv.addProperty("ip", server.getHost());
        tcpsrv.addProperty("port", port);
        tcpsrv.addProperty("wsport", port);
        result.add("tcpsrv", tcpsrv);
        channelUser.addProperty("channel_userName", "Player" + account.userId);
        result.add("channel_userInfo", channelUser);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("result", result);
        LoginInfo info = gson.fromJson(result, LoginInfo.class);
        info.originalJson = answer.toString();
        return info;
    }

    /** An unsigned JWT naming the user. */
    private static String jwt(String userId) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), flags) + "."
                + Base64.encodeToString(("{\"uid\":\"" + userId + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}").getBytes(), flags) + ".";
    }
}
