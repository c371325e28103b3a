/*
 * Runs a caller-supplied TaskProgress on an AsyncTask background thread while a non-cancelable
 * dialog shows a progress bar and "current/total" text. The caller builds it with the task, then
 * calls startProgress, which sets the maximum, shows the dialog and starts the runner. Inside the
 * runner the task is linked to it, so each setCurrentProgressValue publishes a value that
 * AsyncTask delivers on the UI thread to setProgressState. On completion the bar is forced to the
 * total, the start message is toasted, the task's onPostExecute hook runs, the dialog closes and
 * AppContext.isClearingMessage is reset to false.
 */
package com.telraria.smarthome.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppContext;

public class ProgressBarDailog extends LinearLayout {
    public ProgressBar progressBar;
    public TextView progressText;
    public ProgressTaskRunner privateTask;
    public int totalProgressValue;
    public final String progressTextFormat ="%d/%d";
    public TaskProgress outerTask;
    public AlertDialog dialog;
    public static abstract class TaskProgress{
        public ProgressTaskRunner asyncTask;
        public int currentProgressValue=0;

        private void setAsyncTask(ProgressTaskRunner setAsyncTask)
        {
            asyncTask=setAsyncTask;
        }
        public final int getCurrentProgressValue()
        {
            return currentProgressValue;
        }
        public final void setCurrentProgressValueAddOne()
        {
            // Increments, then republishes: from 3 with a total of 10 the counter becomes 4 and
            // the text reads "4/10".
            this.currentProgressValue++;
            this.setCurrentProgressValue(this.currentProgressValue);
        }
        public final void setCurrentProgressValue( int newValue) {
            this.currentProgressValue = newValue;
            // The runner is null until the background thread links it, so calls made before then
            // only change the counter.
            if(asyncTask!=null){
                asyncTask.publishProgressValue(this.currentProgressValue);
            }
        }
        abstract public void doInBackground();
        public void onPostExecute(){

        }
    }


    private class ProgressTaskRunner extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... params) {
            // The link must be made before the task's own work starts. Without it the task's
            // progress calls would only change its counter and never reach the bar.
            outerTask.setAsyncTask(this);
            outerTask.doInBackground();
            // Returns the message passed to startProgress, so that message is what onPostExecute
            // toasts after the work. A null message shows no toast.
            return params[0];
        }

        public void publishProgressValue(int value){
            publishProgress(value);
        }

        @Override
        public void onProgressUpdate( Integer[] values) {
            super.onProgressUpdate(values);
            setProgressState(values[0]);
        }

        @Override
        public void onPostExecute( String result) {
            super.onPostExecute(result);
            // The bar ends at the total even if the task reported fewer steps.
            setProgressState(totalProgressValue);


            if (result != null) {
                AppContext.showToast(result);
            }

            outerTask.onPostExecute();
            dialog.dismiss();

            AppContext.isClearingMessage = false;
        }
    }

    public ProgressBarDailog(Context context,String title,TaskProgress task)
    {
        super(context);
        this.outerTask = task;
        privateTask = new ProgressTaskRunner();
        // inflate private custom view
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_progress_bar, this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressText = (TextView) findViewById(R.id.progressText);


        // Build Alert Dialog with customized content view
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setView(this).setCancelable(false);
        dialog = builder.create();
    }
    private void initProgress(int totalValue)
    {
        totalProgressValue = totalValue;
        // setup progress bar
        progressBar.setMax(totalValue);
        setProgressState(0);
    }
    private void setProgressState(int currentValue){
        progressBar.setProgress(currentValue);
        progressText.setText(String.format(progressTextFormat, currentValue,totalProgressValue));
    }

    public void startProgress(int totalValue,String initalMsg){


        initProgress(totalValue);

        dialog.show();
        // An AsyncTask instance can be executed only once, so startProgress can run only once per
        // instance; a second call throws IllegalStateException.
        privateTask.execute(initalMsg);

    }

}
