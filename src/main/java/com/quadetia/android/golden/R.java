package com.quadetia.android.golden;

/**
 * Wrapper class for resources.
 * 
 *
 */
public final class R {
    
    public static final class raw {
        
        /**button*/
        public static final int button = 2130968576;
        /**explode*/
        public static final int explode = 2130968577;
        /**fail*/
        public static final int fail = 2130968578;
        /**get*/
        public static final int get = 2130968579;
        /**getcoin*/
        public static final int getcoin = 2130968580;
        /**level*/
        public static final int level = 2130968581;
        /**minimap*/
        public static final int minimap = 2130968582;
        /**shoot*/
        public static final int shoot = 2130968583;
        /**splash*/
        public static final int splash = 2130968584;      
    }
    
    public static final class drawable {
        
        /**for all*/
        public static final int for_all = 2130837504;
        /**Default icon*/
        public static final int icon = 2130837505;
        /**Arm icon*/
        public static final int icon_arm = 2130837506;
        /**Lephone icon*/
        public static final int lephone_icon = 2130837507;
        /**Normal*/
        public static final int normal_icon = 2130837508;
    }
    
    public static final class layout {
        /**Main layout*/
        public static final int main = 2130903040;
    }

    public static final class string {
        
        /**hello*/
        public static final int hello = 2131034112;
        /**Application*/
        public static final int app_name = 2131034113;
        /**Quit dialog*/
        public static final int dialog_quit_title = 2131034114;
        /**Quit mainmenu dialog*/
        public static final int dialog_quit_mainmenu_title = 2131034115;
        /**ok*/
        public static final int dialog_quit_ok = 2131034116;
        /**cancel*/
        public static final int dialog_quit_cancel = 2131034117;
        /**Help dialog title*/
        public static final int dialog_help_title = 2131034118;
        /**Help dialog content*/
        public static final int dialog_help_content = 2131034119;
        /**About dialog title*/
        public static final int dialog_about_title = 2131034120;
        /**About dialog content*/
        public static final int dialog_about_content = 2131034121;
        
    }
    
    public static final class attr{
        
    }
}
