package com.lordalin.app;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int cursorColor = 2130903365;
        public static int cursorHeight = 2130903367;
        public static int cursorWidth = 2130903368;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131034146;
        public static int purple_200 = 2131034845;
        public static int purple_500 = 2131034846;
        public static int purple_700 = 2131034847;
        public static int teal_200 = 2131034861;
        public static int teal_700 = 2131034862;
        public static int white = 2131034866;
        public static int zhuse = 2131034867;

        private color() {
        }
    }

    public static final class drawable {
        public static int cursor_shape = 2131165315;
        public static int ic_launcher_background = 2131165329;
        public static int ic_launcher_foreground = 2131165330;
        public static int inc = 2131165339;
        public static int tabjba = 2131165412;

        private drawable() {
        }
    }

    public static final class id {
        public static int adarec = 2131230787;
        public static int adbrec = 2131230788;
        public static int adcrec = 2131230789;
        public static int avi = 2131230804;
        public static int chapter_syz = 2131230821;
        public static int chapter_xyz = 2131230822;
        public static int chaptercard = 2131230823;
        public static int chaptericon = 2131230824;
        public static int chapterlayout = 2131230825;
        public static int chapterline = 2131230826;
        public static int chapterlist = 2131230827;
        public static int chaptertitle = 2131230828;
        public static int chapterzjtitle = 2131230829;
        public static int codecard = 2131230838;
        public static int codetext = 2131230839;
        public static int codetitle = 2131230840;
        public static int comiccard = 2131230842;
        public static int comicimg = 2131230843;
        public static int comicimglist = 2131230844;
        public static int dxchapter = 2131230883;
        public static int gridadimg = 2131230920;
        public static int gridclick = 2131230921;
        public static int gridtitle = 2131230922;
        public static int index_sort_gm = 2131230937;
        public static int index_sort_hm = 2131230938;
        public static int index_sort_rm = 2131230939;
        public static int index_sort_tuijian = 2131230940;
        public static int index_sort_zjgx = 2131230941;
        public static int item_comic_cover = 2131230946;
        public static int item_comic_ps = 2131230947;
        public static int item_comic_title = 2131230948;
        public static int jlclear = 2131230950;
        public static int jlend = 2131230951;
        public static int jllist = 2131230952;
        public static int loadani = 2131230965;
        public static int lsjl = 2131230966;
        public static int manhuakulayout = 2131230968;
        public static int mhcode = 2131230994;
        public static int mhklist = 2131230995;
        public static int mhtype = 2131230996;
        public static int region = 2131231082;
        public static int regioncard = 2131231083;
        public static int regiontitle = 2131231084;
        public static int regtext = 2131231085;
        public static int rwlayout = 2131231094;
        public static int savi = 2131231097;
        public static int searchend = 2131231116;
        public static int searchlist = 2131231117;
        public static int searchloadi = 2131231118;
        public static int searchuuigo = 2131231119;
        public static int setcomictitle = 2131231123;
        public static int setend = 2131231124;
        public static int shaixuanl = 2131231125;
        public static int sortTabs = 2131231137;
        public static int sou = 2131231138;
        public static int soutext = 2131231139;
        public static int toolbottom = 2131231199;
        public static int tooltop = 2131231200;
        public static int tuijianlayout = 2131231212;
        public static int typecard = 2131231213;
        public static int typeext = 2131231214;
        public static int typetitle = 2131231215;
        public static int viewavi = 2131231226;
        public static int viewload = 2131231227;
        public static int viewnovel_da = 2131231228;
        public static int viewnovel_jsapp = 2131231229;
        public static int viewnovel_linkapp = 2131231230;
        public static int viewnovel_tjtext = 2131231231;
        public static int viewnovel_zrw = 2131231232;
        public static int viewpager = 2131231233;
        public static int visichapterml = 2131231236;
        public static int visichaptermls = 2131231237;
        public static int zjgxlayout = 2131231243;

        private id() {
        }
    }

    public static final class layout {
        public static int activitystart = 2131427356;
        public static int comic_chapter = 2131427357;
        public static int gridad = 2131427374;
        public static int index = 2131427375;
        public static int index_sort = 2131427376;
        public static int item_code = 2131427377;
        public static int item_comic = 2131427378;
        public static int item_comicimg = 2131427379;
        public static int item_region = 2131427380;
        public static int item_type = 2131427381;
        public static int jl = 2131427382;
        public static int search = 2131427440;
        public static int viewcomic = 2131427446;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int apicon = 2131558400;
        public static int appicon = 2131558401;
        public static int back = 2131558402;
        public static int checked = 2131558403;
        public static int ic_launcher = 2131558404;
        public static int ic_launcher_round = 2131558405;
        public static int jl = 2131558406;
        public static int ls = 2131558407;
        public static int ml = 2131558408;
        public static int search = 2131558409;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int hello_blank_fragment = 2131689517;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme_FullScreen = 2131755022;
        public static int Theme_Baozicomic = 2131755557;

        private style() {
        }
    }

    public static final class styleable {
        public static int CustomCursorEditText_cursorColor = 0;
        public static int CustomCursorEditText_cursorHeight = 1;
        public static int CustomCursorEditText_cursorWidth = 2;
        public static int[] CustomCursorEditText = {2130903365, 2130903367, 2130903368};

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
