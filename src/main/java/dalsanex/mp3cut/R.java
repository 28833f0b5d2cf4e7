package dalsanex.mp3cut;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int app_music=0x7f020000;
        public static final int back=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int btn_default=0x7f020003;
        public static final int btn_default_normal=0x7f020004;
        public static final int btn_default_normal_disable=0x7f020005;
        public static final int btn_default_normal_disable_focused=0x7f020006;
        public static final int btn_default_pressed=0x7f020007;
        public static final int btn_default_selected=0x7f020008;
        public static final int dialog_divider_horizontal_light=0x7f020009;
        public static final int folder=0x7f02000a;
        public static final int goroot=0x7f02000b;
        public static final int playbg=0x7f02000c;
        public static final int progress_horizontal=0x7f02000d;
        public static final int ringtone=0x7f02000e;
        public static final int seek_thumb=0x7f02000f;
        public static final int seek_thumb_normal=0x7f020010;
        public static final int seek_thumb_pressed=0x7f020011;
        public static final int seek_thumb_selected=0x7f020012;
    }
    public static final class id {
        public static final int ListView01=0x7f06000e;
        public static final int about_txt=0x7f060001;
        public static final int adview=0x7f06000f;
        public static final int discard=0x7f060013;
        public static final int dmrow_layout=0x7f060000;
        public static final int file_image=0x7f060003;
        public static final int help_txt=0x7f060005;
        public static final int image_wrapper=0x7f060002;
        public static final int pause=0x7f06000a;
        public static final int real_pp=0x7f06000b;
        public static final int realplaysongduration=0x7f060011;
        public static final int realplaysongpositon=0x7f060010;
        public static final int save=0x7f060012;
        public static final int songduration=0x7f060007;
        public static final int songname=0x7f060004;
        public static final int songpositon=0x7f060006;
        public static final int start_p=0x7f060008;
        public static final int start_time=0x7f06000c;
        public static final int stop_p=0x7f060009;
        public static final int stop_time=0x7f06000d;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int file_row=0x7f030001;
        public static final int help=0x7f030002;
        public static final int main=0x7f030003;
        public static final int real_play_dialog=0x7f030004;
    }
    public static final class string {
        public static final int about=0x7f040019;
        public static final int about_content=0x7f04001a;
        public static final int app_name=0x7f040000;
        public static final int back_to_root=0x7f040010;
        public static final int back_to_up=0x7f040011;
        public static final int discard=0x7f040009;
        public static final int discard_hit=0x7f04000e;
        public static final int fileerror=0x7f040016;
        public static final int help=0x7f04001b;
        public static final int help_content=0x7f04001c;
        public static final int local_dir=0x7f040013;
        public static final int pause=0x7f04000a;
        public static final int play=0x7f04000b;
        public static final int pleaseselect=0x7f040015;
        public static final int real_play=0x7f040007;
        public static final int ringtone_set=0x7f040017;
        public static final int ringtone_set_failed=0x7f040018;
        public static final int save=0x7f040008;
        public static final int save_faild=0x7f04000d;
        public static final int save_success=0x7f04000c;
        public static final int sdcard_dir=0x7f040012;
        public static final int setstoptimehint=0x7f04000f;
        public static final int song_can_not_play=0x7f040001;
        public static final int start_point=0x7f040003;
        public static final int start_time=0x7f040005;
        public static final int stop_point=0x7f040004;
        public static final int stop_time=0x7f040006;
        public static final int timeout_exception=0x7f040002;
        public static final int useselecthint=0x7f040014;
    }
    public static final class style {
        public static final int PhoneWalk_SeekBar_Horizontal=0x7f050001;
        public static final int myButton=0x7f050000;
    }
    public static final class styleable {
    	public static final int[] com_admob_android_ads_AdView = new int[] {
    		0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
    		0x7f010004
    	};
    	public static final int com_admob_android_ads_AdView_backgroundColor = 0;
    	public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
    	public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    	public static final int com_admob_android_ads_AdView_keywords = 3;
    	public static final int com_admob_android_ads_AdView_refreshInterval = 4;
    };
}
