/*
 * An abstract ContentProvider base that holds one per-thread Boolean and adds no methods.
 */
package com.mivorio.dev137436.app234789;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
   private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<>();

}
