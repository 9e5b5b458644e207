/*
 * Outcomes a task reports through TaskListener.onPostExecute, success or a kind of failure.
 */
package com.tallenex.task;

/**
 * 各网络访问结果及异常类型
 */
public enum TaskResult {
    OK,
    FAILED,
    CANCELLED,
    NOT_FOLLOWED_ERROR,
    IO_ERROR,
    AUTH_ERROR;
}
