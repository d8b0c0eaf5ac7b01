package obsatra.ringtones;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010001;
        public static final int isGoneWithoutAd=0x7f010005;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
        public static final int testing=0x7f010000;
        public static final int textColor=0x7f010002;
    }
    public static final class drawable {
        public static final int bkgnd=0x7f020000;
        public static final int green=0x7f020001;
        public static final int grey=0x7f020002;
        public static final int halfgreen=0x7f020003;
        public static final int ic_menu_edit=0x7f020004;
        public static final int ic_menu_help=0x7f020005;
        public static final int ic_menu_star=0x7f020006;
        public static final int ic_menu_upload=0x7f020007;
        public static final int ic_menu_view=0x7f020008;
        public static final int ic_menu_week=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int icon_faded=0x7f02000b;
        public static final int logo=0x7f02000c;
        public static final int marker_focused=0x7f02000d;
        public static final int marker_left=0x7f02000e;
        public static final int marker_normal=0x7f02000f;
        public static final int marker_pressed=0x7f020010;
        public static final int marker_right=0x7f020011;
        public static final int my_border=0x7f020012;
        public static final int next=0x7f020013;
        public static final int prev=0x7f020014;
        public static final int type_ringtone=0x7f020015;
        public static final int white_category=0x7f020016;
        public static final int white_download=0x7f020017;
        public static final int white_featured=0x7f020018;
        public static final int white_search=0x7f020019;
        public static final int white_upload=0x7f02001a;
        public static final int wp=0x7f02001b;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int app_v=0x7f060008;
        public static final int category_spinner_prompt=0x7f06000f;
        public static final int choose_contact_title=0x7f060009;
        public static final int obsatra_url=0x7f060007;
        public static final int mp3_loading_dialog_title=0x7f06000d;
        public static final int request_message=0x7f06000c;
        public static final int share_app_link=0x7f060002;
        public static final int share_email_footer=0x7f060005;
        public static final int share_email_header=0x7f060004;
        public static final int share_email_subject=0x7f060003;
        public static final int share_sms_footer=0x7f060006;
        public static final int success_contact_ringtone=0x7f06000a;
        public static final int toast_cant_fetch=0x7f06000b;
        public static final int tos_txt=0x7f060000;
        public static final int uploading_dialog_title=0x7f06000e;
    }
    public static final class xml {
        public static final int layout=0x7f040000;
    }
    public static final class layout {
        public static final int all_comments=0x7f030000;
        public static final int categories=0x7f030001;
        public static final int category_tab_view=0x7f030002;
        public static final int choose_contact=0x7f030003;
        public static final int comment_row=0x7f030004;
        public static final int contact_row=0x7f030005;
        public static final int download_view=0x7f030006;
        public static final int downloads=0x7f030007;
        public static final int enter_comment=0x7f030008;
        public static final int featured=0x7f030009;
        public static final int home=0x7f03000a;
        public static final int home_row=0x7f03000b;
        public static final int list_complex=0x7f03000c;
        public static final int list_header=0x7f03000d;
        public static final int list_item=0x7f03000e;
        public static final int loading_row=0x7f03000f;
        public static final int login=0x7f030010;
        public static final int login_dialog=0x7f030011;
        public static final int main=0x7f030012;
        public static final int main2=0x7f030013;
        public static final int more_ringtones=0x7f030014;
        public static final int mp3_file_lister=0x7f030015;
        public static final int rating=0x7f030016;
        public static final int rating_row=0x7f030017;
        public static final int register=0x7f030018;
        public static final int regular_list_row=0x7f030019;
        public static final int ringtone_info_row=0x7f03001a;
        public static final int ringtone_row=0x7f03001b;
        public static final int ringtone_view=0x7f03001c;
        public static final int search=0x7f03001d;
        public static final int search_results=0x7f03001e;
        public static final int share_dialog=0x7f03001f;
        public static final int upload=0x7f030020;
        public static final int upload_mp3_dialog=0x7f030021;
    }
    public static final class id {
        public static final int addedText=0x7f090033;
        public static final int adview=0x7f09000b;
        public static final int artist=0x7f090037;
        public static final int artist_edit=0x7f090054;
        public static final int bkgnd=0x7f09004a;
        public static final int blog=0x7f09002c;
        public static final int bottonNav=0x7f09000e;
        public static final int btn1=0x7f09003f;
        public static final int btn2=0x7f090041;
        public static final int btn3=0x7f090042;
        public static final int btn4=0x7f090040;
        public static final int cancelBtn=0x7f090014;
        public static final int cancel_mp3_form_btn=0x7f090057;
        public static final int categoriesList=0x7f090001;
        public static final int categoryText=0x7f090034;
        public static final int category_spinner=0x7f090055;
        public static final int comment=0x7f090005;
        public static final int commentText=0x7f090012;
        public static final int comment_list=0x7f090000;
        public static final int date=0x7f090004;
        public static final int detail_list=0x7f09003e;
        public static final int disclaimerText=0x7f090029;
        public static final int downloadText=0x7f090032;
        public static final int email=0x7f09001e;
        public static final int end_marker=0x7f09004d;
        public static final int featuredList=0x7f090015;
        public static final int file_name=0x7f090051;
        public static final int help=0x7f09002a;
        public static final int home_list=0x7f090016;
        public static final int icon=0x7f090035;
        public static final int info=0x7f090052;
        public static final int list_complex_caption=0x7f09001b;
        public static final int list_complex_title=0x7f09001a;
        public static final int list_header_title=0x7f09001c;
        public static final int list_item_title=0x7f09001d;
        public static final int loginBtn=0x7f090020;
        public static final int mainLayout=0x7f090047;
        public static final int next=0x7f090011;
        public static final int ok_mp3_form_btn=0x7f090056;
        public static final int okayBtn=0x7f090013;
        public static final int openfile_btn=0x7f09004f;
        public static final int page_num=0x7f090010;
        public static final int password=0x7f09001f;
        public static final int password2=0x7f090030;
        public static final int password_edit=0x7f090024;
        public static final int password_view=0x7f090023;
        public static final int play_btn=0x7f09004e;
        public static final int prev=0x7f09000f;
        public static final int proceedBtn=0x7f090028;
        public static final int progress_horizontal=0x7f09000a;
        public static final int progress_message=0x7f090009;
        public static final int progress_small=0x01010000;
        public static final int rateBtn=0x7f09002f;
        public static final int ratingText=0x7f09002e;
        public static final int ratingbar=0x7f09002d;
        public static final int recovery_view=0x7f090025;
        public static final int registerBtn=0x7f090026;
        public static final int requestBtn=0x7f090046;
        public static final int request_message=0x7f090045;
        public static final int ringtone_list=0x7f09000d;
        public static final int rowIcon=0x7f090018;
        public static final int rowTitle=0x7f090019;
        public static final int row_display_name=0x7f090008;
        public static final int row_ringtone=0x7f090006;
        public static final int row_starred=0x7f090007;
        public static final int row_text=0x7f090031;
        public static final int s1=0x7f090039;
        public static final int s2=0x7f09003a;
        public static final int s3=0x7f09003b;
        public static final int s4=0x7f09003c;
        public static final int s5=0x7f09003d;
        public static final int searchBtn=0x7f090044;
        public static final int searchText=0x7f090043;
        public static final int search_filter=0x7f090002;
        public static final int shareEmail=0x7f090049;
        public static final int shareSMS=0x7f090048;
        public static final int small_ratingbar=0x7f090038;
        public static final int start_marker=0x7f09004c;
        public static final int tipText=0x7f09000c;
        public static final int title=0x7f090036;
        public static final int title_edit=0x7f090053;
        public static final int upload=0x7f09002b;
        public static final int upload_btn=0x7f090050;
        public static final int username=0x7f090003;
        public static final int username_edit=0x7f090022;
        public static final int username_view=0x7f090021;
        public static final int versionText=0x7f090027;
        public static final int wave_panel=0x7f09004b;
        public static final int wp=0x7f090017;
    }
    public static final class color {
        public static final int black=0x7f050002;
        public static final int eden_dark=0x7f050008;
        public static final int eden_dark_green=0x7f050007;
        public static final int eden_green=0x7f050006;
        public static final int eden_light=0x7f050004;
        public static final int eden_light_green=0x7f050005;
        public static final int eden_red=0x7f050009;
        public static final int grey=0x7f050003;
        public static final int grid_line=0x7f050010;
        public static final int maroon=0x7f050000;
        public static final int playback_indicator=0x7f05000f;
        public static final int selection_border=0x7f05000e;
        public static final int timecode=0x7f050011;
        public static final int timecode_shadow=0x7f050012;
        public static final int translucent_white=0x7f05000a;
        public static final int waveform_selected=0x7f05000b;
        public static final int waveform_unselected=0x7f05000c;
        public static final int waveform_unselected_bkgnd_overlay=0x7f05000d;
        public static final int white=0x7f050001;
    }
    public static final class style {
        public static final int AudioFileInfoOverlayText=0x7f080004;
        public static final int TextAppearance_Theme_PlainText=0x7f080003;
        public static final int Theme=0x7f080000;
        public static final int Theme_PlainText=0x7f080001;
        public static final int Theme_Transparent=0x7f080002;
    }
    public static final class array {
        public static final int category=0x7f070000;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 1;
        public static final int com_admob_android_ads_AdView_testing = 0;
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd = 5;
        public static final int com_admob_android_ads_AdView_textColor = 2;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_keywords = 3;
    };
}
