package com.galtato.moneymanager;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
