package com.belrafen.wildnpoker;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int view=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int deal1=0x7f040000;
        public static final int deal2=0x7f040001;
        public static final int deal3=0x7f040002;
        public static final int deal4=0x7f040003;
        public static final int deal5=0x7f040004;
        public static final int flip=0x7f040005;
        public static final int hold=0x7f040006;
        public static final int lose=0x7f040007;
        public static final int lvlup=0x7f040008;
        public static final int msg=0x7f040009;
        public static final int payoutlarge=0x7f04000a;
        public static final int payoutmedium=0x7f04000b;
        public static final int payoutsmall=0x7f04000c;
        public static final int thrown=0x7f04000d;
        public static final int unhold=0x7f04000e;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
