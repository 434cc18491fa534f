package com.welnotec.app3642;

public final class R {
    public static final class anim {
        public static final int logo_box_loading=0x7f040000;
    }
    public static final class attr {
        /** OpenX server name
         */
        public static final int server=0x7f010000;
        /** OpenX zone identifier
         */
        public static final int zoneid=0x7f010001;
    }
    public static final class color {
        public static final int build_highlight=0x7f060000;
        public static final int build_title=0x7f060001;
        public static final int list_light_color=0x7f060004;
        public static final int list_text_color=0x7f060003;
        public static final int tab_tint=0x7f060002;
    }
    public static final class drawable {
        public static final int cup_gs=0x7f020000;
        public static final int header_tiled=0x7f020001;
        public static final int ic_menu_search=0x7f020002;
        public static final int ic_menu_sections=0x7f020003;
        public static final int ic_pulltorefresh_arrow=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int logo=0x7f020006;
        public static final int logo_box_colour=0x7f020007;
        public static final int logo_box_gs=0x7f020008;
        public static final int logo_box_gs_load1=0x7f020009;
        public static final int logo_box_gs_load2=0x7f02000a;
        public static final int logo_box_gs_load3=0x7f02000b;
        public static final int logo_box_gs_load4=0x7f02000c;
        public static final int progress_indeterminate=0x7f02000d;
        public static final int pull_to_refresh_header_background=0x7f02000e;
        public static final int search=0x7f02000f;
        public static final int status=0x7f020010;
        public static final int tab_background_selected=0x7f020011;
        public static final int tab_background_selector=0x7f020012;
        public static final int tab_background_unselected=0x7f020013;
        public static final int tab_text_selector=0x7f020014;
        public static final int tile=0x7f020015;
    }
    public static final class id {
        public static final int advert=0x7f0a0017;
        public static final int article=0x7f0a0001;
        public static final int article_fragment=0x7f0a0000;
        public static final int author=0x7f0a0004;
        public static final int body=0x7f0a0009;
        public static final int categories=0x7f0a0012;
        public static final int comments_fragment=0x7f0a000b;
        public static final int content=0x7f0a0005;
        public static final int date=0x7f0a0010;
        public static final int email=0x7f0a0007;
        public static final int excerpt=0x7f0a0011;
        public static final int expand=0x7f0a0024;
        public static final int feed_list_fragment=0x7f0a000c;
        public static final int gravatar=0x7f0a0003;
        public static final int header=0x7f0a0020;
        public static final int header_image=0x7f0a0023;
        public static final int image=0x7f0a0014;
        public static final int load_more_footer=0x7f0a000d;
        public static final int message=0x7f0a000f;
        public static final int more_progress=0x7f0a000e;
        public static final int name=0x7f0a0006;
        public static final int new_comment=0x7f0a0028;
        public static final int pull_to_refresh_header=0x7f0a0019;
        public static final int pull_to_refresh_image=0x7f0a001b;
        public static final int pull_to_refresh_progress=0x7f0a001a;
        public static final int pull_to_refresh_text=0x7f0a001c;
        public static final int pull_to_refresh_updated_at=0x7f0a001d;
        public static final int refresh=0x7f0a002a;
        public static final int search=0x7f0a0025;
        public static final int settings=0x7f0a0029;
        public static final int share=0x7f0a0026;
        public static final int size=0x7f0a0027;
        public static final int submit=0x7f0a000a;
        public static final int tab_layout=0x7f0a001e;
        public static final int tab_scroller=0x7f0a0018;
        public static final int tab_text=0x7f0a001f;
        public static final int tabs_fragment=0x7f0a0016;
        public static final int tags=0x7f0a0013;
        public static final int thumbnail=0x7f0a0015;
        public static final int title=0x7f0a0002;
        public static final int title_bar=0x7f0a0022;
        public static final int url=0x7f0a0008;
        public static final int viewpager=0x7f0a0021;
    }
    public static final class layout {
        public static final int article=0x7f030000;
        public static final int article_fragment=0x7f030001;
        public static final int category_list_item=0x7f030002;
        public static final int comment_list_item=0x7f030003;
        public static final int comment_new=0x7f030004;
        public static final int comments=0x7f030005;
        public static final int feed=0x7f030006;
        public static final int list_footer=0x7f030007;
        public static final int list_item_audio=0x7f030008;
        public static final int list_item_chat=0x7f030009;
        public static final int list_item_link=0x7f03000a;
        public static final int list_item_photo=0x7f03000b;
        public static final int list_item_quote=0x7f03000c;
        public static final int list_item_text=0x7f03000d;
        public static final int list_item_video=0x7f03000e;
        public static final int main=0x7f03000f;
        public static final int post=0x7f030010;
        public static final int pull_to_refresh_header=0x7f030011;
        public static final int tab=0x7f030012;
        public static final int tabs_fragment=0x7f030013;
        public static final int tag_list_item=0x7f030014;
        public static final int title_bar=0x7f030015;
    }
    public static final class menu {
        public static final int article=0x7f090000;
        public static final int article_no_comments=0x7f090001;
        public static final int categories=0x7f090002;
        public static final int comments=0x7f090003;
        public static final int feed=0x7f090004;
        public static final int tags=0x7f090005;
    }
    public static final class string {
        public static final int CATEGORY_FEED_EMPTY=0x7f070002;
        public static final int CATEGORY_LIST_TITLE_WITH_NAME=0x7f07004e;
        public static final int CATEGORY_TAB_TITLE=0x7f070003;
        public static final int COMMENT_AWAITING_MODERATION=0x7f070004;
        public static final int COMMENT_COMMENT_LABEL=0x7f07000a;
        public static final int COMMENT_EMAIL_LABEL=0x7f070005;
        public static final int COMMENT_ERROR_GENERIC=0x7f070006;
        public static final int COMMENT_FEED_EMPTY=0x7f07000b;
        public static final int COMMENT_INVALID_PROMPT=0x7f07000c;
        public static final int COMMENT_NAME_LABEL=0x7f070007;
        public static final int COMMENT_SUCCESS=0x7f070008;
        public static final int COMMENT_TAB_TITLE=0x7f07000d;
        public static final int COMMENT_TITLE=0x7f070009;
        public static final int COMMENT_VIEW_OR_ADD=0x7f07000e;
        public static final int COMMENT_WEBSITE_LABEL=0x7f07000f;
        public static final int FEED_LOADING=0x7f070045;
        public static final int FEED_NO_RESULT=0x7f070010;
        public static final int FEED_REFRESH_CANCELLED=0x7f070011;
        public static final int FEED_REFRESH_LOADING=0x7f070012;
        public static final int FEED_REFRESH_PULL=0x7f070013;
        public static final int FEED_REFRESH_RELEASE=0x7f070014;
        public static final int FEED_REFRESH_TAP=0x7f070015;
        public static final int GENERIC_ERROR=0x7f070016;
        public static final int GENERIC_NO=0x7f070017;
        public static final int GENERIC_OK=0x7f070018;
        public static final int GENERIC_SUCCESS=0x7f070019;
        public static final int GENERIC_YES=0x7f07001a;
        public static final int LATEST_TAB_TITLE=0x7f07001b;
        public static final int NOTIFICATIONS_DISABLED_EXIT_WARNING=0x7f07001c;
        public static final int NOTIFICATIONS_INSTALL_ACCEPT=0x7f07001d;
        public static final int NOTIFICATIONS_INSTALL_DECLINE=0x7f07001e;
        public static final int NOTIFICATIONS_INSTALL_PROMPT_WITH_NAME=0x7f07001f;
        public static final int NOTIFICATIONS_INSTALL_TITLE=0x7f070020;
        public static final int NOTIFICATIONS_NEW_POSTS_PROMPT=0x7f070021;
        public static final int NOTIFICATIONS_NEW_POSTS_TITLE=0x7f070022;
        public static final int NOTIFICATIONS_PREFERNCE_CATEGORY=0x7f07004b;
        public static final int NOTIFICATIONS_PREFERNCE_NEW_POSTS_OPTION=0x7f07004c;
        public static final int NOTIFICATIONS_PREFERNCE_NEW_POSTS_PROMPT=0x7f07004d;
        public static final int OPTION_ACCEPT=0x7f070023;
        public static final int OPTION_ADJUST_SIZE=0x7f070024;
        public static final int OPTION_CANCEL=0x7f070025;
        public static final int OPTION_CLOSE=0x7f070026;
        public static final int OPTION_LOAD_MORE=0x7f070027;
        public static final int OPTION_MORE=0x7f070028;
        public static final int OPTION_NEW_COMMENT=0x7f070029;
        public static final int OPTION_OLDER_POSTS=0x7f07002a;
        public static final int OPTION_REFRESH=0x7f07002b;
        public static final int OPTION_REFRESH_LIST=0x7f07002c;
        public static final int OPTION_RELOAD=0x7f07002d;
        public static final int OPTION_SEARCH=0x7f07002f;
        public static final int OPTION_SETTINGS=0x7f07002e;
        public static final int OPTION_SHARE=0x7f070046;
        public static final int OPTION_SUBMIT=0x7f070030;
        public static final int OPTION_SUPPORT=0x7f070031;
        public static final int OPTION_VIEW_COMMENTS=0x7f070032;
        public static final int POST_EMPTY=0x7f070033;
        public static final int POST_FEED_EMPTY=0x7f070035;
        public static final int POST_TAB_TITLE=0x7f070034;
        public static final int SEARCH_CANCEL=0x7f070036;
        public static final int SEARCH_EXECUTE=0x7f070037;
        public static final int SEARCH_INVALID_PROMPT=0x7f070038;
        public static final int SEARCH_POSTS=0x7f070039;
        public static final int SHARE_PROMPT=0x7f07003a;
        public static final int SHARE_SUBJECT=0x7f07003b;
        public static final int SHARE_TEXT_WITH_LINK=0x7f07003c;
        public static final int TAB_ARTICLES=0x7f07003d;
        public static final int TAG_FEED_EMPTY=0x7f07003e;
        public static final int TAG_TAB_TITLE=0x7f07003f;
        public static final int UPDATE_INSTALL_ACCEPT=0x7f070040;
        public static final int UPDATE_INSTALL_DECLINE=0x7f070041;
        public static final int UPDATE_INSTALL_PROMPT=0x7f070042;
        public static final int UPDATE_INSTALL_PROMPT_WITH_NAME=0x7f070043;
        public static final int UPDATE_INSTALL_TITLE=0x7f070044;
        public static final int UPDATE_PREFERENCE_AUTO_OPTION=0x7f070048;
        public static final int UPDATE_PREFERENCE_AUTO_PROMPT=0x7f070049;
        public static final int UPDATE_PREFERENCE_CATEGORY=0x7f070047;
        public static final int UPDATE_PREFERENCE_CHECK_OPTION=0x7f07004a;
        public static final int UPDATE_PREFERENCE_DOWNLOADING=0x7f070050;
        public static final int UPDATE_PREFERENCE_NONE_AVAILALBLE=0x7f07004f;
        public static final int build_description=0x7f070001;
        public static final int build_title=0x7f070000;
    }
    public static final class style {
        public static final int Theme=0x7f080000;
        public static final int Theme_WelnoTec=0x7f080001;
    }
    public static final class styleable {
        /** Attributes that can be used with a OpenXWidget.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #OpenXWidget_server com.welnotec.app3642:server}</code></td><td></td></tr>
           <tr><td><code>{@link #OpenXWidget_zoneid com.welnotec.app3642:zoneid}</code></td><td></td></tr>
           </table>
           @see #OpenXWidget_server
           @see #OpenXWidget_zoneid
         */
        public static final int[] OpenXWidget = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.welnotec.app3642.R.attr#server}
          attribute's value can be found in the {@link #OpenXWidget} array.
          @attr description
          OpenX server name
          @attr name com.welnotec.app3642:server
         */
        public static final int OpenXWidget_server = 0;
        /**
          <p>This symbol is the offset where the {@link com.welnotec.app3642.R.attr#zoneid}
          attribute's value can be found in the {@link #OpenXWidget} array.
          @attr description
          OpenX zone identifier
          @attr name com.welnotec.app3642:zoneid
         */
        public static final int OpenXWidget_zoneid = 1;
    };
    public static final class xml {
        public static final int preferences=0x7f050000;
        public static final int searchable=0x7f050001;
    };
}
