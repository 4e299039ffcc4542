/*
 * Wraps an abstract credential check with a held principal and a failure reason. Subclasses supply
 * instantiateUser, which builds a principal from a username and password, and authenticate(String,
 * String), which does the check. The no-argument authenticate reads both values back from the held
 * principal, so a principal must be set first or it throws a NullPointerException.
 */
package com.obvatro.lib;

import com.obvatro.lib.Model.IMOPrincipal;

public abstract class AbstractUserAuthenticator {

    
    
    public AbstractUserAuthenticator() {
    }

    public AbstractUserAuthenticator(String username, String _plainPassword) {
        user = instantiateUser();
        user.setUsername(username);
        user.setPlainPassword(_plainPassword);
    }

    public void setUser(String username, String _plainPassword) {
        user = instantiateUser();
        user.setUsername(username);
        user.setPlainPassword(_plainPassword);
    }

    public void setUser(IMOPrincipal user) {
        this.user = user;
    }

    public IMOPrincipal getUser() {
        return user;
    }

    /**
     * Replaces the held principal before checking, so getUser afterwards returns this one.
     */
    public void authenticate(IMOPrincipal user) {
        this.setUser(user);
        this.authenticate();
    }

    public void authenticate() {
        authenticate(user.getUsername(), user.getPlainPassword());
    }

    public abstract void authenticate(String username, String _plainPassword);

    public abstract IMOPrincipal instantiateUser();
    private IMOPrincipal user = null;

    public void setFailreason(String failreason) {
        this.failreason = failreason;
    }

    public String getFailreason() {
        return failreason;
    }
    /**
     * Starts empty rather than null.
     */
    private String failreason = "";
}
