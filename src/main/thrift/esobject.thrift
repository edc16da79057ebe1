// Thrift form of a flattened EsObject: the entries as EsObjectCodec encodes them.
namespace java com.galvitix.electroserver5.client.api.thrift

struct ThriftFlattenedEsObject {
  1: optional binary encodedEntries
}

struct ThriftFlattenedEsObjectRO {
  1: optional binary encodedEntries
}
