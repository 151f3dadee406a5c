package com.neusoft.neuchild.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared between screens for one sign-in flow.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();
    private Map<String, Object> session;

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * The current session, or null when none is open.
     */
    public Map<String, Object> getSession() {
        return session;
    }

    public void clear() {
        session = null;
    }
}
