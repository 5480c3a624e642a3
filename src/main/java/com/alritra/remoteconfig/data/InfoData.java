/*
 * Plain holder for a response's numeric code, message and data string.
 */
package com.alritra.remoteconfig.data;

public class InfoData {
    public int code;
    public String message;
    public String data;
}
