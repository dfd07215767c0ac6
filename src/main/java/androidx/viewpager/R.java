package androidx.viewpager;

public final class R {
   private R() {
   }

   public static final class attr {
      public static int alpha = 2130968630;
      public static int font = 2130969186;
      public static int fontProviderAuthority = 2130969188;
      public static int fontProviderCerts = 2130969189;
      public static int fontProviderFetchStrategy = 2130969191;
      public static int fontProviderFetchTimeout = 2130969192;
      public static int fontProviderPackage = 2130969193;
      public static int fontProviderQuery = 2130969194;
      public static int fontStyle = 2130969196;
      public static int fontVariationSettings = 2130969197;
      public static int fontWeight = 2130969198;
      public static int ttcIndex = 2130970131;

      private attr() {
      }
   }

   public static final class color {
      public static int notification_action_color_filter = 2131100842;
      public static int notification_icon_bg_color = 2131100843;
      public static int ripple_material_light = 2131100873;
      public static int secondary_text_default_material_light = 2131100882;

      private color() {
      }
   }

   public static final class dimen {
      public static int compat_button_inset_horizontal_material = 2131165273;
      public static int compat_button_inset_vertical_material = 2131165274;
      public static int compat_button_padding_horizontal_material = 2131165275;
      public static int compat_button_padding_vertical_material = 2131165276;
      public static int compat_control_corner_material = 2131165277;
      public static int compat_notification_large_icon_max_height = 2131165278;
      public static int compat_notification_large_icon_max_width = 2131165279;
      public static int notification_action_icon_size = 2131166445;
      public static int notification_action_text_size = 2131166446;
      public static int notification_big_circle_margin = 2131166447;
      public static int notification_content_margin_start = 2131166448;
      public static int notification_large_icon_height = 2131166449;
      public static int notification_large_icon_width = 2131166450;
      public static int notification_main_column_padding_top = 2131166451;
      public static int notification_media_narrow_margin = 2131166452;
      public static int notification_right_icon_size = 2131166453;
      public static int notification_right_side_padding_top = 2131166454;
      public static int notification_small_icon_background_padding = 2131166455;
      public static int notification_small_icon_size_as_large = 2131166456;
      public static int notification_subtext_size = 2131166457;
      public static int notification_top_pad = 2131166458;
      public static int notification_top_pad_large_text = 2131166459;

      private dimen() {
      }
   }

   public static final class drawable {
      public static int notification_action_background = 2131231243;
      public static int notification_bg = 2131231244;
      public static int notification_bg_low = 2131231245;
      public static int notification_bg_low_normal = 2131231246;
      public static int notification_bg_low_pressed = 2131231247;
      public static int notification_bg_normal = 2131231248;
      public static int notification_bg_normal_pressed = 2131231249;
      public static int notification_icon_background = 2131231251;
      public static int notification_template_icon_bg = 2131231253;
      public static int notification_template_icon_low_bg = 2131231254;
      public static int notification_tile_bg = 2131231255;
      public static int notify_panel_notification_icon_bg = 2131231256;

      private drawable() {
      }
   }

   public static final class id {
      public static int action_container = 2131361863;
      public static int action_divider = 2131361865;
      public static int action_image = 2131361866;
      public static int action_text = 2131361872;
      public static int actions = 2131361873;
      public static int async = 2131361918;
      public static int blocking = 2131361956;
      public static int chronometer = 2131362031;
      public static int forever = 2131362245;
      public static int icon = 2131362325;
      public static int icon_group = 2131362326;
      public static int info = 2131362336;
      public static int italic = 2131362343;
      public static int line1 = 2131362361;
      public static int line3 = 2131362362;
      public static int normal = 2131362478;
      public static int notification_background = 2131362480;
      public static int notification_main_column = 2131362481;
      public static int notification_main_column_container = 2131362482;
      public static int right_icon = 2131362568;
      public static int right_side = 2131362569;
      public static int tag_transition_group = 2131362674;
      public static int tag_unhandled_key_event_manager = 2131362675;
      public static int tag_unhandled_key_listeners = 2131362676;
      public static int text = 2131362678;
      public static int text2 = 2131362679;
      public static int time = 2131362697;
      public static int title = 2131362698;

