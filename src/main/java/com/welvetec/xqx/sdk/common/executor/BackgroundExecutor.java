/*
 * Runs background work on one shared thread pool and offers a lazily created singleton that also
 * starts its own HandlerThread. The pool keeps 10 core threads. Further tasks queue up to 10, then
 * extra threads are added up to 128, and idle extra threads end after one second. A message with
 * what 9999 and a Runnable in obj, sent to the worker handler, reaches the same pool through
 * execute.
 */
package com.welvetec.xqx.sdk.common.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 统一的任务管理类,目的在于统一任务的后台执行
 *
 */
public class BackgroundExecutor {

  public static final ExecutorService executor;
  private static final BlockingQueue<Runnable> workQueue;
  private static final ThreadFactory threadFactory;

  static {
    threadFactory = new ThreadFactory() {
      private final AtomicInteger threadNumber = new AtomicInteger(1);

      @Override
      public Thread newThread(Runnable r) {
        return new Thread(r, "BackgroundExecutor #" + threadNumber.getAndIncrement());
      }
    };

    // Capacity 10 bounds the queue. Once it and all 128 threads are busy, ThreadPoolExecutor's
    // default handler throws RejectedExecutionException from execute.
    workQueue = new LinkedBlockingQueue<>(10);
    executor = new ThreadPoolExecutor(10, 128, 1, TimeUnit.SECONDS, workQueue, threadFactory);
  }

  //Ui线程
  class MainHandler extends Handler {
    public MainHandler(Looper looper) {
      super(looper);
    }
  }

  //后台线程
  class WorkerHandler extends Handler {
    public WorkerHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 9999:
          Runnable runnable = (Runnable) msg.obj;
          execute(runnable);
          break;
      }
    }
  }

  private HandlerThread workerThread = null;
  private WorkerHandler workerHandler = null;
  private MainHandler mainHandler = null;

  /**
   * The holder class delays construction, and with it the HandlerThread start, until the first
   * getInstance call. The JVM initializes it once.
   */
  private static class InstanceHolder {
    public static BackgroundExecutor INSTANCE = new BackgroundExecutor();
  }

  private BackgroundExecutor() {
    workerThread = new HandlerThread("BackgroundExecutor_thread");
    workerThread.start();
    workerHandler = new WorkerHandler(workerThread.getLooper());
    mainHandler = new MainHandler(Looper.getMainLooper());
  }

  public static BackgroundExecutor getInstance() {
    return BackgroundExecutor.InstanceHolder.INSTANCE;
  }

  public void execute(Runnable runnable) {
    executor.execute(runnable);
  }

}
