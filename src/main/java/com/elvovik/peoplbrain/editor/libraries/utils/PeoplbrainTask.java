package com.elvovik.peoplbrain.editor.libraries.utils;

import android.os.AsyncTask;

/**
 * Runs TaskCallbacks.runTask through an AsyncTask, at most one run at a time per instance.
 */
public class PeoplbrainTask {
    private TaskCallbacks callbacks;
    private boolean running;

    public PeoplbrainTask(){}

    /**
     * Must be called before start; the background step calls the callbacks without a null check.
     */
    public void onAttach(Object activity){
        if(!(activity instanceof TaskCallbacks)){
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        this.callbacks = (TaskCallbacks) activity;
    }

    public void start() {
        if (!running) {
            BackgroundTask _task = new BackgroundTask();

            _task.execute();

            // Set straight after execute so repeated start calls are ignored until post-execute or
            // cancel clears it.
            running = true;
        }
    }


    /*
     * Callback Interface to wire task with the Parent Activity in order to notify
     */
    public interface TaskCallbacks {
        // Do task of we need to wait for something
        void runTask();
        //Called when task is finished and give us output
        void onPostExecute();
        //Called before do the task to turn on GUI
        void onPreExecute();
        //Called if reading was cancelled
        void onCancelled();
    }

    /*
     * Concrete implementation of Asynchronous Task
     */
    private class BackgroundTask extends AsyncTask<String, Integer, String> {

        protected String runInBackground(String... args) {
            // Runs on the background thread, so runTask must not touch views.
            callbacks.runTask();
            return null;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (callbacks != null) {
                callbacks.onPostExecute();
                // running is cleared only when callbacks is non-null.
                running= false;
            }
        }

        @Override
        protected String doInBackground(String... args) {
            return runInBackground(args);
        }

        @Override
        protected void onCancelled() {
            if (callbacks != null) {
                callbacks.onCancelled();
                running =false;
            }
            return;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callbacks != null) {
                callbacks.onPreExecute();
                running =true;
            }
            return;
        }
    }

}
