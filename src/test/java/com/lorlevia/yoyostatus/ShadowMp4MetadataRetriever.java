/*
 * Parses the MP4 box tree of the content a Uri opens so that MediaMetadataRetriever can report a
 * video's duration in tests. setDataSource registers the parsed length under the same context and
 * Uri with Robolectric's metadata table, then always passes on to the parent.
 */
package com.lorlevia.yoyostatus;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Host stand-in (a Robolectric shadow, listed in robolectric.properties), as the device's media
 * service: a video's length is read from the file's own MP4 header, the movie header box (mvhd,
 * duration over timescale), and answered as METADATA_KEY_DURATION in milliseconds. Everything
 * else is Robolectric's. A file with no such box gets no length, as on a device.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMp4MetadataRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        // The content resolver opens the stream, and try-with-resources closes it even when
        // parsing fails.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Long.MAX_VALUE leaves the top-level walk bounded only by the stream: running past
            // its end throws EOFException, which lands in the catch below.
            long millis = durationMillis(new DataInputStream(new BufferedInputStream(in)), Long.MAX_VALUE);
            // −1, meaning no mvhd or a zero timescale, registers nothing.
            if (millis >= 0) {
                addMetadata(DataSource.toDataSource(context, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
            }
        } catch (IOException e) {
            // not an MP4 file: no length
        }
        super.setDataSource(context, uri);
    }

    /** Walks the boxes in the next `length` bytes, into moov, to mvhd: its length in ms, or -1. */
    static long durationMillis(DataInputStream in, long length) throws IOException {
        // A box header needs at least 8 bytes (a 32-bit size and a 4-byte type); fewer left ends
        // the walk with −1.
        for (long at = 0; at + 8 <= length; ) {
            // The mask reads the size as unsigned, so sizes above 2^31−1 stay positive.
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            long header = 8;
            // A size of 1 means a 64-bit size follows the type, which makes the header 16 bytes.
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = length - at; // the last box runs to the end
            }
            String name = new String(type, "ISO-8859-1");
            if (name.equals("moov")) {
                // Only moov's body is walked, as a new range. Whatever the inner walk returns,
                // even −1, is final, so boxes after moov are never read.
                return durationMillis(in, size - header);
            }
            if (name.equals("mvhd")) {
                // After the version byte come 3 flag bytes, then the creation and modification
                // times: 4 bytes each in version 0 (8 in all) or 8 bytes each in version 1 (16).
                boolean wide = in.readUnsignedByte() == 1; // version 1: 64-bit times and duration
                in.skipNBytes(3 + (wide ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
                // For example, timescale 600 and duration 9000 give 9000 × 1000 / 600 = 15000 ms.
                // The division truncates, and a zero timescale yields −1 rather than dividing by
                // zero.
                return timescale == 0 ? -1 : duration * 1000 / timescale;
            }
            // Skips the body of any other box; skipNBytes throws EOFException if the stream is
            // shorter than the box claims.
            in.skipNBytes(size - header);
            at += size;
        }
        return -1;
    }
}
