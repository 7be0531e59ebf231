/*
 * Stores string properties by key. Adding, checking and reading can throw RegistryException, but
 * removal declares no checked exception.
 */
package com.lorvoria.registry;

import com.lorvoria.editlive.java2.registry.RegistryException;

public interface  Registry {

    void addProperty(String key, String value) throws RegistryException;

    void removeProperty(String key);

    boolean contains(String key) throws RegistryException;

    String getProperty(String key) throws RegistryException;

}
