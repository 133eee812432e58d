/*
 * Manages one session's directory under the app's QuataDex_sessions folder. Uploads are serialized
 * to JSON and appended to packet files through a PacketWriter, issue screenshots are moved in
 * beside them, and packets are passed to a PacketFileManager for upload. listPackets closes the
 * open packet before listing, so upload, discard and clean-up act on complete files and the next
 * record starts a new packet. The directory can be renamed for a new key, moved to an upload
 * directory, or deleted once no packets remain, after which exists returns false.
 */
package com.quatadex.android.session;

import android.content.Context;
import android.text.TextUtils;

import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.report.IssueReport;
import com.quatadex.android.report.Upload;
import com.quatadex.android.logging.Logger;
import com.quatadex.android.storage.feedback.PacketFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SessionStorage {

    private static final String TAG = SessionStorage.class.getSimpleName();
    private File directory = null;

    /**
     * Set at construction, so the first time-based upload happens at least a minute after the
     * object is made.
     */
    long lastUploadTime = System.currentTimeMillis();
    PacketWriter packetWriter;
    PacketFileManager packetManager;

    private SessionStorage(Context context) {
        packetManager = new PacketFileManager(context, this);
    }

    public static SessionStorage create(Context context, SessionInfo info) {
        Logger.verbose(TAG, "Creating storage object for new session " + info.getKey());
        SessionStorage result = new SessionStorage(context);
        // The directory is named by the key; changeKey then runs the renaming path with that same
        // key and rebinds the writer.
        result.useDirectory(new File(sessionsDirectory(context), info.getKey()));
        result.changeKey(info);
        return result;
    }

    public static SessionStorage restore(Context context, File directory) {
        SessionStorage result = new SessionStorage(context);
        Logger.verbose(TAG, "Creating storage object for stored session " + directory);
        result.useDirectory(directory);
        return result;
    }

    /**
     * All sessions live under "QuataDex_sessions" in the app files directory, one subdirectory per
     * key.
     */
    public static File sessionsDirectory(Context context) {
        return new File(context.getFilesDir(), "QuataDex_sessions");
    }

    private void renameSession(String newKey) {
        if (TextUtils.isEmpty(newKey)) {
            Logger.error(TAG, "Cannot change session key to empty one");
        } else {
            Logger.verbose(TAG, "Changing session key to " + newKey);
            // A failed rename keeps the old directory. Either way, useDirectory makes sure the
            // directory exists and binds a new PacketWriter to it.
            if (directory != null) {
                File newDir = new File(directory.getParentFile(), newKey);
                if (!directory.renameTo(newDir)) {
                    Logger.error(TAG, "Could not rename storage directory for session with (new) key=" + newKey);
                } else {
                    directory = newDir;
                }
            }
            useDirectory(directory);
            Logger.verbose(TAG, "QaSession key changed to " + newKey);
        }
    }

    public static File[] listSessionDirs(Context context) {
        // listFiles returns null when the sessions folder is missing or unreadable, so an empty
        // array is returned instead.
        File[] result = sessionsDirectory(context).listFiles(new SessionDirFilter());
        if (result == null) {
            result = new File[0];
        }
        return result;
    }

    private void useDirectory(File directory) {
        // Only the first call sets the directory. Later calls keep it, recreate it if it is
        // missing, and replace the writer.
        if (this.directory == null) {
            this.directory = directory;
        }

        if (!this.directory.exists()) {
            boolean created = this.directory.mkdirs();
            if (!created) {
                Logger.error(TAG, "Failed to create storage directory " + this.directory.getAbsolutePath());
            } else {
                Logger.verbose(TAG, "Created storage directory " + this.directory.getAbsolutePath());
            }
        }

        // A new writer starts with no open file, so the next append opens a new packet here.
        packetWriter = new PacketWriter(this.directory);
    }

    public static String[] listSessionNames(Context context) {
        File dir = sessionsDirectory(context);
        // Returns the names, not Files, of the entries EmptyDirFilter accepts, or an empty array
        // if the folder can't be listed.
        String[] result = dir.list(new EmptyDirFilter());
        if (result == null) {
            result = new String[0];
        }
        return result;
    }

    private void deletePackets(File onlyPacket) {
        Logger.debug(TAG, "Discarding packets from " + directory + " (packet " + onlyPacket + ")");
        File[] toDelete = listPackets();
        for (File packet : toDelete) {
            // Null deletes every packet; otherwise only the equal one is deleted. listPackets has
            // already closed the open packet, so it is included. Failures are logged and the loop
            // continues.
            if ((onlyPacket == null || packet.equals(onlyPacket)) && !packet.delete()) {
                Logger.warn(TAG, "Failed to delete packet " + packet.getName());
            }
        }
    }

    public SessionInfo getSessionInfo() {
        // Read from disk on every call rather than cached.
        return SessionInfo.load(new File(directory, "session_info"));
    }

    public List listAttachments(String packet) {
        List attachments = new ArrayList();
        if (directory != null) {
            // packet acts as the key matched by ScreenshotFileFilter, the same key moveAttachments
            // puts in new names. Entries that fromFile rejects have no screenshot and are dropped.
            File[] files = directory.listFiles(new ScreenshotFileFilter(SessionStorage.this, packet));
            for (File file : files) {
                Attachment curr = Attachment.fromFile(file);
                if (curr.hasScreenshot()) {
                    attachments.add(curr);
                }
            }
        }
        return attachments;
    }

    public void saveSessionInfo(SessionInfo info) {
        info.save(new File(directory, "session_info"));
    }

    public void changeKey(SessionInfo info) {
        renameSession(info.getKey());
    }

    public void record(Upload upload) {
        String payload;

        if (upload instanceof IssueReport) {
            IssueReport report = (IssueReport) upload;
            payload = report.toJson().toString();
            // Attachments move into this directory under the issue id before the report is
            // written, so listAttachments with that id finds them.
            moveAttachments(report.getIssueId(), report.getAttachments());
        } else {
            payload = upload.toJson().toString();
        }

        File writtenTo = packetWriter.append(payload);

        long now = System.currentTimeMillis();
        long since = now - lastUploadTime;
        // 60,000 ms. Example: with the last upload at 10,000, a record at 69,999 gives 59,999 and
        // no time-based upload; a record at 70,000 uploads.
        boolean timeToUpload = since >= 1000L * 60L;

        // Uploads when a packet was just rotated, when the minute has passed, or when the upload
        // is an issue report. The clock resets each time.
        if( writtenTo != null || timeToUpload || upload instanceof IssueReport ) {
            Logger.verbose(TAG, "Issue or more than " + Long.toString(60L) + " secs since last upload");
            lastUploadTime = now;
            uploadPackets(upload);
        }
    }

    public void discardPackets(File onlyPacket) {
        deletePackets(onlyPacket);
    }

    public void moveAttachments(String packet, List attachments) {
        // The index becomes the position in each name, so the first attachment of packet k is
        // screenshot_0_k plus its extension.
        for (int idx = 0; idx < attachments.size(); ++idx) {
            ((Attachment) attachments.get(idx)).moveTo(directory, idx, packet);
        }
    }

    public void uploadPackets(Upload uploadRequest) {
        // Every listed packet, not just the current one, goes to PacketFileManager with this
        // upload as the request. Listing closes the open packet first.
        File[] packets = listPackets();
        Logger.debug(TAG, "Flushing " + packets.length + " packet(s) from " + directory);
        for (File packet : packets) {
            packetManager.upload(packet, uploadRequest);
        }
    }

    public boolean moveSessionTo(File uploads) {
        if (!exists()) {
            Logger.warn(TAG, "Moving nonexistent directory " + directory);
            return false;
        }
        // Keeps the directory name under the new parent; only a successful rename updates
        // directory.
        File moveTo = new File(uploads, directory.getName());
        boolean success = directory.renameTo(moveTo);
        if (success) {
            directory = moveTo;
        }
        return success;
    }

    public File[] listPackets() {
        // Closing first makes the open packet complete and part of the result; the next append
        // opens a new one.
        packetWriter.closeFile();
        File[] result;
        if (directory == null) {
            result = new File[0];
        } else {
            result = directory.listFiles(new MessageFileFilter(SessionStorage.this));
            if (result == null) {
                result = new File[0];
            } else {
                // Ordered by PacketComparator.
                Arrays.sort(result, new PacketComparator(SessionStorage.this));
            }
        }
        return result;
    }

    public void discardAll() {
        deletePackets(null);
    }

    public boolean exists() {
        return directory != null && directory.exists() && directory.isDirectory();
    }

    public void flush() {
        File[] packets = listPackets();
        Logger.debug(TAG, "Flushing " + packets.length + " packet(s) from " + directory);
        for (File packet : packets) {
            // Works like uploadPackets, but passes no request object.
            packetManager.upload(packet, null);
        }
    }

    public boolean cleanUp() {
        if (!exists()) {
            Logger.warn(TAG, "Cleaning up nonexistent directory " + directory);
            return false;
        }
        File[] packets = listPackets();
        // Refuses while any packet remains, including one just closed by listPackets.
        if (packets.length > 0) {
            Logger.warn(TAG, "Attempted to clean up non-empty session directory " + directory);
            return false;
        }

        File[] files = directory.listFiles();
        for (File file : files) {
            // Results are only logged. A file that fails to delete leaves the directory non-empty,
            // so the directory delete below fails too.
            boolean deleted = file.delete();
            Logger.debug(TAG, "Deleting file " + file + " resulted with: " + deleted);
        }

        boolean deleted = directory.delete();
        if (!deleted) {
            Logger.warn(TAG, "Error while deleting session in " + directory);
        } else {
            Logger.warn(TAG, "Cleaned up session in " + directory);
            // Null makes exists return false, so later cleanUp or moveSessionTo calls return
            // false.
            directory = null;
        }
        return deleted;
    }
}
