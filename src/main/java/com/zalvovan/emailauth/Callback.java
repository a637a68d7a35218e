/*
 * Receives the Response of an email auth Request once it finishes.
 */
package com.zalvovan.emailauth;

public interface Callback {
    void onReceived(Response response);
}
