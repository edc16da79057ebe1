/*
 * Event tagged EncryptionStateChange that keeps one flag, whether encryption is on, in a
 * ThriftEncryptionStateChangeEvent payload. Its setter and getter both work on that single payload
 * field.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftEncryptionStateChangeEvent;

public class EsEncryptionStateChangeEvent extends EsMessage<ThriftEncryptionStateChangeEvent> {

    public EsEncryptionStateChangeEvent() {
        super(EsMessageType.EncryptionStateChange, new ThriftEncryptionStateChangeEvent());
    }

    public boolean isEncryptionOn() {
        return thrift.isEncryptionOn();
    }

    public void setEncryptionOn(boolean encryptionOn) {
        thrift.setEncryptionOn(encryptionOn);
    }
}
