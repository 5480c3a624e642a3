/*
 * Helper that reads the auto flag from login extras.
 */
package com.alritra.alonesdk.internal.login;

import java.util.HashMap;

public class LoginUtil {
    /**
     * A login is automatic when its extras say auto=true.
     */
    public static boolean getExtraAuto(HashMap<String, String> extras) {
        // Null extras, a missing key, or any value other than true (ignoring case) all give false.
        return extras != null && Boolean.parseBoolean(extras.get("auto"));
    }
}
