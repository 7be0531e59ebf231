package com.lorvoria.editlive.java2.registry;

/**
 * Thrown when the registry of stored preferences can't be read or written.
 */
public class RegistryException extends RuntimeException {
}
