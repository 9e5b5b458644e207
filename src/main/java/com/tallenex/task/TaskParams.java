package com.tallenex.task;

/**
 * Parameters passed to GenericTask.execute. No task reads any value yet.
 */
public class TaskParams {
}
