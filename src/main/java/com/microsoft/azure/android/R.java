package com.microsoft.azure.android;

public final class R {

    public static final class string {
        public static final int dummyString = 2131624168;
    }
}
