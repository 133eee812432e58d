/*
 * Appends serialized messages to packet files named messages_<unique id> in one directory, each
 * message followed by a comma. append holds a lock, first rotates the current packet once it has
 * reached 800 KiB, then writes, opening a new file whenever none is writable. closeFile takes the
 * same lock and resets all state, so the next append starts a new packet. SessionStorage calls
 * closeFile before listing packets, so every listed file is complete.
 */
package com.quatadex.android.session;

import com.quatadex.android.logging.Logger;
import com.quatadex.android.device.Hashing;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PacketWriter {
    private static final String TAG = PacketWriter.class.getSimpleName();
    /**
     * 819,200 counted characters. The limit is checked before each write, so the last message may
     * push a packet past it.
     */
    private static final int MAX_PACKET_SIZE = 800 * 1024;
    private OutputStreamWriter writer;
    private File directory;
    private File currentFile;
    /**
     * Counts the message length plus one for the comma, in chars rather than encoded bytes.
     */
    private long bytesWritten;
    /**
     * Guards currentFile, writer and bytesWritten between append and closeFile.
     */
    private final Object lock = new Object();

    public PacketWriter(File directory) {
        currentFile = null;
        writer = null;
        bytesWritten = 0L;

        this.directory = directory;
        Logger.verbose(TAG, "Set directory to " + this.directory);
    }

    private long writeMessage(String message) {
        // If no file is open, or the open one is no longer writable, a new packet is opened. If
        // that also fails, the message is dropped and -1 is returned.
        if (isWritable() || openNewFile() != null) {
            try {
                writer.write(message);
                writer.write(",");
                // Flushing after each message puts it on disk even if the writer is never closed.
                writer.flush();

                // Example: a 99-character message counts as 100, so after 8,192 such messages
                // bytesWritten is 819,200 and the next append rotates.
                int length = message.length() + 1;
                bytesWritten += length;
                Logger.verbose(TAG, "Written " + length + " byte(s) to " + currentFile);
                return bytesWritten;
            } catch (IOException e) {
                Logger.error(TAG, "Could not write message to packet " + currentFile);
            }
        } else {
            Logger.error(TAG, "Couldn't open new file to write message to");
        }
        return -1;
    }

    private boolean isWritable() {
        return directory != null && currentFile != null && currentFile.canWrite();
    }

    private File openNewFile() {
        // Any open packet is closed first, so its writer is released before a new one is assigned.
        if (currentFile != null) {
            closeFile();
        }

        File result = null;
        if (directory != null) {
            File newFile = new File(directory, "messages_" + Hashing.uniqueId());

            try {
                // createNewFile returns false if the name is taken, so an existing file is never
                // reused or truncated.
                if (newFile.createNewFile()) {
                    currentFile = newFile;
                    writer = new FileWriter(currentFile, false);
                    bytesWritten = 0;
                    result = newFile;
                } else {
                    Logger.warn(TAG, "Failed to 'touch' the new packet file " + newFile);
                }
            } catch (IOException e) {
                Logger.error(TAG, "Could not open messages file for writing.");
            }
        }
        return result;
    }

    private File rotateIfFull() {
        File result = null;
        // Only an open, writable packet at or over the limit rotates. The closed file is returned
        // so the caller can upload it.
        if (isWritable() && bytesWritten >= MAX_PACKET_SIZE) {
            Logger.verbose(TAG, "Rotating packet " + currentFile);
            result = closeFile();
            openNewFile();
        }
        return result;
    }

    public File closeFile() {
        File resultFile = null;
        // Java locks are reentrant, so append can reach this through rotateIfFull and openNewFile
        // while already holding lock.
        synchronized (lock) {
            if (currentFile != null) {
                try {
                    if (writer != null) {
                        writer.flush();
                        writer.close();
                    }
                } catch (IOException e) {
                    Logger.warn(TAG, "Could not correctly close FileWriter for packet " + currentFile);
                }

                // Returns the closed packet, or null when none was open.
                resultFile = currentFile;
                currentFile = null;
                writer = null;
                bytesWritten = 0;

                Logger.verbose(TAG, "Closed packet " + resultFile.getName());
            }
        }
        return resultFile;
    }

    /**
     * Returns the packet closed by rotation, or null. After a rotation, the new message goes to
     * the freshly opened file.
     */
    public File append(String message) {
        synchronized (lock) {
            File result = rotateIfFull();
            writeMessage(message);
            return result;
        }
    }

}
