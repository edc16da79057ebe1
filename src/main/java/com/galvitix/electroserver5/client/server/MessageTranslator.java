/*
 * Translates between framed byte arrays and EsMessage objects. Each frame holds a two-byte type
 * indicator, a four-byte message number, then the Thrift-serialized body. toEsMessage looks up the
 * type, builds the matching api class reflectively and fills it from the decoded Thrift struct.
 * toByteArray writes the same three parts in the same order, so the two methods must keep the
 * header layout in step.
 */
package com.galvitix.electroserver5.client.server;

import com.galvitix.electroserver5.client.api.EsMessageType;
import com.galvitix.electroserver5.client.api.EsUtility;
import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.helper.EsUnknownMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts between raw message bytes and {@link EsMessage} objects. The wire
 * format is a short message type indicator, an int message number and the
 * Thrift-serialized message body.
 */
public class MessageTranslator {

    private static final Logger log = LoggerFactory.getLogger(MessageTranslator.class);

    public static EsMessage toEsMessage(byte[] m) throws Exception {
        DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(m));
        short type = dataInput.readShort();
        int msgNum = dataInput.readInt();
        // The header is 6 bytes: 2 for the short type plus 4 for the int number. A 50-byte frame
        // therefore leaves 44 body bytes.
        int remaining = m.length - 6;
        EsMessageType messageType = EsUtility.getMessageType(type);
        EsMessage esMsg;

        // An unrecognised type indicator yields an EsUnknownMessage and its body bytes are left
        // unread; only the message number is kept.
        if (messageType == null) {
            esMsg = new EsUnknownMessage();
        } else {
            Class cls = EsUtility.getApiClass(messageType);
            // The api class needs an accessible no-argument constructor for newInstance; if it has
            // none, the reflective exception propagates to the caller.
            esMsg = (EsMessage) cls.newInstance();
            TBase thriftMsg = esMsg.newThrift();
            byte[] thriftBytes = new byte[remaining];
            dataInput.readFully(thriftBytes);
            new TDeserializer().deserialize(thriftMsg, thriftBytes);
            esMsg.fromThrift(thriftMsg);

            if (log.isDebugEnabled())
                log.debug("toEsMessage " + m.length + " " + thriftMsg.toString());
        }
        esMsg.setMessageNumber(msgNum);
        return esMsg;
    }

    public static byte[] toByteArray(EsMessage esMsg, int msgNum) throws Exception {
        ByteArrayOutputStream msgBytes = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(msgBytes);

        TBase thriftMsg = esMsg.toThrift();
        byte[] thriftBytes = new TSerializer().serialize(thriftMsg);

        dataOutput.writeShort(EsUtility.getMessageTypeIndicator(esMsg.getMessageType()));
        dataOutput.writeInt(msgNum);
        dataOutput.write(thriftBytes);
        // Flushing pushes anything still held by the data stream into msgBytes before its size is
        // logged and its contents are copied out.
        dataOutput.flush();

        if (log.isDebugEnabled())
            log.debug("toByteArray " + msgBytes.size() + " " + thriftMsg.toString());

        return msgBytes.toByteArray();
    }

}
