// Stands for the Baidu trace (Yingyan) SDK's Trace (not served): which service and which entity
// (person or device) a track belongs to.
package com.baidu.trace;

public class Trace {
    private final long serviceId;
    private final String entityName;

    public Trace(long serviceId, String entityName) {
        this.serviceId = serviceId;
        this.entityName = entityName;
    }

    public long getServiceId() { return serviceId; }
    public String getEntityName() { return entityName; }
}
