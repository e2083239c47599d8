/* Helper shared by the Firebase stand-ins (not a real library class): does the work now and
   completes the play-services Task on the main looper, as the services do on a device. */
package com.google.firebase.stubsupport;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public final class MainLooperTasks {
    private MainLooperTasks() { }

    /** Runs work on the calling thread; its value or exception completes the task on the main looper. */
    public static <T> Task<T> run(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        Handler main = new Handler(Looper.getMainLooper());
        try {
            T value = work.call();
            main.post(() -> source.setResult(value));
        } catch (Exception e) {
            main.post(() -> source.setException(e));
        }
        return source.getTask();
    }
}
