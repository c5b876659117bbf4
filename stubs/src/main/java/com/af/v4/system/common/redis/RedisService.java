package com.af.v4.system.common.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.springframework.stereotype.Service;

/**
 * 替身（stubs/）：代替 Redis 服务，只含支付模块调用的分布式锁，以进程内的按键锁实现。
 */
@Service
public class RedisService {
    private final Map<String, ReentrantLock> locks = new ConcurrentHashMap<>();

    /**
     * 持有 key 对应的锁执行 supplier
     */
    public <T> T syncLock(String key, Supplier<T> supplier) {
        // Other processes using the same key are not excluded here, unlike a lock kept in Redis.
        ReentrantLock lock = locks.computeIfAbsent(key, k -> new ReentrantLock());
        lock.lock();
        try {
            return supplier.get();
        } finally {
            lock.unlock();
        }
    }
}
