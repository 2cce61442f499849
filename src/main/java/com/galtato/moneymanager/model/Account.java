/*
 * Plain data holder for one account: its id, name, and starting and current balance.
 */
package com.galtato.moneymanager.model;

public class Account {
	public int accountId;
	public String name;
	public int startBalance;
	public int currentBalance;
}
