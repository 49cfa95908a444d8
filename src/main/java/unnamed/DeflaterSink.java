/*
 * Okio Sink with two modes, chosen by the constructor and stored in kind. In kind 0 it compresses
 * written bytes with a Deflater into a RealBufferedSink over the given Buffer. In kind 1 it
 * forwards writes and flushes to the target of a PipeState and exposes that target's timeout
 * through a ForwardingTimeout. The handle and backing fields hold different types in each mode, so
 * every method switches on kind before casting them. In kind 0, write sets each source segment as
 * deflater input and drains it with deflate, flush performs a sync flush, and close finishes and
 * ends the deflater and then closes the sink; in either mode a second close does nothing.
 */
package unnamed;

import java.io.IOException;
import java.util.zip.Deflater;

import okio.Buffer;
import okio.ForwardingTimeout;
import okio.RealBufferedSink;
import okio.Segment;
import okio.SegmentPool;
import okio.Sink;
import okio.Timeout;

/**
 * A sink that either deflates its data into a buffered output (kind 0) or forwards it to the
 * target of a pipe (kind 1).
 */
public final class DeflaterSink implements Sink {
  /**
   * Holds the Deflater in kind 0 and the PipeState in kind 1.
   */
  public final Object handle;
  /**
   * 1 selects the pipe mode; every switch sends any other value down its default branch, which is
   * the deflating mode.
   */
  public final int kind;
  /**
   * Holds the RealBufferedSink over the output Buffer in kind 0 and the ForwardingTimeout in kind
   * 1.
   */
  public final Object backing;
  /**
   * Set by close in both modes; it stops a second close from repeating the shutdown, and in kind 1
   * it also rejects writes and skips flushes.
   */
  public boolean closed;

  /**
   * @param sink buffer that receives the compressed data.
   * @param deflater {@link Deflater} used for compressing data.
   */
  public DeflaterSink(Buffer sink, Deflater deflater) {
    kind = 0;
    backing =  (new RealBufferedSink(sink));
    this.handle = deflater;
  }

  public DeflaterSink(PipeState pipe) {
    kind = 1;
    this.handle = pipe;
    // Wrapping the target's timeout lets close swap the delegate to Timeout.NONE later, which
    // detaches this sink from that timeout.
    backing = new ForwardingTimeout(((Sink) pipe.target).timeout());
  }


  /**
   * Repeatedly asks the deflater to write into the free tail of the output buffer's last segment
   * and publishes each produced chunk. It returns only when a pass produces no bytes and the
   * deflater needs more input, so all input set by write has been consumed when it returns.
   */
  public void deflate(boolean syncFlush) {
    try {
      Deflater deflater = (Deflater) this.handle;
      Buffer sink = ((RealBufferedSink) this.backing).bufferField;
      while (true) {
        int c;
        Segment s = sink.writableSegment$okio(1);
        // 8192 is the Okio segment capacity; for example, a segment whose limit is 8000 leaves 192
        // bytes for this pass.
        int remaining = 8192 - s.limit;
        byte[] bytes = s.data;

        try {
          int offset = s.limit;
          if (syncFlush) {
            // Mode 2 is Deflater.SYNC_FLUSH, which makes the deflater emit all pending output
            // instead of holding it back for better compression.
            c = deflater.deflate(bytes, offset, remaining, 2);
          } else {
            c = deflater.deflate(bytes, offset, remaining);
          }
        }
        catch (NullPointerException e) {
          // After Deflater.end the deflater throws NullPointerException, which is reported here as
          // an IOException.
          throw new IOException("Deflater already closed", e);
        }
        if (c > 0) {
          s.limit += c;
          // The deflater wrote directly into the segment array, so the buffer's size must be
          // raised by hand to match the new limit.
          sink.setSize$okio(sink.size() + c);
          ((RealBufferedSink) this.backing).emitCompleteSegments();
        } else if (deflater.needsInput()) {

            // writableSegment may have appended a fresh segment that received no bytes; it is
            // popped and recycled so the buffer keeps no empty tail.
            if (s.pos == s.limit) {
              sink.head = s.pop();
              SegmentPool.recycle(s);
            }
            return;
        }
      }
    } catch (Throwable thr) {
      // deflate declares no checked exceptions, so the rethrow helper lets an IOException escape
      // unchanged.
      throw rethrow(thr);
    }
  }

