/*
 * A single notice that a data load has begun.
 */
package com.ralteren.interfaces;

public interface DataLoadCallback {
    void onLoadStart();
}
