package unnamed;

public final class KeyValueMessage extends MessageBase {
  public static final int KEY_VALUE_FIELD_NUMBER = 3;
  private static volatile MessageParser PARSER;
  public static final int VERSION_FIELD_NUMBER = 1;
  private static final KeyValueMessage DEFAULT_INSTANCE = new KeyValueMessage();
  private int version_;
  private ByteSequence keyValue_ = ByteSequence.EMPTY;

  static {
    MessageBase.registerDefaultInstance(KeyValueMessage.class, DEFAULT_INSTANCE);
  }

  public static KeyValueMessageBuilder newBuilder() {
    return (KeyValueMessageBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  public static KeyValueMessage parseFrom(ByteSequence data, ExtensionLookup extensionRegistry) throws InvalidMessageException {
    return (KeyValueMessage) MessageBase.parse(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static void clearVersion(KeyValueMessage message) {
    message.version_ = 0;
  }

  public static void setKeyValue(KeyValueMessage message, ByteArraySequence keyValue) {
    message.keyValue_ = keyValue;
  }

  @Override
  public final Object dispatch(int method) {
    switch (MethodTypes.ordinalOf(method)) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        {
          // Field names are looked up reflectively by the schema.
          Object[] fields = {"version_", "keyValue_"};
          KeyValueMessage instance = DEFAULT_INSTANCE;
          return new MessageLayout(instance, "", fields);
        }
      case 3:
        return new KeyValueMessage();
      case 4:
        return new KeyValueMessageBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        {
          MessageParser parser = PARSER;
          if (parser == null) {
            MessageParser newParser;
            synchronized (KeyValueMessage.class) {
              newParser = PARSER;
              if (newParser == null) {
                newParser = new DefaultMessageParser();
                PARSER = newParser;
              }
            }
            return newParser;
          }
          return parser;
        }
      default:
        UnsupportedCalls.fail();
        return null;
    }
  }

  public final ByteSequence getKeyValue() {
    return keyValue_;
  }

  public final int getVersion() {
    return version_;
  }
}
