/*
 * addTask starts a new thread on every call, with no pool or queue, so tasks run at the same time
 * and finish in no set order. The listener gets the int from doLoading, normally one of the
 * ResultCode constants, together with the task's result Intent and extra object. If doLoading
 * throws, the thread ends and the listener is never called.
 */
package com.torritor.android.tasks;

import android.content.Intent;

/**
 * 后台任务：每个任务在自己的工作线程里执行 doLoading，完成后在同一线程回调监听器。
 */
public class TaskManager {

    public interface TaskFinishListener {
        void onTaskFinish(int requestCode, int resultCode, Intent data, Object extraData);
    }

    public interface AsyncTask {
        interface IAsyncTask {
            int doLoading();

            Intent getResultData();

            Object getExtraData();
        }

        class ResultCode {
            public static final int OK = 0;
            public static final int FAILED = 1;
        }
    }

    public void addTask(final int requestCode, final AsyncTask.IAsyncTask task,
                        final TaskFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getResultData and getExtraData are read only after doLoading returns, so the
                // task fills them in while it loads.
                int resultCode = task.doLoading();
                // This runs on the worker thread, so a listener that touches views has to post
                // that work to the UI thread itself.
                listener.onTaskFinish(requestCode, resultCode, task.getResultData(), task.getExtraData());
            }
        }).start();
    }
}
