package com.pritator.lockWatch;

public final class R {
    public static final class array {
        public static final int alphaValues=0x7f050007;
        public static final int alphas=0x7f050006;
        public static final int aniType=0x7f05000c;
        public static final int aniValues=0x7f05000d;
        public static final int bg=0x7f050010;
        public static final int bgValues=0x7f050011;
        public static final int bw=0x7f05000e;
        public static final int bwValues=0x7f05000f;
        public static final int durationValues=0x7f050009;
        public static final int durations=0x7f050008;
        public static final int inYearType=0x7f050000;
        public static final int inYearTypes=0x7f050001;
        public static final int months=0x7f050012;
        public static final int posType=0x7f050002;
        public static final int posTypes=0x7f050003;
        public static final int timeType=0x7f050004;
        public static final int timeTypes=0x7f050005;
        public static final int ufps=0x7f05000a;
        public static final int ufpsValues=0x7f05000b;
        public static final int weekdays=0x7f050013;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon72=0x7f020000;
        public static final int thumbnail=0x7f020001;
    }
    public static final class id {
        public static final int ImageView01=0x7f070001;
        public static final int LinearLayout0=0x7f070002;
        public static final int LinearLayout01=0x7f070000;
        public static final int LinearLayout02=0x7f070005;
        public static final int ScrollView01=0x7f070004;
        public static final int TextView01=0x7f070003;
        public static final int TextView02=0x7f070006;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int downloads=0x7f030001;
    }
    public static final class string {
        public static final int aboutBox=0x7f06003a;
        public static final int aboutBoxHead=0x7f060039;
        public static final int aboutD=0x7f060035;
        public static final int aboutHead=0x7f060034;
        public static final int aboutHeadLine=0x7f060037;
        public static final int aboutHeadSubLine=0x7f060038;
        public static final int alphaHead=0x7f060006;
        public static final int alphaHeadDesc=0x7f060007;
        public static final int animate=0x7f060014;
        public static final int animateBG=0x7f06002e;
        public static final int animateBGdesc=0x7f06002f;
        public static final int animateDescription=0x7f060015;
        public static final int animation=0x7f060025;
        public static final int animationHead=0x7f060026;
        public static final int animationSettingsDesc=0x7f060027;
        public static final int app_name=0x7f060000;
        public static final int appearance=0x7f060023;
        public static final int appearanceSettingsDesc=0x7f060024;
        public static final int background=0x7f060028;
        public static final int backgroundSettingsDesc=0x7f060029;
        public static final int batStat=0x7f06001b;
        public static final int battery=0x7f06000b;
        public static final int bgHead=0x7f06000c;
        public static final int bgHeadDesc=0x7f06000d;
        public static final int bwHead=0x7f060008;
        public static final int bwHeadDesc=0x7f060009;
        public static final int calc=0x7f06000a;
        public static final int cwHead=0x7f060017;
        public static final int description=0x7f060001;
        public static final int fitScreen=0x7f06001c;
        public static final int fitScreenDesc=0x7f06001d;
        public static final int fontSettings=0x7f06002a;
        public static final int fontSettingsDesc=0x7f06002b;
        public static final int header_settings=0x7f060002;
        public static final int inYearHead=0x7f060036;
        public static final int noLan=0x7f060005;
        public static final int playDir=0x7f06000e;
        public static final int playDirDesc=0x7f06000f;
        public static final int playDuration=0x7f060010;
        public static final int playDurationDesc=0x7f060011;
        public static final int rotation=0x7f060018;
        public static final int rotationDesc=0x7f060019;
        public static final int showOperator=0x7f060030;
        public static final int showOperatorDesc=0x7f060031;
        public static final int showOutline=0x7f06002c;
        public static final int showOutlineDesc=0x7f06002d;
        public static final int ssidname=0x7f06001a;
        public static final int strechBG=0x7f06001e;
        public static final int strechBGdesc=0x7f06001f;
        public static final int ufps=0x7f060020;
        public static final int ufpsDesc=0x7f060021;
        public static final int timeType=0x7f060003;
        public static final int timeTypeDesc=0x7f060004;
        public static final int timerPos=0x7f060022;
        public static final int useKenBurns=0x7f060012;
        public static final int useKenBurnsDesc=0x7f060013;
        public static final int weekOfYear=0x7f060016;
        public static final int wwwDescr=0x7f060033;
        public static final int wwwHead=0x7f060032;
    }
    public static final class xml {
        public static final int el=0x7f040000;
        public static final int settings=0x7f040001;
        public static final int wallpaper=0x7f040002;
    }
}
