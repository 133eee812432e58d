package com.quatadex.android.storage.feedback;

import com.quatadex.android.device.ApiClient;
import com.quatadex.android.logging.Logger;

import org.json.JSONObject;

class FeedbackThread extends Thread {
  final JSONObject feedback;
  final PacketFileManager manager;

  FeedbackThread(PacketFileManager manager, JSONObject feedback) {
    super();
    this.feedback = feedback;
    this.manager = manager;
  }

  @Override
  public void run() {
    Logger.debug(PacketFileManager.TAG, "send feedback data: " + FeedbackThread.this.feedback.toString());
    try {
      JSONObject ret = new ApiClient().post("/cpi/pre", FeedbackThread.this.feedback.toString(), null, null);
      int code = ret.optInt("code");
      if (code == 0) {
        Logger.debug(PacketFileManager.TAG, "send feedback data successfully");
      } else {
        Logger.debug(PacketFileManager.TAG, "send feedback data failed");
      }
    } catch (Exception e) {
      Logger.debug(PacketFileManager.TAG, "send feedback data with Exception: " + e.toString());
    }
  }
}