      private id() {
      }
   }

   public static final class integer {
      public static int status_bar_notification_info_maxnum = 2131427418;

      private integer() {
      }
   }

   public static final class layout {
      public static int notification_action = 2131558574;
      public static int notification_action_tombstone = 2131558575;
      public static int notification_template_custom_big = 2131558582;
      public static int notification_template_icon_group = 2131558583;
      public static int notification_template_part_chronometer = 2131558587;
      public static int notification_template_part_time = 2131558588;

      private layout() {
      }
   }

   public static final class string {
      public static int status_bar_notification_info_overflow = 2131952163;

      private string() {
      }
   }

   public static final class style {
      public static int TextAppearance_Compat_Notification = 2132017695;
      public static int TextAppearance_Compat_Notification_Info = 2132017696;
      public static int TextAppearance_Compat_Notification_Line2 = 2132017698;
      public static int TextAppearance_Compat_Notification_Time = 2132017701;
      public static int TextAppearance_Compat_Notification_Title = 2132017703;
      public static int Widget_Compat_NotificationActionContainer = 2132018122;
      public static int Widget_Compat_NotificationActionText = 2132018123;

      private style() {
      }
   }

   public static final class styleable {
      public static int ColorStateListItem_alpha = 3;
      public static int ColorStateListItem_android_alpha = 1;
      public static int ColorStateListItem_android_color = 0;
      public static int ColorStateListItem_android_lStar = 2;
      public static int ColorStateListItem_lStar = 4;
      public static int FontFamilyFont_android_font = 0;
      public static int FontFamilyFont_android_fontStyle = 2;
      public static int FontFamilyFont_android_fontVariationSettings = 4;
      public static int FontFamilyFont_android_fontWeight = 1;
      public static int FontFamilyFont_android_ttcIndex = 3;
      public static int FontFamilyFont_font = 5;
      public static int FontFamilyFont_fontStyle = 6;
      public static int FontFamilyFont_fontVariationSettings = 7;
      public static int FontFamilyFont_fontWeight = 8;
      public static int FontFamilyFont_ttcIndex = 9;
      public static int FontFamily_fontProviderAuthority = 0;
      public static int FontFamily_fontProviderCerts = 1;
      public static int FontFamily_fontProviderFallbackQuery = 2;
      public static int FontFamily_fontProviderFetchStrategy = 3;
      public static int FontFamily_fontProviderFetchTimeout = 4;
      public static int FontFamily_fontProviderPackage = 5;
      public static int FontFamily_fontProviderQuery = 6;
      public static int FontFamily_fontProviderSystemFontFamily = 7;
      public static int GradientColorItem_android_color = 0;
      public static int GradientColorItem_android_offset = 1;
      public static int GradientColor_android_centerColor = 7;
      public static int GradientColor_android_centerX = 3;
      public static int GradientColor_android_centerY = 4;
      public static int GradientColor_android_endColor = 1;
      public static int GradientColor_android_endX = 10;
      public static int GradientColor_android_endY = 11;
      public static int GradientColor_android_gradientRadius = 5;
      public static int GradientColor_android_startColor = 0;
      public static int GradientColor_android_startX = 8;
      public static int GradientColor_android_startY = 9;
      public static int GradientColor_android_tileMode = 6;
      public static int GradientColor_android_type = 2;
      public static int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968630, 2130969335};
      public static int[] FontFamily = new int[]{2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195};
      public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969186, 2130969196, 2130969197, 2130969198, 2130970131};
      public static int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
      public static int[] GradientColorItem = new int[]{16843173, 16844052};

      private styleable() {
      }
   }
}
