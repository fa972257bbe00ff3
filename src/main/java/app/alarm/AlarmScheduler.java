/*
 * Schedules callbacks on the system AlarmManager, with one map from callback to task for each of
 * the four alarm types and one pending broadcast per type, set to the earliest trigger time in
 * that map. When a broadcast arrives, the receiver maps its action back to an alarm type. dispatch
 * then runs the earliest task, drops it if it is one-shot or moves its trigger time forward by its
 * delay if it repeats, and calls schedule to arm the next alarm. All state lives in per-instance
 * SparseArrays, and init must run with the Application so the receiver is registered before
 * broadcasts arrive.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装 AlarmManager，统一调度定时任务
 *
 * <br> int alarmType 与 long triggerTime 的关系
 * <li>{@link AlarmManager#RTC_WAKEUP} or {@link AlarmManager#RTC} triggerTime 为 UTC 时间，由 {@link System#currentTimeMillis()} 产生
 * <li>{@link AlarmManager#ELAPSED_REALTIME_WAKEUP} or {@link AlarmManager#ELAPSED_REALTIME} triggerTime 为时长,由 {@link SystemClock#elapsedRealtime()} 产生
 */
public class AlarmScheduler {

    /**
     * Each alarm type has its own action, so the four PendingIntents never match each other and
     * each type keeps an independent pending alarm.
     */
    private static final String SCHEDULE_TASK_ALARM_RTC =
            "com.example.video.master.action_schedule_task_alarm_rtc";
    private static final String SCHEDULE_TASK_ALARM_RTC_WAKEUP =
            "com.example.video.master.action_schedule_task_alarm_rtc_wakeup";
    private static final String SCHEDULE_TASK_ALARM_ELAPSED_REALTIME =
            "com.example.video.master.action_schedule_task_alarm_elapsed_realtime";
    private static final String SCHEDULE_TASK_ALARM_ELAPSED_REALTIME_WAKEUP =
            "com.example.video.master.action_schedule_task_alarm_elapsed_realtime_wakeup";

    /**
     * Shared comparator that orders tasks by ascending triggerTime.
     */
    private final TaskComparator comparator = new TaskComparator();
    /** 注册的任务缓存，对不同的 alarmType 进行缓存 */
    private final SparseArray<Map<AlarmCallback, AlarmTask>> tasksByType = new SparseArray<>();
    /**
     * Holds the most recent PendingIntent for each alarm type and is overwritten on every schedule
     * call.
     */
    private final SparseArray<PendingIntent> pendingIntents = new SparseArray<>();
    /** 传入的 Application 的 ApplicationContext */
    private final Context appContext;