  /**
   * The cast to T is erased, so thr is thrown as is, even when it is checked. Callers write "throw
   * rethrow(...)" only to satisfy the compiler's flow analysis, because the method never returns.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thr) throws T
  {
    throw (T) thr;
  }

  @Override
  public final Timeout timeout() {
    switch (kind) {
      default:
        return ((RealBufferedSink) backing).sink.timeout();
      case 1:
        return (ForwardingTimeout) backing;
    }
  }



  @Override
  public final void close() {
    try {
      switch (kind) {
        default:
          Deflater deflater = (Deflater) handle;
          // The shutdown steps run in order: finish plus deflate writes the compressed trailer,
          // end releases the deflater, and the sink is closed. Each step runs even if an earlier
          // one failed, and only the first throwable is rethrown.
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
              ((RealBufferedSink) backing).close();
            } catch (Throwable e) {
              if (thrown == null) thrown = e;
            }

            // Set before rethrowing, so a caller that retries after a failed close does not end
            // the deflater twice.
            closed = true;

            if (thrown != null) throw thrown;
            break;
          }
          return;

        case 1:
          PipeState pipe = (PipeState) handle;
          if (!closed) {
            closed = true;
            ForwardingTimeout forwardingTimeout = (ForwardingTimeout) backing;

            Timeout timeout = forwardingTimeout.delegate();
            // The original timeout is captured first and the delegate is swapped to NONE, so the
            // target's timeout is cleared of its timeout and deadline and is no longer reachable
            // from this sink.
            forwardingTimeout.setDelegate(Timeout.NONE);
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
  public final void flush() throws IOException {
    switch (kind) {
      default:
        // A sync flush pushes all pending compressed bytes into the buffer before the sink is
        // flushed, so a reader can decompress everything written so far.
        deflate(true);
        ((RealBufferedSink) backing).flush();
        return;
      case 1:
        if (closed) {
          return;
        }
        ((Sink) ((PipeState) handle).target).flush();
        return;
    }
  }

  @Override
  public String toString()
  {
    switch (kind) {
      default:
        return "DeflaterSink(" + backing + ")";
      case 1:
        return super.toString();
    }
  }

  @Override
  public final void write(Buffer source, long byteCount) throws IOException {
    switch (kind) {
      default:
        Bounds.check(source.size(), 0, byteCount);
        long written;
        for (; byteCount > 0; byteCount -= written) {
          Segment head = source.head;
          // The method works one head segment at a time. For example, if the head holds 5000
          // readable bytes and byteCount is 12000, this pass deflates 5000 bytes, recycles the
          // exhausted head, and loops with 7000 left.
          int toWrite = (int) Math.min(byteCount, head.limit - head.pos);
          ((Deflater) handle).setInput(head.data, head.pos, toWrite);
          // Because deflate runs until the deflater needs input, the whole slice has been consumed
          // before the segment's pos is advanced and the segment may be recycled.
          deflate(false);
          long sourceSize = source.size();
          written = toWrite;
          source.setSize$okio(sourceSize - written);
          head.pos += toWrite;

          if (head.pos == head.limit) {
            source.head = head.pop();
            SegmentPool.recycle(head);
          }
        }
        return;

      case 1:
        if (closed) {
          throw new IllegalStateException("closed");
        } else {
          Bounds.check(source.size(), 0, byteCount);
          ((Sink) ((PipeState) handle).target).write(source, byteCount);
        }
        return;
    }
  }
}
