/*
 * Mutable record pairing a file, a name, its bytes and a ready flag with a FieldVisitor; each
 * field starts null or false.
 */
package cn.meldetro.mix;

import java.io.File;

final class PendingEntry
{

    public FieldVisitor listener;
    public File             file;
    public String           name;
    public byte[]           data;
    public boolean          ready;

    private PendingEntry()
    {
        listener = null;
        file = null;
        name = null;
        data = null;
        ready = false;
    }

    // 供包内其他类创建实例，参数不使用
    PendingEntry(byte b)
    {
        this();
    }

}
