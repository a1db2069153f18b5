package com.dorvarix;

public final class BuildConfig
{
    public final static boolean DEBUG = true;
}
