/*
 * Defines 466 named int constants, all inside the nested ViewIds class, with no methods, no
 * mutable state and no required call order. The values rise by exactly one from 2131361792 on ALT
 * to 2131362257 on wrap_content. The names appear in ascending character-code order, so a
 * constant's value is 2131361792 plus its zero-based position in the list. Every field is a static
 * final int with a literal initializer, so Java treats each as a constant expression that callers
 * bind when they are compiled; changing a value reaches only code that is compiled again.
 */
package com.ixtevik.mobponto;

/**
 * The outer class is final and has no fields of its own. It only groups ViewIds under one name, so
 * callers read a value as AppResources.ViewIds.NAME and never need an instance of either class.
 */
public final class AppResources {

    /**
     * Static nested, so its constants need no enclosing AppResources object. The values strictly
     * increase down the list, so no two are equal. That lets any mix of them share one switch
     * statement, where Java rejects duplicate case labels at compile time, and lets them serve as
     * annotation arguments because they are constant expressions.
     */
    public static final class ViewIds {

        /**
         * First entry and base of the run: position 0 holds 2131361792, and each later line adds
         * one. The six upper-case names come first because capital letters have lower character
         * codes than lower-case ones.
         */
        public static final int ALT = 2131361792;

        public static final int CTRL = 2131361793;

        public static final int FUNCTION = 2131361794;

        public static final int META = 2131361795;

        public static final int SHIFT = 2131361796;

        /**
         * SYM is position 5, so 2131361792 + 5 = 2131361797. It closes the upper-case block, and
         * the next value belongs to the first lower-case name.
         */
        public static final int SYM = 2131361797;

        /**
         * action0 sorts ahead of action_bar because the digit 0 has a lower character code than
         * the underscore. Its position is 6, giving 2131361798.
         */
        public static final int action0 = 2131361798;

        /**
         * action_bar is a prefix of the five names after it, and a name sorts before its own
         * longer extensions. Here action_bar is 2131361799 and action_bar_activity_content follows
         * at 2131361800.
         */
        public static final int action_bar = 2131361799;

        public static final int action_bar_activity_content = 2131361800;

        public static final int action_bar_container = 2131361801;

        public static final int action_bar_root = 2131361802;

        public static final int action_bar_spinner = 2131361803;

        public static final int action_bar_subtitle = 2131361804;

        public static final int action_bar_title = 2131361805;

        public static final int action_container = 2131361806;

        public static final int action_context_bar = 2131361807;

        public static final int action_delete_alowance = 2131361808;

        public static final int action_divider = 2131361809;

        public static final int action_image = 2131361810;

        public static final int action_menu_divider = 2131361811;

        public static final int action_menu_presenter = 2131361812;

        public static final int action_mode_bar = 2131361813;

        public static final int action_mode_bar_stub = 2131361814;

        public static final int action_mode_close_button = 2131361815;

        public static final int action_text = 2131361816;

        /**
         * actions comes after action_text because the letter s sorts above the underscore.
         * Inserting any new action_ name would shift actions and every value after it up by one.
         * Callers compiled against the old numbers would keep the stale values.
         */
        public static final int actions = 2131361817;

        public static final int activity_chooser_view_content = 2131361818;

        public static final int actualSituation = 2131361819;

        public static final int actualSituationLabel = 2131361820;

        public static final int actualSituationLayout = 2131361821;

        /**
         * add is position 30, so 2131361792 + 30 = 2131361822. It sorts after
         * activity_chooser_view_content because the third letters compare d before t.
         */
        public static final int add = 2131361822;

        public static final int addAPhotoButton = 2131361823;

        public static final int addNewHoliday = 2131361824;

        public static final int addPeriod = 2131361825;

        public static final int addressLabel = 2131361826;

        public static final int adjust_height = 2131361827;

        public static final int adjust_width = 2131361828;

        public static final int admissionDateEdit = 2131361829;

        public static final int admissionDateLayout = 2131361830;

        public static final int alertTitle = 2131361831;

        public static final int all = 2131361832;

        public static final int allDay = 2131361833;

        public static final int allowanceIcon = 2131361834;

        public static final int allowanceItem = 2131361835;

