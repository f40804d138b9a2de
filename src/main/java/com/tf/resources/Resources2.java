/*
 * Holds the fixed integer Android resource IDs that the player code passes to inflate,
 * findViewById and setImageResource, grouped by kind in nested classes. They are written in source
 * rather than taken from a generated R class, so they must match the packaged resources. An
 * unmatched layout ID makes inflate throw, and an unmatched view ID makes findViewById return
 * null. Strings and the named drawables are assigned in static blocks, so they are ordinary fields
 * read at run time. The loader frames, Layouts and Ids are initialized inline as compile-time
 * constants copied into callers, so changing them requires recompiling those callers.
 */
package com.tf.resources;

public final class Resources2 {

    /**
     * String resource IDs, assigned once in the static block below when the class initializes.
     */
    public static final class Strings {
        public static final int app_name;
        public static final int overflow;
        public static final int language;
        public static final int video;

        public static final int error_io;
        public static final int error_media_access;
        public static final int error_networkcheck;
        public static final int error_no_stream_available;
        public static final int error_runtime;
        public static final int error_stream_notsupported;

        static {
            app_name = 2131689540;
            overflow = 2131689937;
            language = 2131689828;
            video = 2131690224;

            error_io = 2131689736;
            error_media_access = 2131689737;
            error_networkcheck = 2131689738;
            error_no_stream_available = 2131689739;
            error_runtime = 2131689740;
            error_stream_notsupported = 2131689741;
        }
    }

    /**
     * Drawable IDs; the play, pause and fullscreen icons are the ones PlayerControls and
     * FullscreenListener set on buttons.
     */
    public static final class Drawables {
        /**
         * Forty-eight loader frame IDs, loader_00 to loader_47, each one higher than the one
         * before.
         */
        public static final int 
            loader_00  = 2131231208,
            loader_01  = 2131231209,
            loader_02  = 2131231210,
            loader_03  = 2131231211,
            loader_04  = 2131231212,
            loader_05  = 2131231213,
            loader_06  = 2131231214,
            loader_07  = 2131231215,
            loader_08  = 2131231216,
            loader_09  = 2131231217,
            loader_10  = 2131231218,
            loader_11  = 2131231219,
            loader_12  = 2131231220,
            loader_13  = 2131231221,
            loader_14  = 2131231222,
            loader_15  = 2131231223,
            loader_16  = 2131231224,
            loader_17  = 2131231225,
            loader_18  = 2131231226,
            loader_19  = 2131231227,
            loader_20  = 2131231228,
            loader_21  = 2131231229,
            loader_22  = 2131231230,
            loader_23  = 2131231231,
            loader_24  = 2131231232,
            loader_25  = 2131231233,
            loader_26  = 2131231234,
            loader_27  = 2131231235,
            loader_28  = 2131231236,
            loader_29  = 2131231237,
            loader_30  = 2131231238,
            loader_31  = 2131231239,
            loader_32  = 2131231240,
            loader_33  = 2131231241,
            loader_34  = 2131231242,
            loader_35  = 2131231243,
            loader_36  = 2131231244,
            loader_37  = 2131231245,
            loader_38  = 2131231246,
            loader_39  = 2131231247,
            loader_40  = 2131231248,
            loader_41  = 2131231249,
            loader_42  = 2131231250,
            loader_43  = 2131231251,
            loader_44  = 2131231252,
            loader_45  = 2131231253,
            loader_46  = 2131231254,
            loader_47  = 2131231255;
        
        /**
         * Declared blank and assigned in the static block below, so, unlike the loader frames,
         * they are not compile-time constants.
         */
        public static final int audioselection, ic_action_full_screen, ic_action_overflow, ic_action_pause, ic_action_play, ic_action_return_from_full_screen;
        public static final int ic_launcher, loader, loader_animations, red_loader_animations, settings;
        
        static {
            audioselection = 2131230849; 
            ic_action_full_screen = 2131231152; 
            ic_action_overflow = 2131231153; 
            ic_action_pause = 2131231154; 
            ic_action_play = 2131231155; 
            ic_action_return_from_full_screen = 2131231156; 
            ic_launcher = 2131231158; 
            loader = 2131231207; 
            loader_animations = 2131231256; 
            red_loader_animations = 2131231451; 
            settings = 2131231533;
        }
    }

    /**
     * Layout IDs for LayoutInflater.inflate, covering the controls overlay, the subtitle overlay
     * and the video view among others.
     */
    public static final class Layouts {
        public static final int errortext = 2131427424;
        public static final int playercontrols = 2131427572;
        public static final int subtitlecomponent = 2131427592;
        public static final int videoview = 2131427601;
    }

    /**
     * View IDs that findViewById looks up inside the inflated layouts; it returns null when the
     * layout holds no view with that ID.
     */
    public static final class Ids {
        public static final int bottom_area = 2131296310;
        public static final int buffering = 2131296389;
        public static final int errorRoot = 2131296537;
        public static final int errorTextView = 2131296538;
        public static final int fullscreen = 2131296581;
        public static final int logo = 2131296982;
        public static final int pause = 2131297015;
        public static final int player_control = 2131297024;
        public static final int quality = 2131297049;
        public static final int seekbar = 2131297284;
        public static final int subtitles = 2131297319;
        public static final int time_duration = 2131297347;
        public static final int time_playing = 2131297348;
        public static final int top_area = 2131297359;
        public static final int video_title = 2131297718;
        public static final int video_view = 2131297719;
    }
}
