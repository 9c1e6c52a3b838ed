// Stand-in for Fast Android Networking's ANError: a request that got no response.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }
}
