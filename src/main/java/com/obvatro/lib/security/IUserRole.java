/*
 * A user role identified only by its role code.
 */
package com.obvatro.lib.security;

public interface IUserRole {
    String getRoleCode();
}
