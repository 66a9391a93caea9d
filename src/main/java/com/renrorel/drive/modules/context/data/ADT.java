/*
 * Serializable value holding an account, division and terminal id. It can be built empty, from a
 * Core360Account, or from the three ids. Equality and hash cover all three fields and accept null
 * in each.
 */
package com.renrorel.drive.modules.context.data;

import com.norlebex.drive.modules.account.Core360Account;

import java.io.Serializable;

public class ADT implements Serializable {
  private static final long serialVersionUID = 1L;

  private String accountId;

  private String divisionId;

  private String terminalId;

  public ADT() {
  }

  /**
   * Copies the id, division id and terminal id from the account at construction time, so later
   * changes to the account do not reach this object.
   */
  public ADT(Core360Account account) {
    this.accountId = account.getId();
    this.divisionId = account.getDivisionId();
    this.terminalId = account.getTerminalId();
  }

  public ADT(String accountId, String divisionId, String terminalId) {
    this.accountId = accountId;
    this.divisionId = divisionId;
    this.terminalId = terminalId;
  }

  public String getAccountId() {
    return accountId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public String getDivisionId() {
    return divisionId;
  }

  public void setDivisionId(String divisionId) {
    this.divisionId = divisionId;
  }

  public String getTerminalId() {
    return terminalId;
  }

  public void setTerminalId(String terminalId) {
    this.terminalId = terminalId;
  }

  @Override
  public String toString() {
    return "AccountSet{" +
        "accountId='" + accountId + '\'' +
        ", divisionId='" + divisionId + '\'' +
        ", terminalId='" + terminalId + '\'' +
        '}';
  }

  /**
   * Two instances are equal only when both have the same runtime class and each id pair matches,
   * with null equal only to null, so a subclass instance never equals an ADT.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ADT adt = (ADT) o;

    if (accountId != null ? !accountId.equals(adt.accountId) : adt.accountId != null) {
      return false;
    }
    if (divisionId != null ? !divisionId.equals(adt.divisionId) : adt.divisionId != null) {
      return false;
    }
    if (terminalId != null ? !terminalId.equals(adt.terminalId) : adt.terminalId != null) {
      return false;
    }

    return true;
  }

  /**
   * Uses the 31-multiplier hash over the same three fields equals compares, with null counted as
   * 0. For example, three null ids hash to 0.
   */
  @Override
  public int hashCode() {
    int result = accountId != null ? accountId.hashCode() : 0;
    result = 31 * result + (divisionId != null ? divisionId.hashCode() : 0);
    result = 31 * result + (terminalId != null ? terminalId.hashCode() : 0);
    return result;
  }
}
