/*
 * Bases every client message on a message type and a Thrift body, the protected field that
 * subclass getters read. To read a message in, a caller gets an empty body of the right class from
 * newThrift, fills it, and installs it with fromThrift. To send one, toThrift hands back the live
 * body. Static helpers convert flattened EsObjects to and from their Thrift form, one at a time or
 * across lists and maps.
 */
package com.galvitix.electroserver5.client.api.helper;

import com.galvitix.electroserver5.client.api.EsFlattenedEsObject;
import com.galvitix.electroserver5.client.api.EsMessageType;
import com.galvitix.electroserver5.client.api.thrift.ThriftEmptyMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftFlattenedEsObject;
import com.galvitix.electroserver5.client.events.Event;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectRO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;

/**
 * A message to or from the server. Its body is a Thrift struct (see src/main/thrift), which
 * MessageTranslator writes and reads; each subclass reaches its fields through that struct.
 */
public abstract class EsMessage<T extends TBase> implements Event {

    /**
     * Fixed at construction; getType returns it too, so events are keyed by this type.
     */
    private final EsMessageType messageType;
    /**
     * Swapped wholesale by fromThrift, so subclasses read it on each call and never cache its
     * fields.
     */
    protected T thrift;
    private int messageNumber;
    private String serverId;

    protected EsMessage(EsMessageType messageType, T thrift) {
        this.messageType = messageType;
        this.thrift = thrift;
    }

    /** A message whose type carries no fields. */
    @SuppressWarnings("unchecked")
    protected EsMessage(EsMessageType messageType) {
        // Types with no fields share one Thrift struct class, cast to T unchecked.
        this(messageType, (T) new ThriftEmptyMessage());
    }

    /** An empty body of this message's kind, for reading one in. */
    public TBase newThrift() {
        // A deep copy followed by clear gives a fresh, empty struct of the same runtime class
        // without knowing that class here.
        TBase body = thrift.deepCopy();
        body.clear();
        return body;
    }

    /**
     * Returns the live body, so changes to it change this message.
     */
    public T toThrift() {
        return thrift;
    }

    @SuppressWarnings("unchecked")
    public void fromThrift(TBase thrift) {
        // Unchecked: a struct of the wrong class is accepted here and fails later, when a getter
        // reads it.
        this.thrift = (T) thrift;
    }

    public EsMessageType getMessageType() {
        return messageType;
    }

    @Override
    public EsMessageType getType() {
        return messageType;
    }

    public int getMessageNumber() {
        return messageNumber;
    }

    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
    }

    public String getServerId() {
        return serverId;
    }

    @Override
    public String toString() {
        // Prints the type, then the body's own string form.
        return messageType + " " + thrift;
    }

    /**
     * Null in gives null out; otherwise the Thrift struct is wrapped in an EsFlattenedEsObject,
     * which EsObjectCodec then unflattens.
     */
    public static EsObject esObject(ThriftFlattenedEsObject flat) {
        if (flat == null) {
            return null;
        }
        EsFlattenedEsObject f = new EsFlattenedEsObject();
        f.fromThrift(flat);
        return EsObjectCodec.unflattenEsObject(f);
    }

    public static ThriftFlattenedEsObject flatten(EsObject esObject) {
        // The inverse of esObject, and null still maps to null.
        return esObject == null ? null : EsObjectCodec.flattenEsObject(esObject).toThrift();
    }

    protected static Map<String, EsObjectRO> esObjects(Map<String, ThriftFlattenedEsObject> flats) {
        // A LinkedHashMap keeps the keys in the order the source map gives them. A null source
        // gives an empty map, and a null value maps to a null entry.
        Map<String, EsObjectRO> result = new LinkedHashMap<String, EsObjectRO>();
        if (flats != null) {
            for (Map.Entry<String, ThriftFlattenedEsObject> e : flats.entrySet()) {
                result.put(e.getKey(), esObject(e.getValue()));
            }
        }
        return result;
    }

    /**
     * A null source gives an empty list; a null element stays a null element, so the indexes
     * match.
     */
    protected static List<EsObjectRO> esObjects(List<ThriftFlattenedEsObject> flats) {
        List<EsObjectRO> result = new ArrayList<EsObjectRO>();
        if (flats != null) {
            for (ThriftFlattenedEsObject flat : flats) {
                result.add(esObject(flat));
            }
        }
        return result;
    }
}
