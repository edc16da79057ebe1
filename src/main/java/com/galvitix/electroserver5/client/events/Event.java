package com.galvitix.electroserver5.client.events;

/** Something an EventDispatcher hands to its listeners, keyed by its type. */
public interface Event {

    Enum getType();
}
