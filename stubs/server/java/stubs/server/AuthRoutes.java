// local stand-in for the streaming backend; not the real service
package stubs.server;

import com.google.gson.JsonObject;

import stubs.server.BackendState.Account;
import stubs.server.BackendState.Grant;

/**
 * Identity routes: the IDM password grant, user info and renewal (two-pass login), the service
 * token by ext_assertion or by password (single-pass login), service token renewal and the
 * profile token switch. Also checks bearer tokens for the core routes.
 */
final class AuthRoutes {

    static final String IDM = "IDM";
    static final String SERVICE = "SERVICE";

    private final BackendState state;

    AuthRoutes(BackendState state) {
        this.state = state;
    }

    void register(LocalBackend backend) {
        backend.route("POST", "/identity/v5/idm/{cpv}/oauth/tokens.json", this::idmToken);
        backend.route("GET", "/identity/v5/idm/{cpv}/oauth/tokeninfo/user", this::idmUserInfo);
        backend.route("POST", "/identity/v5/idm/{cpv}/oauth/renew.json", this::idmRenew);
        backend.route("POST", "/identity/v5/auth/{cpv}/tokens.json", this::serviceToken);
        backend.route("POST", "/identity/v5/auth/{cpv}/renew.json", this::serviceRenew);
        backend.route("POST", "/identity/v5/auth/{cpv}/{profile_id}/tokens.json", this::switchProfile);
    }

    /**
     * The service grant of the request's "Authorization: Bearer ..." header. Without a live one
     * the call is answered 401 and null is returned.
     */
    Grant bearer(Call call) {
        String header = call.authorization;
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
        Grant grant = token == null ? null : state.byAccessToken.get(token);
        if (grant == null || !SERVICE.equals(grant.kind()) || grant.expired()) {
            call.error(401, "IDM4001", grant == null ? "missing or unknown access token" : "access token expired");
            return null;
        }
        return grant;
    }

    /** First login pass: grant_type=password with email (or username) and password. */
    private void idmToken(Call call) {
        if (!"password".equals(call.field("grant_type"))) {
            call.error(400, "IDAM4000", "unsupported grant_type " + call.field("grant_type"));
            return;
        }
        String login = call.field("email") != null ? call.field("email") : call.field("username");
        Account account = passwordAccount(call, login);
        if (account != null) {
            call.json(200, state.tokenJson(state.issue(IDM, account, null)));
        }
    }

    /** Second pass: who the IDM access token belongs to; billing_id becomes ext_credential. */
    private void idmUserInfo(Call call) {
        Grant grant = state.byAccessToken.get(call.query("access_token"));
        if (grant == null || !IDM.equals(grant.kind()) || grant.expired()) {
            call.error(401, "IDAM4009", "invalid idm access token");
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("billing_id", grant.account().billingId);
        user.addProperty("email", grant.account().email);
        user.addProperty("mobi_id", grant.account().id);
        call.json(200, user);
    }

    /** Renews an IDM token pair with its refresh token (grant_type=refresh_token). */
    private void idmRenew(Call call) {
        Grant old = state.byRefreshToken.get(call.field("refresh_token"));
        if (!"refresh_token".equals(call.field("grant_type")) || old == null || !IDM.equals(old.kind())) {
            call.error(401, "IDAM4010", "invalid idm refresh token");
            return;
        }
        state.revoke(old);
        call.json(200, state.tokenJson(state.issue(IDM, old.account(), null)));
    }

    /**
     * The service token: grant_type=ext_assertion with an IDM access token and the account's
     * billing id (two-pass), or grant_type=password with username and password (single-pass).
     * The token is for the account's admin profile.
     */
    private void serviceToken(Call call) {
        String grantType = call.field("grant_type");
        Account account;
        if ("ext_assertion".equals(grantType)) {
            Grant idm = state.byAccessToken.get(call.field("ext_assertion"));
            if (idm == null || !IDM.equals(idm.kind()) || idm.expired()
                    || !idm.account().billingId.equals(call.field("ext_credential"))) {
                call.error(401, "IDAM4009", "invalid assertion or credential");
                return;
            }
            account = idm.account();
        } else if ("password".equals(grantType)) {
            account = passwordAccount(call, call.field("username"));
            if (account == null) {
                return;
            }
        } else {
            call.error(400, "IDAM4000", "unsupported grant_type " + grantType);
            return;
        }
        call.json(200, state.tokenJson(state.issue(SERVICE, account, account.defaultProfileId())));
    }

    /** Renews a service token pair with its refresh token, for the same profile. */
    private void serviceRenew(Call call) {
        Grant old = state.byRefreshToken.get(call.field("refresh_token"));
        if (old == null || !SERVICE.equals(old.kind())) {
            call.error(401, "IDM4003", "invalid refresh token");
            return;
        }
        state.revoke(old);
        call.json(200, state.tokenJson(state.issue(SERVICE, old.account(), old.profileId())));
    }

    /** Exchanges a live service access token for a token of another profile of the same account. */
    private void switchProfile(Call call) {
        Grant current = state.byAccessToken.get(call.field("access_token"));
        if (current == null || !SERVICE.equals(current.kind()) || current.expired()) {
            call.error(401, "IDM4001", "missing or unknown access token");
            return;
        }
        String profileId = call.var("profile_id");
        if (!current.account().profiles.containsKey(profileId)) {
            call.error(403, "AM-102", "profile " + profileId + " is not in this account");
            return;
        }
        call.json(200, state.tokenJson(state.issue(SERVICE, current.account(), profileId)));
    }

    /** The account for login/password, else answers 401 (or 403 for an inactive account). */
    private Account passwordAccount(Call call, String login) {
        Account account = state.checkPassword(login, call.field("password"));
        if (account == null) {
            call.error(401, "IDAM4013", "incorrect username or password");
            return null;
        }
        if (!"active".equals(account.status)) {
            call.error(403, "IDAM4011", "account is " + account.status);
            return null;
        }
        return account;
    }
}