        public static final int always = 2131361836;

        public static final int appBarLayout = 2131361837;

        /**
         * app_bar follows appBarLayout because capital B has a lower code than the underscore.
         * appBarLayout is 2131361837 and app_bar is 2131361838.
         */
        public static final int app_bar = 2131361838;

        public static final int async = 2131361839;

        public static final int attachment = 2131361840;

        public static final int attachmentFile = 2131361841;

        public static final int auto = 2131361842;

        public static final int avatar = 2131361843;

        /**
         * balanceDay is position 52, giving 2131361844. The four balance names run contiguously to
         * balanceTotal at 2131361847 because they share a prefix.
         */
        public static final int balanceDay = 2131361844;

        public static final int balanceLayout = 2131361845;

        public static final int balanceText = 2131361846;

        public static final int balanceTotal = 2131361847;

        public static final int barrier = 2131361848;

        public static final int beginning = 2131361849;

        public static final int blocking = 2131361850;

        public static final int bottom = 2131361851;

        /**
         * The five browser_actions_ names are adjacent, from 2131361852 here to 2131361856 on
         * browser_actions_menu_view. A range test between those two bounds therefore matches
         * exactly that group and nothing else.
         */
        public static final int browser_actions_header_text = 2131361852;

        public static final int browser_actions_menu_item_icon = 2131361853;

        public static final int browser_actions_menu_item_text = 2131361854;

        public static final int browser_actions_menu_items = 2131361855;

        public static final int browser_actions_menu_view = 2131361856;

        public static final int btnRegister = 2131361857;

        public static final int buttonDownload = 2131361858;

        public static final int buttonLogout = 2131361859;

        public static final int buttonPanel = 2131361860;

        public static final int buttonTutorialCancel = 2131361861;

        public static final int buttonTutorialContinue = 2131361862;

        public static final int buttonTutorialNext = 2131361863;

        /**
         * button_tutorial_skip lands after buttonTutorialNext because T sorts below the
         * underscore. Its value is 2131361864, one more than buttonTutorialNext at 2131361863.
         */
        public static final int button_tutorial_skip = 2131361864;

        public static final int cancel_action = 2131361865;

        public static final int center = 2131361866;

        public static final int center_horizontal = 2131361867;

        public static final int center_vertical = 2131361868;

        public static final int chains = 2131361869;

        public static final int check = 2131361870;

        public static final int checkbox = 2131361871;

        public static final int checkboxTotalBalance = 2131361872;

        public static final int chronometer = 2131361873;

        public static final int clip_horizontal = 2131361874;

        public static final int clip_vertical = 2131361875;

        /**
         * clockBalanceItem is 2131361876. It comes after clip_vertical because the third letters
         * compare i before o, and before closeButton because c sorts below s.
         */
        public static final int clockBalanceItem = 2131361876;

        public static final int closeButton = 2131361877;

        public static final int cnpjLabel = 2131361878;

        public static final int collapseActionView = 2131361879;

        public static final int companyAddress = 2131361880;

        public static final int companyButton = 2131361881;

        public static final int companyCnpj = 2131361882;

        public static final int companyEdit = 2131361883;

        public static final int companyInfo = 2131361884;

        public static final int companyLabel = 2131361885;

        public static final int companyLayout = 2131361886;

        public static final int companyName = 2131361887;

        public static final int completeYourRegister = 2131361888;

        public static final int configLayout = 2131361889;

        public static final int container = 2131361890;

        public static final int content = 2131361891;

        public static final int contentLayout = 2131361892;

        public static final int contentLayoutPointAdjustment = 2131361893;

        public static final int contentPanel = 2131361894;

        public static final int coordinator = 2131361895;

        public static final int custom = 2131361896;

        public static final int customPanel = 2131361897;

        public static final int dark = 2131361898;

        /**
         * date is position 107, so 2131361792 + 107 = 2131361899. The date names that follow rise
         * one at a time until dayButton at 2131361905.
         */
        public static final int date = 2131361899;

        public static final int dateAllowance = 2131361900;

        public static final int dateEdit = 2131361901;

        public static final int dateLabel = 2131361902;

        public static final int dateLayout = 2131361903;

