/*
 * Supplies the list of roles held by a given principal.
 */
package com.obvatro.lib.security;

import com.obvatro.lib.Model.IMOPrincipal;

import java.util.ArrayList;

public interface IRoleProvider {
    ArrayList<IUserRole> getUserRoles(IMOPrincipal user);
}
