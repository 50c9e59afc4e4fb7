/*
 * Holds a byte array with a read cursor, filled from a classpath resource, and reads big-endian
 * values from it. toImage rebuilds a stored image from the loaded bytes and passes them to
 * Image.createImage.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ByteReader {
    public byte[] data;
    public int size;
    public int position;
    private static final byte[] pngHeader = new byte[]{
        (byte)0x89, (byte)0x50, (byte)0x4e, (byte)0x47, (byte)0xd, (byte)0xa, (byte)0x1a, (byte)0xa,
        (byte)0x0, (byte)0x0, (byte)0x0, (byte)0xd, (byte)0x49, (byte)0x48, (byte)0x44, (byte)0x52
    };

    public ByteReader() {
        this.position = 0;
        this.size = 0;
    }

    /**
     * A missing leading slash is added so getResourceAsStream resolves the path from the classpath
     * root instead of this class's package. On any failure an error message is shown through
     * DeviceCanvas and data stays null.
     */
    public ByteReader(String resourcePath) {
        String fullPath = null;
        try {
            if(!resourcePath.startsWith("/")){
                fullPath = new StringBuffer().append("/").append(resourcePath).toString();
            }else 
                fullPath = resourcePath;
            InputStream stream = getClass().getResourceAsStream(fullPath);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(256);
            byte[] buffer = new byte[256];
            // During the loop, size holds each chunk's byte count; it is set to the total length
            // after the loop.
            while ((this.size = stream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, this.size);
            }
            this.data = byteArrayOutputStream.toByteArray();
            stream.close();
            byteArrayOutputStream.close();
            this.size = this.data.length;
            this.position = 0;
        } catch (Exception exception) {
            DeviceCanvas.getInstance().showError(new StringBuffer().append("\u8bfb\u53d6\u6587\u4ef6\uff1a").append(fullPath).append("\u51fa\u9519").toString());
        }
    }

    public final void reset() {
        this.data = null;
        this.size = 0;
        this.position = 0;
    }

    public final byte readByte() {
        return this.data[this.position++];
    }

    public final short readShort() {
        // The high byte comes first: bytes 0x01 and 0x02 give 258.
        return (short)(((this.data[this.position++] & 0xFF) << 8) + (this.data[this.position++] & 0xFF));
    }

    public final void skip(int n) {
        this.position += n;
        // Reaching or passing the end sends the cursor back to 0 rather than clamping it.
        if (this.position >= this.size) {
            this.position = 0;
        }
    }

    private byte[] restorePngHeader() {
        this.size = this.data.length;
        this.position = 0;
        // Adds 5, in place in data, to the bytes at indexes 7, 15, 23 and so on.
        for (int i = 7; i < this.size; i += 8) {
            this.data[i] = (byte)(this.data[i] + 5);
        }
        // The result is 16 bytes longer. pngHeader fills indexes 0–15, and the adjusted data
        // follows, read through readByte from position 0.
        this.size = 16 + this.data.length;
        byte[] restored = new byte[this.size];
        for (int i = 16; i < this.size; i++) {
            restored[i] = readByte();
        }
        for (int i = 0; i < 16; i++) {
            restored[i] = pngHeader[i];
        }
        this.data = restored;
        return this.data;
    }

    /**
     * data and size are replaced by the rebuilt bytes, which are then decoded.
     */
    public final Image toImage() {
        restorePngHeader();
        return Image.createImage(this.data, 0, this.size);
    }
}
