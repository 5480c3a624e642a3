/*
 * Checked exception that wraps the cause of a failed connection.
 */
package com.calrivik.log.exceptions;

public class ConnectErrorException extends Exception {
    public ConnectErrorException(Throwable cause) {
        super(cause);
    }
}
