// Stands for the Baidu trace SDK's PushMessage (not served): a message pushed by the trace
// service; this stand-in pushes none.
package com.baidu.trace.model;

public class PushMessage {
    private String message;

    public String getMessage() { return message; }
}
