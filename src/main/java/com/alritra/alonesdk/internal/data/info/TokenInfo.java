/*
 * Login token with its type and a flag saying whether the login was automatic; the constructor
 * leaves extras null until a caller sets it.
 */
package com.alritra.alonesdk.internal.data.info;

import java.util.HashMap;

public class TokenInfo {
    public String token;
    public String type;
    public boolean auto;
    public HashMap<String, String> extras;

    public TokenInfo(String token, String type, boolean auto) {
        this.token = token;
        this.type = type;
        this.auto = auto;
    }
}
