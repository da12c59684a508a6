/*
 * Appends ints, floats and length-prefixed UTF-8 strings at the position of a native-order direct
 * ByteBuffer, growing it as needed. Each put first calls ensureCapacity, which may swap in a
 * larger buffer, so callers must read the public buffer field after writing rather than keep an
 * earlier reference.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteWriter {
    public ByteBuffer buffer;

    public ByteWriter() {
        this.buffer = ByteBuffer.allocateDirect(1).order(ByteOrder.nativeOrder());
    }

    /**
     * The given buffer is set to native order and rewound, so writing starts at index 0 over any
     * existing content.
     */
    public ByteWriter(final ByteBuffer byteBuffer) {
        if (!byteBuffer.isDirect()) {
            throw new IllegalArgumentException("byteBuffer should be direct");
        }
        this.buffer = byteBuffer.order(ByteOrder.nativeOrder());
        ((Buffer) this.buffer).rewind();
    }

    /**
     * Doubles the capacity until position + i fits, copies the old bytes and restores the
     * position; e.g. capacity 1, position 0 and i 4 grow to 2, then 4.
     */
    private final void ensureCapacity(final int i) {
        if (this.buffer.capacity() < this.buffer.position() + i) {
            int capacity = this.buffer.capacity() << 1;
            while (capacity < this.buffer.position() + i) {
                capacity <<= 1;
            }
            final int position = this.buffer.position();
            final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
            ((Buffer) this.buffer).rewind();
            byteBuffer.put(this.buffer);
            ((Buffer) byteBuffer).position(position);
            this.buffer = byteBuffer;
        }
    }

    public final void putFloat(final float v) {
        this.ensureCapacity(4);
        this.buffer.putFloat(v);
    }

    public final void putInt(final int v) {
        this.ensureCapacity(4);
        this.buffer.putInt(v);
    }

    /**
     * Writes a 4-byte length and then the raw bytes with no terminator; null and "" both become a
     * zero length, and "ab" takes 6 bytes.
     */
    public final void putString(final String v) {
        if (v == null) {
            this.putInt(0);
        } else {
            try {
                final byte[] bytes = v.getBytes("UTF-8");
                this.putInt(bytes.length);
                if (bytes.length > 0) {
                    this.ensureCapacity(bytes.length);
                    this.buffer.put(bytes, 0, bytes.length);
                }
            } catch (UnsupportedEncodingException ex) {
                this.putInt(0);
            }
        }
    }
}
