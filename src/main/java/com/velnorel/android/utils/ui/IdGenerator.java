/*
 * Hands out thread-safe ids from a shared static counter, starting at 1 and rising to 0xFFFFFF
 * before wrapping back to 1, through a compare-and-set retry loop.
 */
package com.velnorel.android.utils.ui;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Id生成器
 *
 */
public class IdGenerator {

    private static final AtomicInteger counter = new AtomicInteger(1);

    // 产生一个Id(自增长的模式)
    public static int nextId() {
        for (; ; ) {
            // 获取原始值
            final int current = counter.get();

            // 赋新值
            int next = current + 1;
            if (next > 0xFFFFFF)
                next = 1;

            // CAS(比较交换命令)
            if (counter.compareAndSet(current, next))
                return current;
        }
    }

}
