/*
 * Callbacks a GenericTask makes to its listener before it runs, on progress, after it finishes
 * with a TaskResult, and on cancel, plus a name for the listener.
 */
package com.tallenex.task;

public interface TaskListener {
    
    /**
     * 异步任务每次更新的回调。
     */
    public void onProgressUpdate(GenericTask task, Object param);
    
    /**
     * 异步任务独占前置处理方法，在异步任务执行之前会被调用。
     */
    public void onPreExecute(GenericTask task);

    /**
     * 异步任务后置处理方法，在异步任务完成后被调用。
     */
    public void onPostExecute(GenericTask task, TaskResult result);

    /**
     * 获取这个异步任务的别名。
     */
    public String getName();

    /**
     * Called when the task is cancelled.
     */
    public void onCancelled(GenericTask task);

}
