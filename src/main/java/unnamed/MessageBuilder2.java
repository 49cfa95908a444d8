package unnamed;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;

public final class MessageBuilder2 extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
  @Override
  public final MessageBuilder2 clone() {
    return (MessageBuilder2) super.clone();
  }

  @Override
  public final GeneratedMessageLite getDefaultInstanceForType() {
    return (GeneratedMessageLite) super.getDefaultInstanceForType();
  }

  public MessageBuilder2(GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
