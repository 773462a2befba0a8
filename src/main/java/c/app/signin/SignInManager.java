/*
 * Reports the signed-in user by reading the credentials manager on every call. getSession takes
 * the current credentials' identifier, and getSessionState compares a given id with it. Nothing is
 * cached, so each answer reflects the credentials at the moment of the call.
 */
package c.app.signin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.auth.CredentialsManager;
import app.auth.TokenCredentials;

/** The app's sign-in session: the stored credentials of the signed-in user. */
public class SignInManager {

    private final CredentialsManager credentialsManager;

    public SignInManager(@NonNull CredentialsManager credentialsManager) {
        this.credentialsManager = credentialsManager;
    }

    /** The current session; its id is null when nobody is signed in. */
    public Session getSession() {
        TokenCredentials credentials = credentialsManager.getCredentials();
        // Without stored credentials the session's id is null.
        return new Session(credentials != null ? credentials.getIdentifier() : null);
    }

    /** The state of the session with this id: active while it is the signed-in user's. */
    public SessionState getSessionState(@NonNull Context context, @Nullable String sessionId) {
        String current = getSession().id;
        // A null sessionId is never active, even when nobody is signed in and the current id is
        // also null.
        return new SessionState(sessionId != null && sessionId.equals(current));
    }

    public static class Session {
        @Nullable public final String id;

        Session(@Nullable String id) {
            this.id = id;
        }
    }

    public static class SessionState {
        private final boolean active;

        SessionState(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }
}
