/*
 * Copies an image named by a content URI into a hidden folder under the app's private files
 * directory and records the copy as the user's image. onStartCommand hands the start intent to a
 * SaveFileTask and calls stopSelf at once. The task reads the SOURCE_PATH extra in the background
 * and writes USER_IMAGE plus the source's extension. Back on the main thread it stores a file URI
 * under USER_IMAGE and clears Glide's caches, while failures show a short toast through a
 * main-looper handler.
 */
package ai.message.service;

import ai.message.constants.Constants;
import ai.message.utils.FileUtils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveImageService extends Service {

    /**
     * The service itself, used by the task and by the toast handler.
     */
    private Context context = this;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new SaveFileTask(context, intent).execute();
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class SaveFileTask extends AsyncTask<Intent, Void, String> {
        final Context mContext;
        final Intent mIntent;
        final Handler mHandler;

        public SaveFileTask(Context context, Intent intent) {
            mContext = context;
            mIntent = intent;
            // Bound to the main looper so toasts requested from doInBackground are shown on the UI
            // thread; message.obj carries the text.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    Toast.makeText(context, message.obj.toString(), Toast.LENGTH_SHORT).show();
                }
            };
        }

        /**
         * A call with no arguments picks this overload over AsyncTask's varargs execute, and it
         * passes the stored intent so doInBackground finds it at params[0].
         */
        public void execute() {
            execute(mIntent);
        }

        @Override
        protected String doInBackground(Intent... params) {
            Bundle extras = params[0].getExtras();
            String sourcePath = extras.getString(Constants.SOURCE_PATH);

            // The source name is used only for its extension; the saved file is always named
            // USER_IMAGE.
            String fileName = FileUtils.GetFileNameFromUri(context, Uri.parse(sourcePath));

            File mydir = new File(getFilesDir() + "/.Pictures/");

            if (!mydir.exists()) {
                mydir.mkdirs();
                Log.d("Directory", "Created");
            } else {
                Log.d("Directory", "Exists");
            }

            InputStream inputStream = null;

            try {
                inputStream = getContentResolver().openInputStream(Uri.parse(sourcePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // This is the same folder as mydir, so saves of the same extension land on the same
            // path and replace the previous image.
            String pictName = getFilesDir().getAbsolutePath() + "/.Pictures/" + "USER_IMAGE" + FileUtils.getExtension(fileName);
            Log.d("OutputFile", pictName);

            // A null stream, from a missing source or a resolver failure, ends the task with a
            // toast and a null result, which onPostExecute skips.
            if (inputStream == null) {
                mHandler.obtainMessage(0, "Save Error").sendToTarget();
                return null;
            }

            File outputFile = new File(pictName);

            outputFile.setWritable(true, false);
            // Append is false, so a shorter new image leaves no trailing bytes from the old
            // one. Both streams are closed on every path.
            try (InputStream input = inputStream;
                 OutputStream output = new FileOutputStream(outputFile, false)) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = input.read(buffer)) > 0) {
                    output.write(buffer, 0, bytesRead);
                }
                output.flush();
                return pictName;
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.obtainMessage(0, "Save Error").sendToTarget();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null) {
                String path = "file://" + result;
                Log.d("SavedFileService", path);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(Constants.USER_IMAGE, path);
                editor.apply();

                // Since the file name stays the same across saves, cached copies of the old image
                // are dropped: the memory cache here on the main thread, the disk cache on a new
                // thread because Glide's clearDiskCache must run off the main thread.
                Glide.get(mContext).clearMemory();
                new Thread(new Runnable() {
                    public void run() {
                        Glide.get(mContext).clearDiskCache();
                    }
                }).start();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
