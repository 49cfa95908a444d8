package unnamed;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * A sink that either deflates its data into a buffered output (kind 0) or forwards it to the
 * target of a pipe (kind 1).
 */
public final class DeflaterSink implements DataSink {
  public final Object handle;
  public final int kind;
  public final Object backing;
  public boolean closed;

  /**
   * @param sink buffer that receives the compressed data.
   * @param deflater {@link Deflater} used for compressing data.
   */
  public DeflaterSink(DataBuffer sink, Deflater deflater) {
    kind = 0;
    backing =  (new BufferedOutput(sink));
    this.handle = deflater;
  }

  public DeflaterSink(PipeState pipe) {
    kind = 1;
    this.handle = pipe;
    backing = new DelegatingTimeout(((ForwardingOutput) pipe.target).timeout());
  }


  public void deflate(boolean syncFlush) {
    try {
      Deflater deflater = (Deflater) this.handle;
      DataBuffer sink = ((BufferedOutput) this.backing).buffer;
      while (true) {
        int c;
        BufferSegment s = sink.writableSegment(1);
        int remaining = 8192 - s.limit;
        byte[] bytes = s.data;

        try {
          int offset = s.limit;
          if (syncFlush) {
            c = deflater.deflate(bytes, offset, remaining, 2);
          } else {
            c = deflater.deflate(bytes, offset, remaining);
          }
        }
        catch (NullPointerException e) {
          throw new IOException("Deflater already closed", e);
        }
        if (c > 0) {
          s.limit += c;
          sink.size += c;
          ((BufferedOutput) this.backing).emitCompleteSegments();
        } else if (deflater.needsInput()) {

            if (s.pos == s.limit) {
              sink.head = s.pop();
              SegmentRecycler.recycle(s);
            }
            return;
        }
      }
    } catch (Throwable thr) {
      throw rethrow(thr);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thr) throws T
  {
    throw (T) thr;
  }

  @Override
  public final TimeoutPolicy timeout() {
    switch (kind) {
      default:
        return ((BufferedOutput) backing).sink.timeout();
      case 1:
        return (DelegatingTimeout) backing;
    }
  }



  @Override
  public final void close() {
    try {
      int i=kind;
      Object obj = backing;
      Object sink = handle;
      switch (i) {
        default:
          Deflater deflater = (Deflater) sink;
          if (!closed) {
            // Finish the deflater.
            Throwable thrown = null;
            try {
              deflater.finish();
              deflate(false);
            } catch (Throwable e) {
              thrown = e;
            }

            // Release the deflater's resources.
            try {
              deflater.end();
            } catch (Throwable e) {
              if (thrown == null) thrown = e;
            }

            // Close the underlying sink.
            try {
              ((BufferedOutput) obj).close();
            } catch (Throwable e) {
              if (thrown == null) thrown = e;
            }

            closed = true;

            if (thrown != null) throw thrown;
            break;
          }
          return;

        case 1:
          PipeState pipe = (PipeState) sink;
          if (!closed) {
            closed = true;
            DelegatingTimeout sinkk = (DelegatingTimeout) backing;

            TimeoutPolicy timeout = sinkk.delegate;
            sinkk.delegate = TimeoutPolicy.NONE;
            timeout.clearTimeout();
            timeout.clearDeadline();

            pipe.state = 3;
          }
          return;
      }
    } catch (Throwable thr) {
      throw rethrow(thr);
    }
  }

  @Override
  public final void flush() {
    switch (kind) {
      default:
        deflate(true);
        ((BufferedOutput) backing).flush();
        return;
      case 1:
        if (closed) {
          return;
        }
        ((ForwardingOutput) ((PipeState) handle).target).flush();
        return;
    }
  }

  @Override
  public String toString()
  {
    switch (kind) {
      default:
        return "DeflaterSink(" + (BufferedOutput)backing + ")";
      case 1:
        return super.toString();
    }
  }

  @Override
  public final void write(long byteCount, DataBuffer source) {
    int i = kind;
    Object sink = handle;
    switch (i) {
      default:
        ListFactory.checkBounds(source.size, 0, byteCount);
        long written;
        for (; byteCount > 0; byteCount -= written) {
          BufferSegment head = source.head;
          int toWrite = (int) Math.min(byteCount, head.limit - head.pos);
          ((Deflater) sink).setInput(head.data, head.pos, toWrite);
          deflate(false);
          long sourceSize = source.size;
          written = toWrite;
          source.size= sourceSize - written;
          head.pos += toWrite;

          if (head.pos == head.limit) {
            source.head = head.pop();
            SegmentRecycler.recycle(head);
          }
        }
        return;

      case 1:
        if (closed) {
          Failures.fail("closed");
        } else {
          Bounds.check(source.size, 0, byteCount);
          ((ForwardingOutput) ((PipeState) sink).target).write(byteCount, source);
        }
        return;
    }
  }
}
