package name.galley.android.web.googlenewsregion;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int background=0x7f050000;
        public static final int link=0x7f050002;
        public static final int text=0x7f050001;
    }
    public static final class drawable {
        public static final int aboutlogo=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int about_contact_email_id=0x7f080005;
        public static final int about_release_notes_content_wv_id=0x7f080004;
        public static final int about_version_app_name_id=0x7f080001;
        public static final int about_version_name_value_id=0x7f080003;
        public static final int about_version_ver_id=0x7f080002;
        public static final int aboutlogo=0x7f080000;
        public static final int body=0x7f080006;
        public static final int message=0x7f080007;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int my_progress_dialog=0x7f030001;
    }
    public static final class string {
        public static final int about_contact_details=0x7f060012;
        public static final int about_contact_email_value=0x7f060013;
        public static final int about_contact_title=0x7f060011;
        public static final int about_description=0x7f060009;
        public static final int about_description_title=0x7f060008;
        public static final int about_release_notes_content=0x7f06000e;
        public static final int about_release_notes_title=0x7f06000d;
        public static final int about_title=0x7f060007;
        public static final int about_version_name_label=0x7f06000a;
        public static final int about_version_name_value=0x7f06000b;
        public static final int about_version_ver=0x7f06000c;
        public static final int about_warning=0x7f060010;
        public static final int about_warning_title=0x7f06000f;
        public static final int app_name=0x7f060000;
        public static final int feedback_email_message=0x7f060014;
        public static final int feedback_email_subject=0x7f060015;
        public static final int menuAbout=0x7f060003;
        public static final int menuAutoRegion=0x7f060004;
        public static final int menuExit=0x7f060005;
        public static final int menuPreferences=0x7f060006;
        public static final int menuSelectRegion=0x7f060002;
        public static final int noRegion=0x7f060001;
        public static final int summary_enableStats_preference=0x7f06001a;
        public static final int title_enableStats_preference=0x7f060019;
        public static final int usage_stats_preferences=0x7f060018;
        public static final int warning_no_connectivity=0x7f060016;
        public static final int warning_page_not_found=0x7f060017;
    }
    public static final class style {
        public static final int PageHeader=0x7f070000;
        public static final int PageSubHeader=0x7f070001;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