        public static final int datePointAdjustment = 2131361904;

        public static final int dayButton = 2131361905;

        public static final int dayHours = 2131361906;

        public static final int dayLayout = 2131361907;

        public static final int dayMonthText = 2131361908;

        public static final int dayOfWeek = 2131361909;

        public static final int daySettingsLayout = 2131361910;

        public static final int dayText = 2131361911;

        public static final int daysAllowance = 2131361912;

        public static final int decor_content_parent = 2131361913;

        public static final int default_activity_button = 2131361914;

        public static final int delete = 2131361915;

        public static final int deleteView = 2131361916;

        public static final int description = 2131361917;

        public static final int descriptionEdit = 2131361918;

        public static final int descriptionLayout = 2131361919;

        /**
         * The five design_ entries occupy 2131361920 through 2131361924. They sort after
         * descriptionLayout because desc compares below desi at the fourth letter.
         */
        public static final int design_bottom_sheet = 2131361920;

        public static final int design_menu_item_action_area = 2131361921;

        public static final int design_menu_item_action_area_stub = 2131361922;

        public static final int design_menu_item_text = 2131361923;

        public static final int design_navigation_view = 2131361924;

        /**
         * The six dialogplus_ entries run from 2131361925 here to 2131361930 on
         * dialogplus_view_container. Subtracting the first from any of them gives its place within
         * the group; dialogplus_list is 2131361928 - 2131361925 = 3.
         */
        public static final int dialogplus_content_container = 2131361925;

        public static final int dialogplus_footer_container = 2131361926;

        public static final int dialogplus_header_container = 2131361927;

        public static final int dialogplus_list = 2131361928;

        public static final int dialogplus_outmost_container = 2131361929;

        public static final int dialogplus_view_container = 2131361930;

        public static final int dimensions = 2131361931;

        public static final int direct = 2131361932;

        public static final int disableHome = 2131361933;

        public static final int down = 2131361934;

        public static final int downloadButton = 2131361935;

        public static final int dragView = 2131361936;

        public static final int dragViewImage = 2131361937;

        public static final int drag_item_recycler_view = 2131361938;

        public static final int edit_query = 2131361939;

        public static final int email = 2131361940;

        public static final int emailEdit = 2131361941;

        public static final int emailLayout = 2131361942;

        public static final int employeeDatePoint = 2131361943;

        public static final int employeeLabel = 2131361944;

        public static final int employeeName = 2131361945;

        public static final int employeePis = 2131361946;

        public static final int emptyList = 2131361947;

        public static final int end = 2131361948;

        public static final int endDate = 2131361949;

        public static final int endDateLabel = 2131361950;

        public static final int endDateLayout = 2131361951;

        public static final int end_padder = 2131361952;

        /**
         * enterAlways is 2131361953 and exitUntilCollapsed is 2131361955. The entry between them,
         * enterAlwaysCollapsed, extends enterAlways and therefore sits directly after it.
         */
        public static final int enterAlways = 2131361953;

        public static final int enterAlwaysCollapsed = 2131361954;

        public static final int exitUntilCollapsed = 2131361955;

        /**
         * expand_activities_button, at 2131361956, precedes expanded_menu because the underscore's
         * code is below that of the letter e. This is the same rule that puts fill_vertical before
         * filled.
         */
        public static final int expand_activities_button = 2131361956;

        public static final int expanded_menu = 2131361957;

        public static final int fab = 2131361958;

        public static final int fabItemAllowance = 2131361959;

        public static final int fabItemPointAdjustment = 2131361960;

        public static final int fab_label = 2131361961;

        /**
         * fill, fill_horizontal, fill_vertical and filled take 2131361962 through 2131361965 in
         * that order. The bare prefix comes first, then the underscore forms, then the lower-case
         * extension.
         */
        public static final int fill = 2131361962;

        public static final int fill_horizontal = 2131361963;

        public static final int fill_vertical = 2131361964;

        public static final int filled = 2131361965;

        public static final int firstEntryEdit = 2131361966;

        public static final int firstEntryLabel = 2131361967;

        public static final int firstEntryLayout = 2131361968;

        public static final int firstExitEdit = 2131361969;

