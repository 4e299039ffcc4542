package com.obvatro.lib.Model;

import java.io.Serializable;

/**
 * The user of a session: a name and the password given at sign in.
 */
public interface IMOPrincipal extends Serializable {

    public String getUsername();

    public void setUsername(String username);

    public String getPlainPassword();

    public void setPlainPassword(String plainPassword);
}
