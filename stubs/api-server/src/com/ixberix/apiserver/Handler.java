// Local stand-in for the learning platform's API server: one act's handler.
package com.ixberix.apiserver;

import java.util.Map;

/** Handles one act: gets the request's parameters (query and form body) and the caller's session. */
@FunctionalInterface
interface Handler {
    Reply handle(Map<String, String> params, Session session);
}
