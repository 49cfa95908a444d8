/*
 * Protobuf-lite message with an int version_ field (number 1) and a bytes keyValue_ field (number
 * 3). DEFAULT_INSTANCE is created and registered at class load, and it serves as the template from
 * which newBuilder, parseFrom and the lazily built parser derive. The runtime drives the message
 * through dynamicMethod, which switches on the ordinal of the requested operation. The static
 * setters change an existing instance in place.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.Parser;

public final class KeyValueMessage extends GeneratedMessageLite {
  public static final int KEY_VALUE_FIELD_NUMBER = 3;
  /**
   * Created lazily on the first parser request; volatile so that double-checked locking publishes
   * a fully built parser.
   */
  private static volatile Parser PARSER;
  public static final int VERSION_FIELD_NUMBER = 1;
  private static final KeyValueMessage DEFAULT_INSTANCE = new KeyValueMessage();
  private int version_;
  /**
   * Starts as ByteString.EMPTY, so an unset field reads as empty bytes rather than null.
   */
  private ByteString keyValue_ = ByteString.EMPTY;

  static {
    GeneratedMessageLite.registerDefaultInstance(KeyValueMessage.class, DEFAULT_INSTANCE);
  }

  public static KeyValueMessageBuilder newBuilder() {
    return (KeyValueMessageBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  /**
   * Parses against the DEFAULT_INSTANCE schema and throws InvalidProtocolBufferException on
   * malformed bytes.
   */
  public static KeyValueMessage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return (KeyValueMessage) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static void clearVersion(KeyValueMessage message) {
    message.version_ = 0;
  }

  public static void setKeyValue(KeyValueMessage message, ByteString keyValue) {
    message.keyValue_ = keyValue;
  }

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method.ordinal()) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        {
          // Field names are looked up reflectively by the schema.
          Object[] fields = {"version_", "keyValue_"};
          return newMessageInfo(DEFAULT_INSTANCE, "", fields);
        }
      case 3:
        return new KeyValueMessage();
      case 4:
        return new KeyValueMessageBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        {
          // The volatile field is read once; only when it is null does the code lock and re-check,
          // so exactly one parser is ever stored and every later call returns that same instance
          // without locking.
          Parser parser = PARSER;
          if (parser == null) {
            Parser newParser;
            synchronized (KeyValueMessage.class) {
              newParser = PARSER;
              if (newParser == null) {
                newParser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                PARSER = newParser;
              }
            }
            return newParser;
          }
          return parser;
        }
      default:
        // Any operation ordinal above 6 is rejected.
        throw new UnsupportedOperationException();
    }
  }

  public final ByteString getKeyValue() {
    return keyValue_;
  }

  public final int getVersion() {
    return version_;
  }
}
