/*
 * Host fix: reads APK bytes for signature checks through a FileChannel; the real class maps them
 * into a buffer that a JVM refuses.
 */
package unnamed;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces the hidden platform class, which is outside the public SDK, while Robolectric verifies
 * APK signatures.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowMemoryMappedFileDataSource {
    private FileDescriptor fd;
    private long position;
    private long size;

    @Implementation
    protected void __constructor__(FileDescriptor fd, long position, long size) {
        this.fd = fd;
        this.position = position;
        this.size = size;
    }

    @Implementation
    protected long size() {
        return size;
    }

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object md, long offset, int size) throws Exception {
        // Positional reads fill exactly size bytes from position plus offset without moving the
        // channel's own position. End of file stops the loop early.
        ByteBuffer buffer = ByteBuffer.allocate(size);
        FileChannel channel = new FileInputStream(fd).getChannel();
        while (buffer.hasRemaining() && channel.read(buffer, position + offset + buffer.position()) >= 0) {
        }
        buffer.flip();
        // DataDigester is loaded through the digester's own class loader, the one Robolectric
        // loaded the platform classes with. It is made accessible before its consume gets the
        // buffer.
        Method consume = md.getClass().getClassLoader().loadClass("android.util.apk.DataDigester").getMethod("consume", ByteBuffer.class);
        consume.setAccessible(true);
        consume.invoke(md, buffer);
    }
}
