/*
 * Builds thread pools for music scanning, with the core size kept between 2 and 8 threads. Every
 * executor it returns shares one unbounded task queue and one thread factory, so thread names
 * count up across all of them.
 */
package com.video.master.function.edit.music.executor

import com.video.master.utils.logging.DebugLog

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object MusicScanExecutor {

    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
    /**
     * For 4 CPUs this is max(2, min(8, 8)) = 8, and for 2 CPUs it is max(2, min(6, 8)) = 6.
     */
    private val CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT + 4, 8))
    private val MAX_POOL_SIZE = Math.max(CORE_POOL_SIZE, CPU_COUNT * 2 + 2)

    private val THREAD_FACTORY = ScanExecutorFactory()
    private val TASK_QUEUE = LinkedBlockingQueue<Runnable>()

    fun createExecutor(): ThreadPoolExecutor {
        DebugLog.verbose("MusicScanManager", "CORE_POOL_SIZE=$CORE_POOL_SIZE, MAXIMUM_POOL_SIZE=$MAX_POOL_SIZE")
        val executor: ThreadPoolExecutor = ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                300L,
                TimeUnit.MILLISECONDS,
                TASK_QUEUE,
                THREAD_FACTORY
        )

        // Core threads also end after 300 ms idle, so a pool with no work drops to zero threads.
        executor.allowCoreThreadTimeOut(true)
        return executor
    }

    private class ScanExecutorFactory : ThreadFactory {
        private val threadNumber = AtomicInteger(1)

        override fun newThread(runnable: Runnable): Thread {
            return Thread(runnable, "MusicScanManager #" + threadNumber.getAndIncrement())
        }

    }
}