        public static final int firstExitLabel = 2131361970;

        public static final int firstExitLayout = 2131361971;

        public static final int fixed = 2131361972;

        public static final int forever = 2131361973;

        public static final int forgotPassword = 2131361974;

        public static final int freelancerLayout = 2131361975;

        public static final int ghost_view = 2131361976;

        public static final int gone = 2131361977;

        public static final int group_divider = 2131361978;

        public static final int groups = 2131361979;

        public static final int hasContent = 2131361980;

        public static final int haveAccount = 2131361981;

        public static final int headerForYourCompany = 2131361982;

        public static final int holidayLayout = 2131361983;

        /**
         * home is position 192, giving 2131361984. homeAsUp follows at 2131361985 because home is
         * its prefix.
         */
        public static final int home = 2131361984;

        public static final int homeAsUp = 2131361985;

        public static final int horizontal = 2131361986;

        public static final int hoursClockBalance = 2131361987;

        public static final int hoursTotalText = 2131361988;

        public static final int icon = 2131361989;

        public static final int icon_group = 2131361990;

        public static final int icon_only = 2131361991;

        public static final int idLabel = 2131361992;

        public static final int idValue = 2131361993;

        public static final int ifRoom = 2131361994;

        public static final int image = 2131361995;

        public static final int imageView = 2131361996;

        public static final int imageWorkShift = 2131361997;

        public static final int indicator = 2131361998;

        public static final int info = 2131361999;

        /**
         * input_email is the entry whose value reaches 2131362000. Its position is 208, and
         * 2131361792 + 208 = 2131362000.
         */
        public static final int input_email = 2131362000;

        public static final int interval = 2131362001;

        public static final int invisible = 2131362002;

        public static final int inviteLabel = 2131362003;

        public static final int inviteLayout = 2131362004;

        public static final int italic = 2131362005;

        public static final int itemForYourCompanyDescription = 2131362006;

        public static final int itemForYourCompanyImage = 2131362007;

        public static final int itemForYourCompanyTitle = 2131362008;

        public static final int item_touch_helper_previous_elevation = 2131362009;

        public static final int item_tutorial_image = 2131362010;

        public static final int item_tutorial_text = 2131362011;

        public static final int jobTitleEdit = 2131362012;

        public static final int jobTitleLayout = 2131362013;

        public static final int jobTitleText = 2131362014;

        /**
         * label1, label2 and label3 (2131362015 to 2131362017) sort ahead of labelPointAdjustment
         * because digits have lower codes than capital letters. label_allowance comes later still,
         * and labeled after that.
         */
        public static final int label1 = 2131362015;

        public static final int label2 = 2131362016;

        public static final int label3 = 2131362017;

        public static final int labelPointAdjustment = 2131362018;

        public static final int labelTimeInterval = 2131362019;

        public static final int label_allowance = 2131362020;

        public static final int labeled = 2131362021;

        public static final int largeLabel = 2131362022;

        public static final int layout = 2131362023;

        /**
         * left is position 232, so 2131361792 + 232 = 2131362024. The entries on either side
         * differ from it by exactly one, as everywhere in the list.
         */
        public static final int left = 2131362024;

        public static final int light = 2131362025;

        public static final int line1 = 2131362026;

        public static final int line3 = 2131362027;

        public static final int linearLayout = 2131362028;

        public static final int listMode = 2131362029;

        public static final int list_item = 2131362030;

        public static final int lyt_parent = 2131362031;

        public static final int mainLayout = 2131362032;

        public static final int mainLinearLayout = 2131362033;

        public static final int marquee = 2131362034;

        public static final int masked = 2131362035;

        public static final int media_actions = 2131362036;

        /**
         * The thirteen menu_ entries are contiguous, from 2131362037 here to 2131362049 on
         * menu_switch. Their suffixes follow the same character order, so menu_register
         * (2131362044) precedes menu_report because g sorts below p.
         */
        public static final int menu_agroup = 2131362037;

        public static final int menu_allowance = 2131362038;

        public static final int menu_delete = 2131362039;

        public static final int menu_expanded = 2131362040;

        public static final int menu_information = 2131362041;

