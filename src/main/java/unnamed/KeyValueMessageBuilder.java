/*
 * Builder for a Tink shaded protobuf-lite message, created around the message's default instance.
 * clone and getDefaultInstanceForType only narrow or forward the superclass results.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;

public final class KeyValueMessageBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
  @Override
  public final KeyValueMessageBuilder clone() {
    return (KeyValueMessageBuilder) super.clone();
  }

  @Override
  public final GeneratedMessageLite getDefaultInstanceForType() {
    return super.getDefaultInstanceForType();
  }

  public KeyValueMessageBuilder(GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
