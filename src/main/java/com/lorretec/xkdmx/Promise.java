/*
 * A minimal promise that settles once and runs every continuation on the thread of one shared
 * Handler. The constructor posts the executor, handing it onResolve and onReject; whichever is
 * called first fixes state and value, and later calls are ignored. then() appends a Link holding a
 * handler and a new downstream promise. flush(), posted through scheduleFlush, walks the pending
 * links, feeds each handler the value and settles the downstream promise with the result or the
 * thrown exception. Resolving with another Promise adopts that promise's later outcome.
 */
package com.lorretec.xkdmx;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Promise {
    /**
     * It is built without a Looper argument, so it posts to the Looper of the thread that first
     * initialises this class; executors and flushes all run there.
     */
    private static Handler mainHandler = new Handler();

    private enum State {
        Pending,
        Resolved,
        Rejected,
    }

    private static class Link {
        public Transformer onFulfilled;
        public Transformer onRejected;
        public Promise next;
    }

    private State state = State.Pending;
    private Object value;
    private List<Link> callbacks;
    /**
     * Cleared on the first onResolve or onReject call, even while state stays Pending during
     * adoption, so a promise settles only once.
     */
    private boolean unsettled = true;
    /**
     * Several settle or then() calls before the Handler runs produce a single posted flush.
     */
    private boolean flushScheduled = false;

    // 私有构造函数
    private Promise() {
    }

    public interface PromiseExecutor {
        void execute(ValueCallback2 onResolve, ValueCallback2 onReject);
    }

    public static Promise resolve(Object value) {
        if (value instanceof Promise) {
            return (Promise) value;
        }
        Promise promise = new Promise();
        // Already settled, so a then() on it schedules a flush at once because state is not
        // Pending.
        promise.unsettled = false;
        promise.value = value;
        promise.state = State.Resolved;
        return promise;
    }

    public Promise(PromiseExecutor executor) {
        this.runExecutor(executor);
    }

    private void runExecutor(PromiseExecutor executor) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An executor exception rejects this promise with that exception; if it had
                    // already settled, the rejection is ignored.
                    executor.execute(onResolve, onReject);
                } catch (Exception e) {
                    e.printStackTrace();
                    onReject.accept(e);
                }
            }
        });
    }

    private void scheduleFlush() {
        if (!flushScheduled) {
            flushScheduled = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared before flush so that a then() added by a handler during this flush
                    // can post another flush.
                    flushScheduled = false;
                    flush();
                }
            });
        }
    }

    // promise 的处理进度
    private ValueCallback2 onResolve = new ValueCallback2() {
        @Override
        public void accept(Object v) {
            if (unsettled) {
                unsettled = false;

                if (v instanceof Promise) {
                    ((Promise) v).addHandler(new Transformer() {
                        @Override
                        public Object accept(Object value) {
                            Promise.this.value = value;
                            state = State.Resolved;
                            scheduleFlush();
                            return null;
                        }
                    }, new Transformer() {
                        @Override
                        public Object accept(Object value) {
                            Promise.this.value = value;
                            state = State.Rejected;
                            scheduleFlush();
                            return null;
                        }
                    }, true);
                } else {
                    value = v;
                    state = State.Resolved;
                    scheduleFlush();
                }
            }
        }
    };

    private ValueCallback2 onReject = new ValueCallback2() {
        @Override
        public void accept(Object v) {
            if (unsettled) {
                unsettled = false;
                value = v;
                state = State.Rejected;
                scheduleFlush();
            }
        }
    };

    private void flush() {
        if (callbacks != null) {
            List<Link> links = callbacks;
            callbacks = null;

            for (Link link : links) {
                Promise next = link.next;
                // then() leaves onRejected null, so a rejection skips the handler and goes
                // unchanged to the next promise through the else branch.
                Transformer handler = (state == State.Resolved) ? link.onFulfilled : link.onRejected;
                if (handler != null) {
                    try {
                        // Example: resolve(2).then(x -> 3 * x) resolves the next promise with 6. A
                        // handler that throws rejects it with the exception instead.
                        Object ret = handler.accept(value);
                        if (next != null) {
                            next.onResolve.accept(ret);
                        }
                    } catch (Exception e) {
                        if (next != null) {
                            next.onReject.accept(e);
                        }
                    }

                } else {
                    if (next != null) {
                        if (state == State.Resolved) {
                            next.onResolve.accept(value);
                        } else {
                            next.onReject.accept(value);
                        }
                    }
                }
            }
            // If no link was added during the loop, the old list is cleared and reused, so
            // callbacks stays non-null. The log below therefore fires only for a rejection that
            // arrives before any handler was ever attached.
            if (callbacks == null) {
                callbacks = links;
                links.clear();
            }
        } else if (state == State.Rejected) {
            Log.e("Promise", "Uncaught rejected state in promise");
            if (value instanceof Exception) {
                ((Exception) value).printStackTrace();
            } else {
                Log.e("Promise", (value != null ? value.toString() : "null"));
            }
        }
    }

    private Promise addHandler(Transformer onFulfilled,
                               Transformer onRejected,
                               boolean terminal) {
        Promise next;
        if (terminal) {
            next = null;
        } else {
            next = new Promise();
        }

        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }

        Link link = new Link();
        link.onFulfilled = onFulfilled;
        link.onRejected = onRejected;
        link.next = next;
        callbacks.add(link);

        // A pending promise waits for onResolve or onReject to schedule the flush; a settled one
        // flushes the new link on the next Handler turn.
        if (state != State.Pending) {
            scheduleFlush();
        }
        return next;
    }

    public Promise then(Transformer onFulfilled) {
        return addHandler(onFulfilled, null, false);
    }

    public interface ValueCallback2 {
        void accept(Object value);
    }

    public interface Transformer {
        Object accept(Object value);
    }
}
