/*
 * Runs work.execute on a background thread. If it throws, onError runs on that same thread;
 * otherwise onComplete runs on the main thread after execution.
 */
package app.project.save;

import android.os.AsyncTask;

/**
 * Tarefa assincrona que executa o objeto work dado com captura de erros e
 * chamadas de callback.
 */
public class SafeAsyncTask extends AsyncTask<Void,Void,Void> {
    public Work work;
    public boolean failed = false;

    public SafeAsyncTask(Work goTask) {
        this.work = goTask;
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            work.execute();
        } catch (Exception e) {
            // The flag keeps onComplete from running after an error, so onComplete never follows
            // onError.
            failed = true;
            work.onError(e);
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        if (!failed) {
            work.onComplete();
        }
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }

    public interface Work {
        void execute() throws Exception;
        void onComplete();
        void onError(Exception error);
    }
}
