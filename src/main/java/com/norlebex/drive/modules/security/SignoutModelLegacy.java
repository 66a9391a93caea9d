/*
 * Commits a sign-out status change for the given workflow.
 */
package com.norlebex.drive.modules.security;

import com.norlebex.drive.account.security.workflow.Workflow;

/**
 * Sign out legacy model
 */
public interface SignoutModelLegacy {

    void commitStatusChange(Workflow workflow);
}
