package uk.co.taldenex.VoicemailNotifier;

public final class R {
    public static final class array {
        public static final int kickDelays=0x7f050002;
        public static final int kickDelaysValues=0x7f050003;
        public static final int ledColours=0x7f050008;
        public static final int ledColoursValues=0x7f050009;
        public static final int ledFlashRates=0x7f050006;
        public static final int ledFlashRatesValues=0x7f050007;
        public static final int repeatDelays=0x7f050000;
        public static final int repeatDelaysValues=0x7f050001;
        public static final int screenFlashTime=0x7f05000a;
        public static final int screenFlashTimeValues=0x7f05000b;
        public static final int vibrateTimes=0x7f050004;
        public static final int vibrateTimesValues=0x7f050005;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int icon24=0x7f020001;
        public static final int icon72=0x7f020002;
        public static final int iconred24=0x7f020003;
    }
    public static final class id {
        public static final int LinearLayout=0x7f070000;
        public static final int TableRow=0x7f070002;
        public static final int about_button=0x7f070005;
        public static final int donate_button=0x7f070006;
        public static final int instructions=0x7f070001;
        public static final int preferences_button=0x7f070003;
        public static final int test_button=0x7f070004;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int about_text=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int blue=0x7f060034;
        public static final int cyan=0x7f060035;
        public static final int every_10_minutes=0x7f060024;
        public static final int every_10_seconds=0x7f06001e;
        public static final int every_15_minutes=0x7f060025;
        public static final int every_1_hour=0x7f060028;
        public static final int every_1_minute=0x7f060020;
        public static final int every_2_hours=0x7f060029;
        public static final int every_2_minutes=0x7f060021;
        public static final int every_30_minutes=0x7f060026;
        public static final int every_30_seconds=0x7f06001f;
        public static final int every_3_hours=0x7f06002a;
        public static final int every_3_minutes=0x7f060022;
        public static final int every_45_minutes=0x7f060027;
        public static final int every_5_minutes=0x7f060023;
        public static final int flash_fast=0x7f06002e;
        public static final int flash_normal=0x7f06002d;
        public static final int flash_on=0x7f060031;
        public static final int flash_slow=0x7f06002c;
        public static final int flash_techno=0x7f060030;
        public static final int flash_very_fast=0x7f06002f;
        public static final int flash_very_slow=0x7f06002b;
        public static final int green=0x7f060033;
        public static final int logtag=0x7f060001;
        public static final int magenta=0x7f060036;
        public static final int red=0x7f060032;
        public static final int service_started_text=0x7f060008;
        public static final int service_started_title=0x7f060007;
        public static final int set_preferences=0x7f060003;
        public static final int txt10_minutes=0x7f060017;
        public static final int txt10_seconds=0x7f060011;
        public static final int txt15_minutes=0x7f060018;
        public static final int txt1_hour=0x7f06001b;
        public static final int txt1_minute=0x7f060013;
        public static final int txt2_hours=0x7f06001c;
        public static final int txt2_minutes=0x7f060014;
        public static final int txt30_minutes=0x7f060019;
        public static final int txt30_seconds=0x7f060012;
        public static final int txt3_hours=0x7f06001d;
        public static final int txt3_minutes=0x7f060015;
        public static final int txt45_minutes=0x7f06001a;
        public static final int txt5_minutes=0x7f060016;
        public static final int txt_1_second=0x7f06000c;
        public static final int txt_2_seconds=0x7f06000d;
        public static final int txt_3_seconds=0x7f06000e;
        public static final int txt_4_seconds=0x7f06000f;
        public static final int txt_5_seconds=0x7f060010;
        public static final int txt_half_second=0x7f06000b;
        public static final int txt_never=0x7f06000a;
        public static final int txt_off=0x7f060009;
        public static final int voicemail_alert_text=0x7f060006;
        public static final int voicemail_alert_ticker_text=0x7f060004;
        public static final int voicemail_alert_title=0x7f060005;
        public static final int white=0x7f060038;
        public static final int yellow=0x7f060037;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
