// Local stand-in for the learning platform's API server: the session state a handler works with.
package com.ixberix.apiserver;

/**
 * The caller's session as the server sees it: the logged-in user (null for a guest), its open
 * session id, the shared in-memory store and the server's own URL.
 */
final class Session {
    final Store store;
    final String baseUrl;
    final Store.User user;
    final String sessionId;

    Session(Store store, String baseUrl, Store.User user, String sessionId) {
        this.store = store;
        this.baseUrl = baseUrl;
        this.user = user;
        this.sessionId = sessionId;
    }

    boolean isLoggedIn() {
        return user != null;
    }
}
