package com.calrorex.property;

/**
 * Receives each protocol-data event, on the main thread.
 */
public interface ProtocolDataListener {

    void onProtocolData(ProtocolDataEvent event);
}
