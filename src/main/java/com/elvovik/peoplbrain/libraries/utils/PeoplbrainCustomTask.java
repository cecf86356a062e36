/*
 * Runs a TaskCallbacks object's runTask on an AsyncTask worker thread and reports start, finish
 * and cancellation to the same callbacks on the main thread. onAttach must be given a
 * TaskCallbacks before start, since runInBackground calls runTask with no null check. The running
 * flag stops start from launching a second task while one is active, and lets cancel act only on a
 * live task.
 */
package com.elvovik.peoplbrain.libraries.utils;

import android.os.AsyncTask;

public class PeoplbrainCustomTask {
    // Callbacks implemented by the attached activity
    private TaskCallbacks callbacks;
    private BackgroundTask backgroundTask;
    private boolean running;

    public interface TaskCallbacks {
        void onPreExecute();

        void runTask();

        void onPostExecute();

        void onCancelled();
    }

    /**
     * Runs the callbacks' task on a background thread.
     */
    private class BackgroundTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Callback to indicate that the task is just beginning.
            if (callbacks != null) {
                callbacks.onPreExecute();

                // start has already set running; this sets it again only when callbacks exist.
                running = true;
            }
        }

        protected String runInBackground(String... params) {
            callbacks.runTask();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (callbacks != null) {
                callbacks.onPostExecute();

                // Clears running so start can launch a new task. After a cancel, onCancelled runs
                // instead of this method.
                running = false;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = runInBackground(params);

            return result;
        }

        @Override
        protected void onCancelled() {
            if (callbacks != null) {
                // Callback to indicate that the task was cancelled.
                callbacks.onCancelled();

                running = false;
            }
        }
    }

    public void onAttach(Object activity) {
        if ((activity instanceof TaskCallbacks)) {
            callbacks = (TaskCallbacks) activity;
        } else {
            // Any other object is rejected here, at attach time, rather than failing later during
            // the run.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
    }

    public void start() {
        if (!running) {
            backgroundTask = new BackgroundTask();

            backgroundTask.execute();

            // Set right after execute, so a second start before onPreExecute runs does nothing.
            running = true;
        }
    }

    public void cancel() {
        if (running) {
            // Passing true lets AsyncTask interrupt the worker thread running runTask.
            backgroundTask.cancel(true);

            backgroundTask = null;

            running = false;
        }
    }
}
