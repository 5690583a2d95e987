/*
 * Stand-in for the backend's sign-in service (a plain one: no mail goes out, the confirmation
 * code is logged) and its device registration (/app_track.json, sent by MyFcmInstanceIdService).
 *
 *   POST /users/sign_up.json  email, password, name, mobile_number
 *   POST /users/sign_in.json  email, password
 *     -> {"success","error","message","auth_token","email","name","mobile_number"}
 *   GET  /applogin?type=  the sign-in page of LoginActivity; its form posts email and password
 *        back to /applogin, which signs in (or signs up when type=signup)
 *   POST /app_track.json      deviceid, androidid, app_name, app_version, gcm_id, region, op, ...
 *     -> {"success","message"}
 * The auth_token handed out here is what every other route requires as auth_token.
 */
package com.lorlarel.planhound.server;

import java.util.HashMap;
import java.util.Map;

import static com.lorlarel.planhound.server.Call.obj;

class AccountRoutes implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.route("/users/sign_up.json", this::signUp);
        server.route("/users/sign_in.json", this::signIn);
        server.route("/app_track.json", this::track);
        server.route("/applogin", this::loginPage);
    }

    void signUp(Call c) throws Exception {
        String email = c.param("email");
        if (!email.contains("@") || c.param("password").isEmpty()) {
            c.json(failure("Please enter a valid email and password"));
            return;
        }
        Store.Account a = Store.signUp(email, c.param("password"), c.param("name"), c.param("mobile_number"));
        if (a == null) {
            c.json(failure("This email is already registered, please sign in"));
            return;
        }
        c.json(signedIn(a, "Account created. The confirmation code is sent to your email"));
    }

    void signIn(Call c) throws Exception {
        Store.Account a = Store.account(c.param("email"));
        if (a == null || !a.password.equals(c.param("password"))) {
            c.json(failure("Invalid email or password"));
            return;
        }
        c.json(signedIn(a, "Signed in"));
    }

    private static Map<String, Object> signedIn(Store.Account a, String message) {
        return obj("success", true, "error", false, "message", message, "auth_token", a.token,
                "email", a.email, "name", a.name, "mobile_number", a.mobile);
    }

    static Map<String, Object> failure(String message) {
        return obj("success", false, "error", true, "message", message);
    }

    void loginPage(Call c) throws Exception {
        String type = c.param("type");
        String message = "";
        if (!c.param("email").isEmpty()) {
            Store.Account a = type.equals("signup")
                    ? Store.signUp(c.param("email"), c.param("password"), c.param("name"), c.param("mobile_number"))
                    : Store.account(c.param("email"));
            if (a != null && a.password.equals(c.param("password"))) {
                c.page("Signed in", "<p>Welcome " + Call.esc(a.email) + ".</p>");
                return;
            }
            message = "<p>Invalid email or password</p>";
        }
        c.page(type.equals("signup") ? "Sign up" : "Sign in", message
                + "<form method=\"post\" action=\"/applogin?type=" + Call.esc(type) + "\">"
                + "<input name=\"email\" placeholder=\"Email\"><input name=\"password\" type=\"password\">"
                + "<button>Continue</button></form>");
    }

    void track(Call c) throws Exception {
        if (c.param("gcm_id").isEmpty()) {
            c.json(failure("gcm_id missing"));
            return;
        }
        synchronized (Store.class) {
            Store.devices.put(c.param("gcm_id"), new HashMap<>(c.params));
        }
        c.json(obj("success", true, "error", false, "message", "Device registered"));
    }
}
