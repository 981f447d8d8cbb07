/*
 * Callback contract for DataLoader tasks; startTask calls taskStarted first and then the
 * two-argument taskFinished.
 */
package com.evlebex.dlw.mystore_user.mode;

/**
 * DataLoader任务的回调，在主线程调用
 */
public interface TaskListener {

    void taskStarted(TaskType taskType);

    void taskProgress(TaskType taskType, int progress, int total);

    /**
     * result是任务的结果，失败时是带有说明的Error
     */
    void taskFinished(TaskType taskType, Object result);

    void taskFinished(TaskType taskType, Object result, Object tag);

    void taskIsCanceled(TaskType taskType);
}
