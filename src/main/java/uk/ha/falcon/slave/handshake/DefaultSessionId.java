/*
 * Adds nothing to SessionId, so it serialises as just the sessionId key.
 */
package uk.ha.falcon.slave.handshake;

public class DefaultSessionId extends SessionId {
}
