package com.parse;

import java.util.Arrays;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

/**
 * Keeps one object of class {@code className} under the name {@code pinName}. When nothing is
 * found under that name, the object is moved here from the fallback store {@code legacy}.
 */
/* package */ class OfflineObjectStore<T extends ParseObject> implements ParseObjectStore<T> {

    private final String className;
    private final String pinName;
    private final ParseObjectStore<T> legacy;

    /**
     * Same as {@link #OfflineObjectStore(String, String, ParseObjectStore)}, with the class name
     * taken from {@code objectClass}.
     */
    public OfflineObjectStore(Class<T> objectClass, String pinName, ParseObjectStore<T> fallback) {
        // The class name comes from ParseObject.getClassName applied to the given class, so both
        // constructors store the same kind of name.
        this(ParseObject.getClassName(objectClass), pinName, fallback);
    }

    /**
     * @param className The class of the stored object
     * @param pinName The name the object is kept under
     * @param fallback The store to take the object from when none is kept under this name
     */
    public OfflineObjectStore(String className, String pinName, ParseObjectStore<T> fallback) {
        this.className = className;
        this.pinName = pinName;
        this.legacy = fallback;
    }

    /**
     * Moves the object held by {@code from} into {@code to}. The result is the moved object, or
     * null if {@code from} held none.
     */
    private static <T extends ParseObject> Task<T> migrate(
            final ParseObjectStore<T> from,
            final ParseObjectStore<T> to) {
        // The move starts only after the read from the source store finishes. A null read result
        // passes straight through as the result.
        return from.getAsync().onSuccessTask(new Continuation<T, Task<T>>() {
            @Override
            public Task<T> then(Task<T> task) {
                final T cached = task.getResult();
                // A null read means the fallback store holds nothing. The null passes on, and
                // getAsync then yields null as well.
                if (cached == null) {
                    return task; // Nothing to move
                }

                // Remove it from the source and store it in the target, then hand it on
                return ((Task<T>)null).whenAll(Arrays.asList(
                        (Task<?>) from.deleteAsync(),
                        (Task<?>) to.setAsync(cached)
                )).continueWith(new Continuation<Void, T>() {
                    // The result of the combined delete and store task is dropped, so callers
                    // receive the moved object itself.
                    @Override
                    public T then(Task<Void> ignored) {
                        // whenAll is static, so the null cast above only selects its type and
                        // throws nothing. The delete and the store start together, and this step
                        // runs whether they succeeded or failed, so cached is returned either way.
                        return cached;
                    }
                });
            }
        });
    }

    /**
     * Looks the object up under this name. If the query yields a single object, that object is
     * the result; otherwise the object is moved here from the fallback store.
     */
    @Override
    public Task<T> getAsync() {
        // onSuccessTask runs a continuation only when the task before it succeeded. A failed or
        // cancelled query or unpin is passed on as is, and the fallback store is not tried.
        return ParseQuery.getQuery(className)
                .fromPin(pinName)
                .ignoreACLs()
                .findInBackground()
                .onSuccessTask(new Continuation<List<T>, Task<T>>() {
                    @Override
                    public Task<T> then(Task<List<T>> task) {
                        List<T> results = task.getResult();

                        if (results != null) {
                            // Only a single match counts as found. Zero or several matches run
                            // ParseObject.unpinAllInBackground for this name, and that task,
                            // after cast(), becomes the result.
                            if (results.size() == 1) {
                                return Task.forResult(results.get(0));
                            } else {
                                // A Task<Void> can only carry null, so after cast() the next step
                                // sees null and takes the object from the fallback store. This
                                // happens once the unpin has cleared every entry under this name.
                                return ParseObject.unpinAllInBackground(pinName).cast();
                            }
                        }

                        // A null list gives a null result, which sends the next step to the
                        // fallback store.
                        return Task.forResult((T) null);
                    }
                })
                .onSuccessTask(new Continuation<T, Task<T>>() {
                    @Override
                    public Task<T> then(Task<T> task) {
                        final T result = task.getResult();
                        if (result != null) {
                            return task; // Found under this name
                        }

                        // Take the object over from the fallback store
                        return OfflineObjectStore.migrate(legacy, OfflineObjectStore.this).cast();
                    }
                });
    }

    /**
     * Runs {@code ParseObject.unpinAllInBackground} for this name, then keeps {@code object}
     * under it.
     *
     * @param object The object to keep
     * @return A task that will be completed when the object is kept
     */
    @Override
    public Task<Void> setAsync(T object) {
        // The object is kept only after ParseObject.unpinAllInBackground for this name has
        // completed.
        return ParseObject.unpinAllInBackground(pinName).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                // continueWithTask runs this whether the unpin succeeded, failed or was cancelled,
                // so the pin is always attempted.
                return object.pinInBackground(pinName, false);
            }
        });
    }

    /**
     * Deletes from the fallback store and runs {@code ParseObject.unpinAllInBackground} for this
     * name; the result is that of {@code ParseObject.unpinAllInBackground}.
     */
    @Override
    public Task<Void> deleteAsync() {
        // The task is created once so that the same unpinAllInBackground task is both awaited and
        // returned.
        final Task<Void> task = ParseObject.unpinAllInBackground(pinName);
        // The result waits for both the fallback delete and unpinAllInBackground, then gives
        // unpinAllInBackground's task.
        return ((Task<Void>)null).whenAll(Arrays.<Task<?>>asList(
                legacy.deleteAsync(),
                task
        )).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> ignored) {
                // The fallback delete and the unpin run at the same time. A failure of the
                // fallback delete does not reach the caller; only the unpin's outcome does.
                return task;
            }
        });
    }
}
