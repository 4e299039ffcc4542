/*
 * Supplies the full list of resources known to the system.
 */
package com.obvatro.lib.security;

import java.util.ArrayList;

public interface ISystemResourceProvider {
    ArrayList<IResource> getSystemResources();
}
