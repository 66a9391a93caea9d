/*
 * Declares the single call that yields a JsonWebToken for a Core360Account as a Single;
 * Core360TokenProviderImpl implements it.
 */
package com.renrorel.drive.modules.datasync;

import com.renrorel.drive.modules.datasync.data.JsonWebToken;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Single;

public interface Core360TokenProvider {

    Single<JsonWebToken> getToken(Core360Account account);
}
