/*
 * Channel identity that getIdentity produces and getToken consumes. The constructor leaves ids
 * null, so readers must expect null until a caller fills it.
 */
package com.alritra.alonesdk.login;

import java.util.HashMap;

/**
 * A channel's identity of the user: type is the channel (login SDK name), indentity its user id there.
 */
public class IdentityInfo {
    public String type;
    public String indentity;
    public HashMap<String, String> extras;
    public HashMap<String, String> ids;

    public IdentityInfo(String type, String indentity, HashMap<String, String> extras) {
        this.type = type;
        this.indentity = indentity;
        this.extras = extras;
    }
}
