/*
 * Certificate data whose bytes are held only through a weak reference, so the garbage collector
 * may drop them. getBytes then calls b() again and caches the new result.
 */
package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class CachedCertData extends CertData {
    private static final WeakReference<byte[]> b = new WeakReference<>(null);
    private WeakReference<byte[]> a;

    CachedCertData(byte[] bytes) {
        super(bytes);
        // Each instance starts from a shared reference to null, so the first getBytes call
        // computes the bytes.
        this.a = b;
    }

    // Returns the cached bytes, recomputing them once the weak reference has been cleared.
    @Override
    final byte[] getBytes() {
        synchronized (this) {
            byte[] bytes = this.a.get();
            if (bytes == null) {
                bytes = b();
                this.a = new WeakReference<>(bytes);
            }
            return bytes;
        }
    }

    protected abstract byte[] b();
}
