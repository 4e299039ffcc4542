/*
 * Holds a user name and, as a serializable principal, the plain password given at sign in. The
 * constructor sets only the name, so the password stays null until setPlainPassword is called.
 */
package com.obvatro.lib.Model;

/**
 * A principal known only by its user name.
 */
public class GenericUser implements IMOPrincipal {
    private static final long serialVersionUID = 1L;

    private String username;
    private String plainPassword;

    public GenericUser(String username) {
        this.username = username;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getPlainPassword() {
        return plainPassword;
    }

    @Override
    public void setPlainPassword(String plainPassword) {
        this.plainPassword = plainPassword;
    }
}
