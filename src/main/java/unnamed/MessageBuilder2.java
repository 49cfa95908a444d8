package unnamed;

public final class MessageBuilder2 extends MessageBuilderBase implements MessageAccessor {
  @Override
  public final Object clone() {
    return cloneBuilder();
  }

  @Override
  public final MessageBase getDefaultInstanceForType() {
    return defaultInstance;
  }

  public MessageBuilder2(MessageBase defaultInstance) {
    super(defaultInstance);
  }
}
