package com.quatadex.android.storage.feedback;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.quatadex.android.Core;
import com.quatadex.android.auth.CredentialStore;
import com.quatadex.android.api.model.ClientConfig;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.device.ApiClient;
import com.quatadex.android.device.ApiEnums;
import com.quatadex.android.device.AppUtils;
import com.quatadex.android.device.DeviceInfo;
import com.quatadex.android.logging.Logger;
import com.quatadex.android.report.IssueReport;
import com.quatadex.android.report.Upload;
import com.quatadex.android.session.Attachment;
import com.quatadex.android.session.SessionStorage;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the attachments of issue reports and sends the collected feedback data together with device information.
 */
public class PacketFileManager {

  static final String TAG = PacketFileManager.class.getSimpleName();
  private Context context;
  SessionInfo listener = null;
  SessionStorage attachments;
  private ExecutorService executor = Executors.newSingleThreadExecutor();

  public PacketFileManager(Context _context, SessionStorage a) {
    context = _context;
    attachments = a;
  }

  class UploadTask implements Runnable {
    String key;
    String token;
    File file;
    Upload callback;
    private Context context;

    UploadTask(Context ctx, String key, String token, File file, Upload callback) {
      this.key = key;
      this.token = token;
      this.file = file;
      this.callback = callback;
      this.context = ctx;
    }

    @Override
    public void run() {
      uploadAttachments(context, file, callback);
    }
  }

  public void upload(File file, Upload callback) {
    executor.execute(new UploadTask(context, CredentialStore.getInstance(context).getUsername(), CredentialStore.getInstance(context).getPassword(), file, callback));
  }

  /**
   * Uploads the attachments of the given issue report one by one. Once all of them are uploaded, the feedback data is sent. Afterwards the packet is
   * removed from the storage.
   *
   */
  private boolean uploadAttachments(Context context, File packet, Upload caller) {
    if (packet == null || !(caller instanceof IssueReport)) {
      return false;
    }
    IssueReport report = (IssueReport) caller;
    List<Attachment> items = attachments.listAttachments(report.getIssueId());
    int imgCount = items.size();
    String packetId = packet.getName();
    Logger.debug(TAG, "Uploading " + imgCount + " attachments(s)");
    if (!items.isEmpty()) {
      // save the composites of all items before uploading
      for (Attachment item : items) {
        item.saveComposite();
      }
      for (Attachment item : items) {
        boolean composite = item.saveComposite();
        File uploadFile = item.getScreenshot();
        try {
          JSONObject ret = new ApiClient().uploadFile(uploadFile);
          Logger.debug(TAG, "response = " + ret.toString());
          int code = ret.getInt("code");
          if (code == ApiEnums.ResponseCodes.StatusParser.OK.ordinal()) {
            // rm files
            JSONObject data = ret.getJSONObject("data");
            JSONObject fileinfo = data.getJSONObject("fileinfo");
            String fullUrl = fileinfo.getString("fileUrl");
            report.addKey(fullUrl, composite);
            item.delete();

            // send feedback data when uploading ops completes
            if (report.matchesKeyCount(imgCount)) {
              sendFeedback(report, packetId);
            }
          } else {
            Logger.debug(TAG, "send files failed");
          }
        } catch (Exception e) {
          Logger.debugWithThrowable(TAG, "Error while uploading attachments", e);
        }
      }
    }
    attachments.discardPackets(packet);
    return true;
  }

