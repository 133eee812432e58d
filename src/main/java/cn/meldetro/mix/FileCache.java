/*
 * Holds a Pool, a TaskQueue, a counter and a Worker given this instance, and finds unused
 * temporary file names.
 */
package cn.meldetro.mix;

import java.io.File;

public final class FileCache {

    public Pool pool = new Pool(2);
    public TaskQueue queue = new TaskQueue((byte) 0);
    public int counter = 0;
    public Worker worker = new Worker(this, (byte) 0);

    /**
     * 返回一个尚不存在的临时文件：原路径后加 ".tmp" 和序号
     */
    static File nextTempFile(File file)
    {
        File tempFile = null;
        if (file != null) {
            // Counts up from 0: for b.dat it returns b.dat.tmp0, or b.dat.tmp1 if that exists; a
            // null file gives null.
            int i = 0;
            while (true) {
                tempFile = new File(new StringBuilder(String.valueOf(file.getPath())).append(".tmp").append(i).toString());
                if (!tempFile.exists()) {
                    return tempFile;
                }
                i++;
            }
        }
        return tempFile;
    }

}