        public static final int menu_list_holidays = 2131362042;

        public static final int menu_point_adjustment = 2131362043;

        public static final int menu_register = 2131362044;

        public static final int menu_report = 2131362045;

        public static final int menu_requests = 2131362046;

        public static final int menu_save = 2131362047;

        public static final int menu_settings = 2131362048;

        public static final int menu_switch = 2131362049;

        public static final int message = 2131362050;

        public static final int middle = 2131362051;

        public static final int mini = 2131362052;

        public static final int minusButton = 2131362053;

        public static final int monthButton = 2131362054;

        public static final int monthLayout = 2131362055;

        public static final int monthPeriodText = 2131362056;

        public static final int monthText = 2131362057;

        /**
         * mtrl_child_content_container is 2131362058 and sorts after monthText because the second
         * letters compare o before t. multiply follows the two mtrl_ names because t sorts below
         * u.
         */
        public static final int mtrl_child_content_container = 2131362058;

        public static final int mtrl_internal_children_alpha_tag = 2131362059;

        public static final int multiply = 2131362060;

        public static final int name = 2131362061;

        public static final int nameEdit = 2131362062;

        public static final int nameLayout = 2131362063;

        public static final int navigation = 2131362064;

        public static final int navigation_header_container = 2131362065;

        public static final int navigation_history = 2131362066;

        public static final int navigation_home = 2131362067;

        public static final int navigation_more_settings = 2131362068;

        public static final int navigation_requests = 2131362069;

        public static final int needPointSwitch = 2131362070;

        public static final int never = 2131362071;

        public static final int nextButton = 2131362072;

        public static final int noCompanyLayout = 2131362073;

        public static final int noContent = 2131362074;

        public static final int none = 2131362075;

        public static final int normal = 2131362076;

        /**
         * The three notification_ names (2131362077 to 2131362079) come before notifications at
         * 2131362080 because the underscore sorts below the letter s.
         */
        public static final int notification_background = 2131362077;

        public static final int notification_main_column = 2131362078;

        public static final int notification_main_column_container = 2131362079;

        public static final int notifications = 2131362080;

        /**
         * numberPicker is 2131362081. Subtracting it from numberPickerMinutes at 2131362084 gives
         * 3, the number of entries between them.
         */
        public static final int numberPicker = 2131362081;

        public static final int numberPickerHours = 2131362082;

        public static final int numberPickerLayout = 2131362083;

        public static final int numberPickerMinutes = 2131362084;

        public static final int officeHourEdit = 2131362085;

        public static final int officeHourLayout = 2131362086;

        public static final int one_office_hours = 2131362087;

        public static final int option = 2131362088;

        /**
         * The five os_bgimage_notif_ entries hold 2131362089 through 2131362093. They sit after
         * option because the second letters compare p before s.
         */
        public static final int os_bgimage_notif_bgimage = 2131362089;

        public static final int os_bgimage_notif_bgimage_align_layout = 2131362090;

        public static final int os_bgimage_notif_bgimage_right_aligned = 2131362091;

        public static final int os_bgimage_notif_body = 2131362092;

        public static final int os_bgimage_notif_title = 2131362093;

        public static final int outline = 2131362094;

        public static final int packed = 2131362095;

        public static final int parallax = 2131362096;

        public static final int parent = 2131362097;

        public static final int parentPanel = 2131362098;

        public static final int parent_matrix = 2131362099;

        public static final int passwordEdit = 2131362100;

        public static final int passwordLayout = 2131362101;

        public static final int passwordText = 2131362102;

        public static final int passwordVisibility = 2131362103;

        public static final int percent = 2131362104;

        public static final int periodWork = 2131362105;

        public static final int personalButton = 2131362106;

        public static final int photo = 2131362107;

        public static final int pin = 2131362108;

        public static final int pisLabel = 2131362109;

        public static final int plusButton = 2131362110;

        public static final int pointAdjustmentIcon = 2131362111;

        public static final int pointFab = 2131362112;

        public static final int pointLayout = 2131362113;

        public static final int previousButton = 2131362114;

        public static final int progressBar = 2131362115;

        public static final int progressBarAnonymously = 2131362116;

        public static final int progressPoints = 2131362117;

