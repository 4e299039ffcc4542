/*
 * Describes a resource by its resource code and an associated role code.
 */
package com.obvatro.lib.security;

public interface IResource {
    String getResourceCode();
    String getRoleCode();
}
