/*
 * Runs GATT commands one at a time on a dedicated thread. enqueue adds to an unbounded deque, and
 * the worker polls it every 100 ms. Before each command the worker takes the single semaphore
 * permit, so a new command starts only after the previous one is released. A command whose execute
 * returns true keeps the permit until releaseCommand runs, for example from a GATT completion
 * callback. A result of false, or an exception, releases it at once.
 */
package app.gatt;

import logging.Logger;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CommandQueue {
    private static final String logTag = "pa.a";
    private LinkedBlockingDeque commandQueue = new LinkedBlockingDeque();
    private Thread thread;
    /**
     * One permit, held from the start of a command until releaseCommand or interruptExecution
     * returns it.
     */
    private Semaphore commandLock = new Semaphore(1);
    /**
     * Volatile because the worker thread sets it and releaseCommand clears it from callback
     * threads. Clearing it makes a second release of the same command a no-op.
     */
    private volatile boolean executing;
    private Command currentCommand = null;


    // returns false when the execution thread should stop
    private boolean processNextCommand() {
        Command cmd;
        try {
            // The timed poll keeps the loop returning regularly, so an interrupt ends the thread
            // even when the deque stays empty.
            cmd = (Command) this.commandQueue.poll(100L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.stackTrace(e);
            return false;
        }
        if (cmd == null) {
            return true;
        }
        try {
            this.commandLock.acquire();
        } catch (InterruptedException e2) {
            Logger.stackTrace(e2);
            return false;
        }
        this.currentCommand = cmd;
        try {
            this.executing = true;
            Logger.debug("starting execution of command");
            if (!cmd.execute()) {
                Logger.error("cmd returns error");
                this.releaseCommand();
            }
            Logger.debug("ending execution of command");
            return true;
        } catch (Exception e3) {
            Logger.stackTrace(e3);
            this.releaseCommand();
            return true;
        }
    }

    private void startExecThread() {
        this.thread = new Thread() {
            public void run() {
                boolean keepRunning = true;
                while (keepRunning) {
                    keepRunning = CommandQueue.this.processNextCommand();
                }
                Logger.errorWithTag(logTag, "exiting cmd execution thread");
            }
        };
        this.thread.setName("Gatt Cmd Exec Thread");
        this.thread.start();
    }

    public void interruptExecution() {
        if (this.thread != null) {
            this.thread.interrupt();
        }
        this.commandLock.release();
    }

    public void releaseCommand() {
        if(this.executing){
            this.currentCommand = null;
            this.executing = false;
            Logger.debug("releasing");
            this.commandLock.release();
        }
    }

    public boolean start() {
        this.startExecThread();
        // The thread starts before the deque is cleared, so commands offered before start() are
        // discarded unless the worker has already taken one.
        this.executing = false;
        this.commandQueue.clear();
        return true;
    }

    public boolean enqueue(Command command) {
        return this.commandQueue.offer(command);
    }

    public static abstract class Command {
        protected GattCallbackDispatcher dispatcher;

        public Command(GattCallbackDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public abstract boolean execute();
    }
}
