/*
 * An Item that also carries separate expense and income totals and a title.
 */
package com.galtato.moneymanager.model;

import com.galtato.moneymanager.util.Amount;

public class ItemGroup extends Item {

    public Amount expenseSum = new Amount();
    public Amount incomeSum = new Amount();
    public String title;
}