        public static final int progress_circular = 2131362118;

        public static final int progress_horizontal = 2131362119;

        public static final int proposalSituation = 2131362120;

        public static final int proposalSituationLabel = 2131362121;

        public static final int proposalSituationLayout = 2131362122;

        public static final int quantityHours = 2131362123;

        public static final int quantityHoursLayout = 2131362124;

        public static final int radio = 2131362125;

        public static final int reason = 2131362126;

        public static final int reasonPointAdjustment = 2131362127;

        public static final int receipt = 2131362128;

        public static final int receiptLayout = 2131362129;

        public static final int recyclerView = 2131362130;

        /**
         * recyclerViewHolidays is position 339, giving 2131362131. It falls between recyclerView
         * and recyclerViewPointAdjustment because H sorts below P.
         */
        public static final int recyclerViewHolidays = 2131362131;

        public static final int recyclerViewPointAdjustment = 2131362132;

        public static final int relativeButton = 2131362133;

        public static final int right = 2131362134;

        public static final int right_icon = 2131362135;

        public static final int right_side = 2131362136;

        public static final int rootView = 2131362137;

        /**
         * save is position 346, so 2131361792 + 346 = 2131362138. saveHoliday and the three save_
         * names follow in that order.
         */
        public static final int save = 2131362138;

        public static final int saveHoliday = 2131362139;

        public static final int save_image_matrix = 2131362140;

        public static final int save_non_transition_alpha = 2131362141;

        public static final int save_scale_type = 2131362142;

        public static final int screen = 2131362143;

        public static final int scroll = 2131362144;

        public static final int scrollIndicatorDown = 2131362145;

        public static final int scrollIndicatorUp = 2131362146;

        public static final int scrollView = 2131362147;

        public static final int scrollable = 2131362148;

        /**
         * The ten search_ names are adjacent, from 2131362149 here to 2131362158 on
         * search_voice_btn. They precede secondEntryEdit because a sorts below c at the third
         * letter.
         */
        public static final int search_badge = 2131362149;

        public static final int search_bar = 2131362150;

        public static final int search_button = 2131362151;

        public static final int search_close_btn = 2131362152;

        public static final int search_edit_frame = 2131362153;

        public static final int search_go_btn = 2131362154;

        public static final int search_mag_icon = 2131362155;

        public static final int search_plate = 2131362156;

        public static final int search_src_text = 2131362157;

        public static final int search_voice_btn = 2131362158;

        public static final int secondEntryEdit = 2131362159;

        public static final int secondEntryLayout = 2131362160;

        public static final int secondExitEdit = 2131362161;

        public static final int secondExitLayout = 2131362162;

        public static final int select_dialog_listview = 2131362163;

        public static final int selected = 2131362164;

        public static final int separator = 2131362165;

        public static final int separatorPointAdjustment = 2131362166;

        /**
         * setting is 2131362167 and settingsLayout follows at 2131362168, since a name sorts right
         * before its longer extensions.
         */
        public static final int setting = 2131362167;

        public static final int settingsLayout = 2131362168;

        public static final int shortcut = 2131362169;

        public static final int showCustom = 2131362170;

        public static final int showHome = 2131362171;

        public static final int showTitle = 2131362172;

        public static final int signInAnonymouslyButton = 2131362173;

        public static final int signInButton = 2131362174;

        public static final int signUpButton = 2131362175;

        public static final int smallLabel = 2131362176;

        public static final int snackbar_action = 2131362177;

        public static final int snackbar_text = 2131362178;

        public static final int snap = 2131362179;

        public static final int snapMargins = 2131362180;

        public static final int spacer = 2131362181;

        public static final int spinnerEmployees = 2131362182;

        public static final int split_action_bar = 2131362183;

        public static final int spread = 2131362184;

        public static final int spread_inside = 2131362185;

        public static final int src_atop = 2131362186;

        public static final int src_in = 2131362187;

        public static final int src_over = 2131362188;

        public static final int standard = 2131362189;

        public static final int start = 2131362190;

        public static final int startDate = 2131362191;

        public static final int startDateLabel = 2131362192;

        public static final int startDateLayout = 2131362193;

