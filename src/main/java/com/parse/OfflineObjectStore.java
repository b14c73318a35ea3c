package com.parse;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps one object of class {@code a_5} under the name {@code b}. When nothing is found under that
 * name, the object is moved here from the fallback store {@code c}.
 */
/* package */ class y<T extends ca> implements cf<T> {

    private final String a_5;
    private final String b;
    private final cf<T> c;

    /**
     * Same as {@link #y(String, String, cf)}, with the class name taken from {@code objectClass}.
     */
    public y(Class<T> objectClass, String objectId, cf<T> fallback) {
        // The class name comes from ca.c applied to the given class, so both constructors store
        // the same kind of name.
        this(ca.c(objectClass), objectId, fallback);
    }

    /**
     * @param className The class of the stored object
     * @param objectId The name the object is kept under
     * @param fallback The store to take the object from when none is kept under this name
     */
    public y(String className, String objectId, cf<T> fallback) {
        this.a_5 = className;
        this.b = objectId;
        this.c = fallback;
    }

    /**
     * Moves the object held by {@code from} into {@code to}. The result is the moved object, or
     * null if {@code from} held none.
     */
    private static <T extends ca> a.i<T> b(
            final cf<T> from,
            final cf<T> to) {
        // The move starts only after the read from the source store finishes. A null read result
        // passes straight through as the result.
        return from.a().d(new a.h<T, a.i<T>>() {
            @Override
            public a.i<T> a(a.i<T> task) {
                final T cached = task.e();
                if (cached == null) {
                    return task; // Nothing to move
                }

                // Remove it from the source and store it in the target, then hand it on
                return ((a.i<T>)null).a(Arrays.asList(
                        (a.i<?>) from.b(),
                        (a.i<?>) to.a(cached)
                )).a(new a.h<Void, T>() {
                    // The result of the combined delete and store task is dropped, so callers
                    // receive the moved object itself.
                    @Override
                    public T a(a.i<Void> ignored) {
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
    public a.i<T> a() {
        return cm.a(a_5)
                .b(b)
                .a()
                .b()
                .d(new a.h<List<T>, a.i<T>>() {
                    @Override
                    public a.i<T> a(a.i<List<T>> task) {
                        List<T> results = task.e();

                        if (results != null) {
                            // Only a single match counts as found. Zero or several matches run
                            // ca.v for this name, and that task, after i(), becomes the result.
                            if (results.size() == 1) {
                                return a.i.a(results.get(0));
                            } else {
                                return ca.v(b).i();
                            }
                        }

                        // A null list gives a null result, which sends the next step to the
                        // fallback store.
                        return a.i.a((T) null);
                    }
                })
                .d(new a.h<T, a.i<T>>() {
                    @Override
                    public a.i<T> a(a.i<T> task) {
                        final T result = task.e();
                        if (result != null) {
                            return task; // Found under this name
                        }

                        // Take the object over from the fallback store
                        return y.b(c, y.this).i();
                    }
                });
    }

    /**
     * Runs {@code ca.v} for this name, then keeps {@code object} under it.
     *
     * @param object The object to keep
     * @return A task that will be completed when the object is kept
     */
    @Override
    public a.i<Void> a(T object) {
        // The object is kept only after ca.v for this name has completed.
        return ca.v(b).b(new a.h<Void, a.i<Void>>() {
            @Override
            public a.i<Void> a(a.i<Void> task) {
                return object.a(b, false);
            }
        });
    }

    /**
     * Deletes from the fallback store and runs {@code ca.v} for this name; the result is that of
     * {@code ca.v}.
     */
    @Override
    public a.i<Void> b() {
        // The task is created once so that the same ca.v task is both awaited and returned.
        final a.i<Void> task = ca.v(b);
        // The result waits for both the fallback delete and ca.v, then gives ca.v's task.
        return ((a.i<Void>)null).a(Arrays.<a.i<?>>asList(
                c.b(),
                task
        )).b(new a.h<Void, a.i<Void>>() {
            @Override
            public a.i<Void> a(a.i<Void> ignored) {
                return task;
            }
        });
    }
}