    /** 系统Alarm调度管理器 */
    private final AlarmManager alarmManager;
    /**
     * 定制广播接收器，统一管理设备调度任务
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs on the application context. Actions outside the four registered ones fall through
        // every branch and are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SCHEDULE_TASK_ALARM_RTC.equals(action)) {
                dispatch(AlarmManager.RTC);

            } else if (SCHEDULE_TASK_ALARM_RTC_WAKEUP.equals(action)) {
                dispatch(AlarmManager.RTC_WAKEUP);

            } else if (SCHEDULE_TASK_ALARM_ELAPSED_REALTIME.equals(action)) {
                dispatch(AlarmManager.ELAPSED_REALTIME);

            } else if (SCHEDULE_TASK_ALARM_ELAPSED_REALTIME_WAKEUP.equals(action)) {
                dispatch(AlarmManager.ELAPSED_REALTIME_WAKEUP);

            }
        }
    };

    /**
     * 私有化构造器，只允许通过 {@link #init(Application)} 进行初始化
     *
     * @param application Application 上下文
     */
    private AlarmScheduler(Application application) {
        // The application context is used for the receiver and the PendingIntents, so neither is
        // tied to a shorter-lived context.
        appContext = application.getApplicationContext();
        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // 注册调度管理器接收广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SCHEDULE_TASK_ALARM_RTC);
        intentFilter.addAction(SCHEDULE_TASK_ALARM_RTC_WAKEUP);
        intentFilter.addAction(SCHEDULE_TASK_ALARM_ELAPSED_REALTIME);
        intentFilter.addAction(SCHEDULE_TASK_ALARM_ELAPSED_REALTIME_WAKEUP);
        // The receiver's inner class holds a reference to this instance, and the registration
        // keeps that reference reachable for the life of the application context.
        appContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * 初始化 AlarmScheduler，会自动注册广播接收器
     *
     * @param application Application 上下文对象
     */
    public static void init(Application application) {
        // The instance is not stored here. It stays reachable only through the receiver registered
        // in the constructor.
        new AlarmScheduler(application);
    }

    /**
     * Creates and stores an empty map on first access, so callers never get null. dispatch
     * therefore adds an empty entry even for a type that has no tasks.
     */
    private Map<AlarmCallback, AlarmTask> tasksFor(int alarmType) {
        Map<AlarmCallback, AlarmTask> callbacks = tasksByType.get(alarmType);
        if (callbacks == null) {
            callbacks = new HashMap<>();
            tasksByType.put(alarmType, callbacks);
        }
        return callbacks;
    }

    /**
     * Each broadcast fires only one task, the earliest. Other tasks that are already due run on
     * later broadcasts, because schedule re-arms the alarm at their past trigger time.
     */
    private void dispatch(int alarmType) {
        Map<AlarmCallback, AlarmTask> taskMap = tasksFor(alarmType);
        ArrayList<AlarmTask> taskList = new ArrayList<>(taskMap.values());
        if (taskList.size() > 0) {
            AlarmTask task = earliestTask(taskList);
            // The callback runs before removal or rescheduling. For a repeating task, the next
            // trigger is therefore measured from after onAlarm returns.
            task.callback.onAlarm();
            if (!task.repeat) {
                taskMap.remove(task.callback);
            } else {
                task.updateTriggerTime();
            }
        }
        // Called even when no task fired. An empty map makes schedule return without setting any
        // alarm.
        schedule(taskMap, alarmType);
    }

    private long earliestTime(List<AlarmTask> taskList) {
        return earliestTask(taskList).triggerTime;
    }

    /**
     * Sorts the list it is given in place, so callers pass a fresh copy of the map values. With
     * equal trigger times, the task picked depends on HashMap iteration order.
     */
    private AlarmTask earliestTask(List<AlarmTask> taskList) {
        if (taskList.size() <= 0) {
            throw new IllegalArgumentException("taskList size be > 0");
        }
        Collections.sort(taskList, comparator);
        return taskList.get(0);
    }

    private void schedule(Map<AlarmCallback, AlarmTask> taskMap, int alarmType) {
        // With nothing left to run, no alarm is set.
        if (taskMap.size() <= 0) return;

        String action;
        switch (alarmType) {
            case AlarmManager.RTC_WAKEUP:
                action = SCHEDULE_TASK_ALARM_RTC_WAKEUP;
                break;
            case AlarmManager.RTC:
                action = SCHEDULE_TASK_ALARM_RTC;
                break;
            case AlarmManager.ELAPSED_REALTIME:
                action = SCHEDULE_TASK_ALARM_ELAPSED_REALTIME;
                break;
            case AlarmManager.ELAPSED_REALTIME_WAKEUP:
                action = SCHEDULE_TASK_ALARM_ELAPSED_REALTIME_WAKEUP;
                break;

            default:
                // Only the four AlarmManager types are accepted. Any other value throws before an
                // intent is built.
                throw new IllegalArgumentException("alarmType is illegal");
        }
        long earliest = earliestTime(new ArrayList<>(taskMap.values()));
        Intent intent = new Intent(action);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same action and request
        // code 0. Only the newest one per type can fire.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        pendingIntents.put(alarmType, pendingIntent);
        // The task's triggerTime is passed unchanged, so it must use the clock that matches
        // alarmType: wall time for the RTC types and elapsedRealtime for the ELAPSED types.
        alarmManager.set(alarmType, earliest, pendingIntent);
    }

    /**
     * 对任务进行比较，主要用于对 Task 进行排序
     *
     */
    private static class TaskComparator implements Comparator<AlarmTask> {
        /**
         * 对比方法
         *
         * @param t0 AlarmTask
         * @param t1 AlarmTask
         * @return 返回 {@code -1,0,1}
         */
        @Override
        public int compare(AlarmTask t0, AlarmTask t1) {
            // Returns the sign of the difference. For example, 1000 versus 1500 gives -500, so the
            // result is -1 and the first task sorts earlier.
            long triggerTimeSpace = t0.triggerTime - t1.triggerTime;
            return triggerTimeSpace < 0 ? -1 : (triggerTimeSpace > 0 ? 1 : 0);
        }
    }

    private static class AlarmTask {
        /** 回调接口 */
        AlarmCallback callback;
        /**
         * <li> {@link  AlarmManager#RTC_WAKEUP} or {@link AlarmManager#RTC} -> {@link System#currentTimeMillis() }
         * <li> {@link  AlarmManager#ELAPSED_REALTIME_WAKEUP} or {@link AlarmManager#ELAPSED_REALTIME} -> {@link SystemClock#elapsedRealtime()}
         */
        long triggerTime;
        /** 延迟时间，当 repeat = true 时才有作用 */
        long delay;
        /** int alarmType: @see {@link AlarmManager} */
        int alarmType;
        /** 是否不断的重新调度 */
        boolean repeat;

        /**
         * Example: with delay 5000 and elapsedRealtime at 100000, an ELAPSED_REALTIME task gets
         * triggerTime 105000. The RTC types add the delay to currentTimeMillis instead. One-shot
         * tasks are left unchanged.
         */
        void updateTriggerTime() {
            if (!repeat) return;
            switch (alarmType) {
                case AlarmManager.RTC_WAKEUP:
                case AlarmManager.RTC:
                    triggerTime = System.currentTimeMillis() + delay;
                    break;
                case AlarmManager.ELAPSED_REALTIME_WAKEUP:
                case AlarmManager.ELAPSED_REALTIME:
                    triggerTime = SystemClock.elapsedRealtime() + delay;
                    break;
                default:
                    throw new IllegalArgumentException("alarmType is illegal");
            }
        }
    }
}