        /**
         * status, statusButton, statusButtonPointAdjustment and status_bar_latest_event_content
         * run from 2131362194 to 2131362197. Each is a prefix of the next or sorts by capital
         * before underscore.
         */
        public static final int status = 2131362194;

        public static final int statusButton = 2131362195;

        public static final int statusButtonPointAdjustment = 2131362196;

        public static final int status_bar_latest_event_content = 2131362197;

        public static final int stretch = 2131362198;

        public static final int submenuarrow = 2131362199;

        public static final int submit_area = 2131362200;

        public static final int subtitle = 2131362201;

        public static final int tabMode = 2131362202;

        /**
         * The three tag_ entries span 2131362203 to 2131362205. They sort after tabMode because
         * the third letters compare b before g.
         */
        public static final int tag_transition_group = 2131362203;

        public static final int tag_unhandled_key_event_manager = 2131362204;

        public static final int tag_unhandled_key_listeners = 2131362205;

        /**
         * text through textinput_helper_text fill 2131362206 to 2131362215. The order inside shows
         * the code ranking: digit 2, then capitals S and V, then the underscore, then lower-case
         * i.
         */
        public static final int text = 2131362206;

        public static final int text2 = 2131362207;

        public static final int textSpacerNoButtons = 2131362208;

        public static final int textSpacerNoTitle = 2131362209;

        public static final int textStart = 2131362210;

        public static final int textView = 2131362211;

        public static final int text_input_password_toggle = 2131362212;

        public static final int textinput_counter = 2131362213;

        public static final int textinput_error = 2131362214;

        public static final int textinput_helper_text = 2131362215;

        public static final int time = 2131362216;

        public static final int timeEdit = 2131362217;

        public static final int timeInterval = 2131362218;

        public static final int title = 2131362219;

        public static final int titleDividerNoCustom = 2131362220;

        public static final int titleFragment = 2131362221;

        public static final int title_template = 2131362222;

        public static final int toolbar = 2131362223;

        public static final int toolbar_title = 2131362224;

        public static final int top = 2131362225;

        public static final int topPanel = 2131362226;

        public static final int totalLayout = 2131362227;

        public static final int touch_outside = 2131362228;

        /**
         * The five transition_ entries take 2131362229 through 2131362233. Their suffixes sort as
         * current, layout, position, scene, transform.
         */
        public static final int transition_current_scene = 2131362229;

        public static final int transition_layout_save = 2131362230;

        public static final int transition_position = 2131362231;

        public static final int transition_scene_layoutid_cache = 2131362232;

        public static final int transition_transform = 2131362233;

        public static final int tutorial_layout_skip_continue = 2131362234;

        public static final int two_office_hours = 2131362235;

        public static final int uniform = 2131362236;

        public static final int unlabeled = 2131362237;

        public static final int up = 2131362238;

        public static final int useLogo = 2131362239;

        public static final int vertical = 2131362240;

        public static final int viewPager = 2131362241;

        /**
         * view_offset_helper is position 450, giving 2131362242. It comes after viewPager because
         * capital P sorts below the underscore.
         */
        public static final int view_offset_helper = 2131362242;

        public static final int visible = 2131362243;

        public static final int warning = 2131362244;

        /**
         * The week names are contiguous, from weekButton at 2131362245 to weekText at 2131362250.
         * weekDaySwitch extends weekDay and so sits right after it.
         */
        public static final int weekButton = 2131362245;

        public static final int weekDay = 2131362246;

        public static final int weekDaySwitch = 2131362247;

        public static final int weekLayout = 2131362248;

        public static final int weekNumberText = 2131362249;

        public static final int weekText = 2131362250;

        public static final int welcome = 2131362251;

        public static final int wide = 2131362252;

        public static final int withAllowance = 2131362253;

        public static final int withText = 2131362254;

        public static final int workShift = 2131362255;

        public static final int wrap = 2131362256;

        /**
         * Last entry at position 465: 2131361792 + 465 = 2131362257, so the list holds 466
         * constants. That value is 16121390 below Integer.MAX_VALUE, so all values stay positive
         * in int.
         */
        public static final int wrap_content = 2131362257;
    }
}
