package com.ralnodor.lockinterface.impl;

final class Constants {

  /** Client Characteristic Configuration descriptor, written to enable notifications. */
  static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

  private Constants() {
  }
}
