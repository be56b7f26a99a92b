// Stand-in for FastBle's BleException (com.clj.fastble.exception), not served by Maven Central: why a BLE step failed.
package com.clj.fastble.exception;

public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }
}
