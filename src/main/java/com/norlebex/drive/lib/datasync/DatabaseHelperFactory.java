/*
 * Creates a helper of type T for a context and account; BaseProvider calls it on each operation.
 */
package com.norlebex.drive.lib.datasync;

import android.content.Context;

import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.modules.account.Core360Account;

public interface DatabaseHelperFactory<T extends DatabaseHelper> {

    T create(Context context, Core360Account account);

}