  private void sendFeedback(final IssueReport report, final String packetid) {
    if (report != null) {

      ClientConfig version = AppUtils.getVersionInfo(this.context);
      final JSONObject feedback = new JSONObject();
      JsonUtil.put(feedback, "sv", "2.1.0");
      JsonUtil.put(feedback, "version_code", version.getNumber() + "");
      JsonUtil.put(feedback, "app_version", version.getName());
      JsonUtil.put(feedback, "appkey", Core.Config.apiKey);
      JsonUtil.put(feedback, "packetid", packetid);
      JSONArray messages = new JSONArray();
      JsonUtil.append(messages, report.toJson());
      JsonUtil.put(feedback, "messages", messages);
      JsonUtil.put(feedback, "user_data", Core.Config.takePendingEvents());
      JsonUtil.put(feedback, "logs", DeviceInfo.getLogcat());
      JSONArray traces = Core.Config.takeLogEntries();
      if (traces != null) {
        JsonUtil.put(feedback, "operatetrace", traces);
      }
      addDeviceInfo(feedback);
      new FeedbackThread(this, feedback).start();
    }
  }

  private void addDeviceInfo(JSONObject feedback) {
    if (feedback != null) {
      JSONObject device_info = new JSONObject();
      JsonUtil.put(device_info, "und", Core.Config.deviceId);
      JsonUtil.put(device_info, "model", android.os.Build.MODEL);
      JsonUtil.put(device_info, "sysver", android.os.Build.VERSION.RELEASE);
      JsonUtil.put(device_info, "sysname", 2);
      JSONObject ram = new JSONObject();
      String totalmem = DeviceInfo.getTotalMemory();
      if (!TextUtils.isEmpty(totalmem)) {
        JsonUtil.put(ram, "total", Float.parseFloat(totalmem));
      }
      JsonUtil.put(ram, "free", DeviceInfo.getAvailableMemory(this.context));
      JsonUtil.put(device_info, "ram", ram);
      JSONObject rom = new JSONObject();
      String totalrom;
      try {
        totalrom = DeviceInfo.getTotalDataStorage();
        if (!TextUtils.isEmpty(totalrom)) {
          JsonUtil.put(rom, "total", Float.parseFloat(totalrom));
        }
      } catch (Exception e) {
      }
      String freerom;
      try {
        freerom = DeviceInfo.getAvailableDataStorage();
        if (!TextUtils.isEmpty(freerom)) {
          JsonUtil.put(rom, "free", Float.parseFloat(freerom));
        }
      } catch (Exception e) {
      }
      JsonUtil.put(device_info, "rom", rom);
      JSONObject sd = new JSONObject();
      String ts;
      try {
        ts = DeviceInfo.getTotalExternalStorage();
        if (!TextUtils.isEmpty(ts)) {
          JsonUtil.put(sd, "total", Float.parseFloat(ts));
        }
      } catch (Exception e) {
      }
      String fs;
      try {
        fs = DeviceInfo.getAvailableExternalStorage();
        if (!TextUtils.isEmpty(fs)) {
          JsonUtil.put(sd, "free", Float.parseFloat(fs));
        }
      } catch (Exception e) {
      }
      JsonUtil.put(device_info, "sd", sd);
      JSONObject network = new JSONObject();
      int type = DeviceInfo.getNetworkType(this.context);
      if (type != 0)
        JsonUtil.put(network, "type", type);
      JSONObject carrier = new JSONObject();
      JsonUtil.put(carrier, "isp", DeviceInfo.getNetworkOperator(this.context));
      JsonUtil.put(carrier, "type", DeviceInfo.getNetworkState(this.context));
      JsonUtil.put(network, "carrier", carrier);
      JsonUtil.put(device_info, "network", network);
      JsonUtil.put(device_info, "battery", (float) DeviceInfo.getBatteryLevel(this.context));
      JsonUtil.put(device_info, "power", DeviceInfo.isCharging(this.context));
      JsonUtil.put(device_info, "root", DeviceInfo.isRooted());
      JsonUtil.put(device_info, "rotate", DeviceInfo.getOrientation(this.context));
      JSONObject location = new JSONObject();
      Location loc = DeviceInfo.getLastKnownLocation(this.context);
      if (loc != null) {
        JsonUtil.put(location, "lot", loc.getLongitude());
        JsonUtil.put(location, "lat", loc.getLatitude());
        JsonUtil.put(device_info, "location", location);
      }
      JsonUtil.put(feedback, "device", device_info);
    }
  }
}
