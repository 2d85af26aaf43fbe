package com.zenlanor.platformsdk.http;

import java.io.IOException;

/**
 * Thrown when Base64 data being decoded is invalid in some way.
 */
public class Base64DataException extends IOException {
  /**
   * The message describes why the Base64 input was rejected.
   */
  public Base64DataException(String detailMessage) {
    super(detailMessage);
  }
}
