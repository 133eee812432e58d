/*
 * Immutable pair of a call record id and a recording string, set once in the constructor and
 * exposed only through getters.
 */
package com.velnorel.android.model;

public class CallRecordUploadEvent {
    private String callRecordId;
    private String recording;

    public CallRecordUploadEvent(String callRecordId, String recording) {
        this.callRecordId = callRecordId;
        this.recording = recording;
    }

    public String getCallRecordId() {
        return callRecordId;
    }

    public String getRecording() {
        return recording;
    }
    
}
