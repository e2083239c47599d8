package com.ixtevik.mobponto.testing;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** What work-testing's WorkManagerTestInitHelper does (not served): WorkManager on direct executors and an in-memory database. */
public final class WorkManagerTesting {
    private WorkManagerTesting() { }

    public static WorkManagerImpl init(Context context) {
        // Work runs on the calling thread, so enqueued work is in the database as soon as enqueue
        // returns.
        Executor direct = Runnable::run;
        Configuration config = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build();
        // Replaces the process-wide instance. Work queued under an earlier init is no longer
        // visible.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config, new WorkManagerTaskExecutor(direct), true));
        return WorkManagerImpl.getInstance(context);
    }

    /** The pending work enqueued under a unique name (or a tag), with its input and initial delay. */
    public static List<WorkSpec> pending(WorkManagerImpl workManager, String name, boolean isTag) {
        List<WorkSpec> specs = new ArrayList<>();
        // Only unfinished work is listed, so work that ran or was cancelled drops out.
        List<String> ids = isTag ? workManager.getWorkDatabase().workSpecDao().getUnfinishedWorkWithTag(name)
                : workManager.getWorkDatabase().workSpecDao().getUnfinishedWorkWithName(name);
        for (String id : ids) specs.add(workManager.getWorkDatabase().workSpecDao().getWorkSpec(id));
        return specs;
    }
}
