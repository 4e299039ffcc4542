/*
 * Checks an authenticator subclass that knows one user. Credentials can be given to the
 * constructor, replaced with setUser, or taken from a principal, and each way reaches the
 * two-argument authenticate. Its outcome is read back through the fail reason, where an empty
 * reason means success.
 */
package com.obvatro.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvatro.lib.Model.GenericUser;
import com.obvatro.lib.Model.IMOPrincipal;

import org.junit.jupiter.api.Test;

class AbstractUserAuthenticatorTest {

    /** An application's authenticator: one known user. */
    static class OneUserAuthenticator extends AbstractUserAuthenticator {
        OneUserAuthenticator() {
        }

        OneUserAuthenticator(String username, String password) {
            super(username, password);
        }

        public void authenticate(String username, String password) {
            if (!"jsmith".equals(username)) {
                setFailreason("unknown user " + username);
            } else if (!"secret".equals(password)) {
                setFailreason("wrong password");
            } else {
                // The tests read an empty reason as a successful sign in.
                setFailreason("");
            }
        }

        public IMOPrincipal instantiateUser() {
            // The name is left null here, yet after a successful check getUser is expected to
            // carry the signed-in name.
            return new GenericUser(null);
        }
    }

    @Test
    void authenticatesByNameAndPasswordOrPrincipal() {
        OneUserAuthenticator auth = new OneUserAuthenticator("jsmith", "secret");
        auth.authenticate();
        assertEquals("", auth.getFailreason());
        assertEquals("jsmith", auth.getUser().getUsername());

        auth.setUser("jsmith", "guess");
        auth.authenticate();
        assertEquals("wrong password", auth.getFailreason());

        GenericUser principal = new GenericUser("mallory");
        principal.setPlainPassword("secret");
        auth.authenticate(principal);
        assertEquals("unknown user mallory", auth.getFailreason());

        // With no credentials given, the stored name and password stay null, and authenticate is
        // expected to throw a NullPointerException rather than set a reason.
        assertThrows(NullPointerException.class, () -> new OneUserAuthenticator().authenticate());
    }
}
