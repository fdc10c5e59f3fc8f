package com.gx.htower;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ctlogo=0x7f020001;
        public static final int gxlogo=0x7f020002;
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int game_ad=0x7f050001;
        public static final int game_rendersurfaceview=0x7f050000;
    }
    public static final class integer {
        public static final int cellIntervalX=0x7f06000b;
        public static final int cellIntervalY=0x7f06000c;
        public static final int centerX=0x7f060019;
        public static final int closeButtonX=0x7f06001b;
        public static final int closeButtonY=0x7f06001c;
        public static final int firstCellTextX=0x7f06000d;
        public static final int firstCellTextY=0x7f06000e;
        public static final int firstCellX=0x7f060008;
        public static final int firstCellY=0x7f060009;
        public static final int firstScoreY=0x7f06000a;
        public static final int floorY=0x7f060017;
        public static final int helpTextX=0x7f060006;
        public static final int helpTextY=0x7f060007;
        public static final int helpX=0x7f06000f;
        public static final int helpY=0x7f060010;
        public static final int leftX=0x7f060018;
        public static final int levelsTextX=0x7f060002;
        public static final int levelsTextY=0x7f060003;
        public static final int pauseButtonX=0x7f060015;
        public static final int pauseButtonY=0x7f060016;
        public static final int pauseTextX=0x7f060000;
        public static final int pauseTextY=0x7f060001;
        public static final int replayTextX=0x7f060004;
        public static final int replayTextY=0x7f060005;
        public static final int rightX=0x7f06001a;
        public static final int stepsX=0x7f060013;
        public static final int stepsY=0x7f060014;
        public static final int timerX=0x7f060011;
        public static final int timerY=0x7f060012;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
