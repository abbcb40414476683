package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Reads protocol buffer wire format from a byte array. */
public final class CodedInput {
    final byte[] buffer;
    int pos;
    int limit;
    /** Offset of the last tag read, so an unknown field can be copied whole. */
    int tagStart;

    public CodedInput(byte[] buffer) {
        this.buffer = buffer;
        this.limit = buffer.length;
    }

    /** The next field's tag, or 0 at the end of the input (or of the enclosing message). */
    public int readTag() throws IOException {
        tagStart = pos;
        if (pos >= limit) {
            return 0;
        }
        int tag = (int) readVarint();
        if ((tag >>> 3) == 0) {
            throw new InvalidProtocolBufferException("Protocol message contained an invalid tag (zero).");
        }
        return tag;
    }

    public byte[] readBytes() throws IOException {
        int size = (int) readVarint();
        return readRaw(size);
    }

    public int readEnum() throws IOException {
        return (int) readVarint();
    }

    public boolean readBool() throws IOException {
        return readVarint() != 0;
    }

    /** Reads a length-delimited message and merges it into builder. */
    public void readMessage(LiteMessageBuilder builder, ExtensionRegistry registry) throws IOException {
        int oldLimit = pushLimit();
        builder.mergeFromCodedInput(this, registry);
        popLimit(oldLimit);
    }

    /** Reads a length-delimited message with parser. */
    public <T> T parseMessage(MessageParser<T> parser, ExtensionRegistry registry) throws IOException {
        int oldLimit = pushLimit();
        T message = parser.parsePartialFrom(this, registry);
        popLimit(oldLimit);
        return message;
    }

    /** The bytes left up to the current limit. */
    public byte[] readRemaining() throws IOException {
        return readRaw(limit - pos);
    }

    /** Skips the value of the field whose tag was just read; false for an end-group tag. */
    public boolean skipField(int tag) throws IOException {
        switch (tag & 7) {
            case 0:
                readVarint();
                return true;
            case 1:
                readRaw(8);
                return true;
            case 2:
                readRaw((int) readVarint());
                return true;
            case 3:
                int inner;
                do {
                    inner = readTag();
                } while (inner != 0 && skipField(inner));
                if (inner != ((tag & ~7) | 4)) {
                    throw new InvalidProtocolBufferException("Protocol message end-group tag did not match expected tag.");
                }
                return true;
            case 4:
                return false;
            case 5:
                readRaw(4);
                return true;
            default:
                throw new InvalidProtocolBufferException("Protocol message tag had invalid wire type.");
        }
    }

    long readVarint() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos >= limit) {
                throw truncated();
            }
            byte b = buffer[pos++];
            result |= (long) (b & 0x7F) << shift;
            if (b >= 0) {
                return result;
            }
        }
        throw new InvalidProtocolBufferException("CodedInputStream encountered a malformed varint.");
    }

    byte[] readRaw(int size) throws IOException {
        if (size < 0) {
            throw new InvalidProtocolBufferException("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
        }
        if (size > limit - pos) {
            throw truncated();
        }
        pos += size;
        return Arrays.copyOfRange(buffer, pos - size, pos);
    }

    private int pushLimit() throws IOException {
        int size = (int) readVarint();
        if (size < 0 || size > limit - pos) {
            throw truncated();
        }
        int oldLimit = limit;
        limit = pos + size;
        return oldLimit;
    }

    private void popLimit(int oldLimit) throws IOException {
        if (pos != limit) {
            throw new InvalidProtocolBufferException("Protocol message end-group tag did not match expected tag.");
        }
        limit = oldLimit;
    }

    private static InvalidProtocolBufferException truncated() {
        return new InvalidProtocolBufferException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
    }

    /** Writes value as a varint (negative ints take ten bytes, as on the wire). */
    public static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }
}
