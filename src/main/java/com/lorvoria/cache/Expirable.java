/*
 * Lets cached content report whether it has expired and whether its data is valid.
 */
package com.lorvoria.cache;

public interface Expirable {
  boolean isExpired();

  boolean isDataValid();
}
