/*
 * Collects the app's fixed values in one class with no behaviour: request URL templates with
 * positional format slots, extra keys, setting keys, action strings, timing values, numeric codes
 * for search types, talk categories and navigation items, and a list of station ids. Every field
 * is static final. The primitive and string fields are compile-time constants, so they are copied
 * into each class that reads them, and changing one means recompiling every class that uses it.
 * The station id array is the only field that is not inlined.
 */
package com.obbemex.radio;

public class Constants {
    /**
     * Key string for the YouTube search request, whose template takes the key as its second
     * argument.
     */
    public static final String YOUTUBE_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Token string for the partner_token parameter, which every template below carries except
     * searchYouTubeUrl.
     */
    public static final String DEVELOPER_TOKEN = "YOUR_PARTNER_TOKEN";

    /**
     * Templates use java.util.Formatter positional slots, so %1$s and %2$s take the first and
     * second arguments wherever they appear in the text. For example, String.format(allSongsUrl,
     * artist, token) places the artist after artist= and the token after partner_token=.
     * Formatting inserts text exactly as given, so values with spaces, ampersands or other
     * reserved characters must already be URL-encoded.
     */
    public static final String allSongsUrl = "http://api.dar.fm/allsongs.php?artist=%1$s&callback=json&partner_token=%2$s";
    public static final String searchUrl = "http://api.dar.fm/playlist.php?q=%1$s&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s";
    public static final String searchStationsUrl = "http://api.dar.fm/playlist.php?q=@callsign+%1$s&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s";
    /**
     * Asks for 30 results per page, which matches MAX_NUM_RESULTS, while the playlist searches
     * above ask for 100.
     */
    public static final String topSongsUrl = "http://api.dar.fm/topsongs.php?q=%1$s&beststation=1&callback=json&intl=1&page_size=30&partner_token=%2$s";
    public static final String topStationsUrl = "http://api.dar.fm/playlist.php?q=@genre+%1$s&callback=json&intl=1&page_size=100&partner_token=%2$s";
    /**
     * Fixes howmany=20 and names its query parameter search rather than q.
     */
    public static final String podcastInfoUrl = "http://api.dar.fm/related_stations_api.php?search=%1$s&howmany=20&output=radiosearchengine&web=1&callback=json&intl=1&partner_token=%2$s";
    public static final String radioShowInfoUrl = "http://api.dar.fm/listings_logic.php?&show_id=%1$s&callback=json&intl=1&partner_token=%2$s";
    /**
     * First slot takes a show info id, whereas radioShowInfoUrl above takes a show id.
     */
    public static final String showStreamUrl = "http://api.dar.fm/uberurl.php?showinfo_id=%1$s&callback=json&intl=1&partner_token=%2$s";
    public static final String stationImageUrl = "http://api.dar.fm/darstations.php?callsign=%1$s&callback=json&partner_token=%2$s";
    /**
     * Takes three arguments in the order country, state, token, so the token moves to the third
     * slot. Passing only two leaves %3$s without an argument, and String.format then throws
     * MissingFormatArgumentException.
     */
    public static final String localStationsUrl = "http://api.dar.fm/playlist.php?q=@country=%1$s&state=%2$s&callback=json&partner_token=%3$s";
    public static final String reco2Url = "http://api.dar.fm/reco2.php?artist=%1$s&callback=json&intl=1&partner_token=%2$s";
    /**
     * First slot takes a station id, not a call sign as in stationImageUrl.
     */
    public static final String currentlyPlayingUrl = "http://api.dar.fm/playlist.php?station_id=%1$s&callback=json&partner_token=%2$s";
    /**
     * Looks up art by artist and title. albumArt2Url below adds the album, so there the token
     * becomes the fourth argument.
     */
    public static final String albumArtUrl = "http://api.dar.fm/songart.php?artist=%1$s&title=%2$s&callback=json&res=med&partner_token=%3$s";
    public static final String albumArt2Url = "http://api.dar.fm/songart.php?artist=%1$s&title=%2$s&album=%3$s&callback=json&res=med&partner_token=%4$s";
    /**
     * Here the second slot fills the key parameter rather than partner_token.
     */
    public static final String searchYouTubeUrl = "https://www.googleapis.com/youtube/v3/search?part=id,snippet&videoSyndicated=true&safeSearch=strict&q=%1$s&type=video&key=%2$s";
    /**
     * Uses a plain %s instead of a numbered slot, so the token is the first and only argument. In
     * the other templates the credential comes last.
     */
    public static final String uberGuideUrl = "http://api.dar.fm/uberguide.php?partner_token=%s&intl=1&callback=json";

    public static final String DEFAULT_NULL_RESULT = "OnRad.io";
    public static final String GOOGLE_CAST_APP_ID = "YOUR_CAST_APP_ID";
    public static final String LAUT_FM = "laut.fm";
    /**
     * String.equals against these uppercase values is case-sensitive, so text in another case will
     * not match unless its case is normalised first.
     */
    public static final String COMMERCIAL_BREAK = "COMMERCIAL BREAK";
    public static final String STATION_BREAK = "STATION BREAK";
    public static final String UNAVAILABLE = "UNAVAILABLE";

    /**
     * 85,500,000 equals DAY_MILLISECONDS minus 900,000.
     */
    public static final long NOTIF_CHECK = 85500000;
    /**
     * Equals 3 × DAY_MILLISECONDS, that is 3 × 86,400,000 = 259,200,000.
     */
    public static final long THREE_DAYS_MILLIS = 259200000;
    public static final long HALF_A_MIN_MILLISECONDS = 30000;
    public static final long DAY_MILLISECONDS = 86400000;

    /**
     * Client name and user agent strings for MusicBrainz requests.
     */
    public static final String MUSICBRAINZ_CLIENT_NAME = "musicbrainz.android";
    public static final String MUSICBRAINZ_USER_AGENT = "MBAndroid";

    /**
     * The int values from here on mix units. Most are milliseconds (FIFTEEN_SECONDS is 15,000),
     * but NUM_SECONDS_REMAINING_CUTOFF counts seconds, CONNECTION_TIMEOUT has no unit in its name,
     * and the rest are plain counts. Check the name before adding or comparing two of them.
     */
    public static final int ANIMATION_DURATION_MILLIS = 300;
    public static final int NUM_SECONDS_REMAINING_CUTOFF = 45;
    public static final int FIFTEEN_SECONDS = 15000;
    public static final int ONE_MINUTE = 60000;
    /**
     * int arithmetic on these can overflow. For example, THIRTY_MINUTES * 2 * 24 * 30 is
     * 2,592,000,000, which is above Integer.MAX_VALUE of 2,147,483,647, so widen to long before
     * multiplying up to day-sized spans.
     */
    public static final int THIRTY_MINUTES = 1800000;
    public static final int NUM_SONG_CLICKS_TO_INTERSTITIAL = 5;
    public static final int CONNECTION_TIMEOUT = 30;
    /**
     * Matches the page_size=30 in topSongsUrl.
     */
    public static final int MAX_NUM_RESULTS = 30;
    public static final int TEN_SECONDS = 10000;
    public static final int MAX_NUM_RETRIES = 10;
    public static final int CROSSFADE_DURATION = 1000;
    /**
     * Search type codes run from 0 to 3 across this field and the three below. A new type would
     * take the next unused value, 4.
     */
    public static final int SEARCH_TYPE_SONG = 0;

    public static final int SEARCH_TYPE_ARTIST = 1;
    public static final int SEARCH_TYPE_STATION = 2;
    public static final int SEARCH_TYPE_SHOW = 3;

    /**
     * Talk category codes run from 0 to 6 and navigation item codes from 0 to 7. The two groups
     * reuse the same integers, so a TALK_CATEGORY value and a NAV_ITEM value cannot be told apart
     * by number alone.
     */
    public static final int TALK_CATEGORY_SPORTS = 0;
    public static final int TALK_CATEGORY_PUBLIC = 1;
    public static final int TALK_CATEGORY_POLITICS = 2;
    public static final int TALK_CATEGORY_NEWS = 3;
    public static final int TALK_CATEGORY_MUSIC = 4;
    public static final int TALK_CATEGORY_ANE = 5;
    public static final int TALK_CATEGORY_OTHER = 6;
    public static final int NAV_ITEM_MUSIC = 0;
    public static final int NAV_ITEM_NEWS = 1;
    public static final int NAV_ITEM_SPORTS = 2;
    public static final int NAV_ITEM_TALK = 3;
    public static final int NAV_ITEM_STATIONS = 4;
    public static final int NAV_ITEM_FAVORITES = 5;
    public static final int NAV_ITEM_HISTORY = 6;
    public static final int NAV_ITEM_SETTINGS = 7;
    /**
     * Twenty steps of 0.05 make 1.0, but 0.05 has no exact binary double form, so repeated
     * addition can land slightly off an exact multiple.
     */
    public static final double VOLUME_INCREMENT = 0.05;

    public static final String APP_DIRECTORY = "PlayTimeRadio";

    /**
     * Prefixed with the package name so the action string does not collide with actions defined
     * elsewhere.
     */
    public static final String ACTION_PLAY_SONG = "com.obbemex.radio.action_play_song";

    /**
     * BUNDLE_ strings name extras that one side puts and the other reads, so both sides must use
     * the same constant. Each value in the group differs from the others, which keeps one extra
     * from overwriting another in the same bundle.
     */
    public static final String BUNDLE_STATION = "station";

    public static final String BUNDLE_SONG = "song";
    public static final String BUNDLE_STATION_LIST = "station_list";
    public static final String BUNDLE_SONG_LIST = "song_list";
    public static final String BUNDLE_GENRE_TYPE = "genre_type";
    public static final String BUNDLE_IMAGE_URL = "image_url";
    public static final String BUNDLE_ARTIST = "bundle_artist";
    public static final String BUNDLE_IS_REMOVE = "is_remove";
    public static final String BUNDLE_SHOW = "show";

    public static final String BUNDLE_SHOW_CATEGORY_ARRAY = "show_category_array";

    public static final String BUNDLE_GO_TO_TAB = "go_to_tab";

    public static final String BUNDLE_EXTRA_BOOL = "extra_bool";
    public static final String BUNDLE_EXTRA_LONG = "extra_long";
    public static final String BUNDLE_EXTRA_INT = "extra_int";
    public static final String BUNDLE_EXTRA_SEC = "extra_sec";
    public static final String BUNDLE_EXTRA_MBID = "extra_mbid";
    public static final String BUNDLE_EXTRA_STRING = "extra_string";

    public static final String BUNDLE_ARTIST_LIST = "artist_list";

    public static final String BUNDLE_ARTIST_NAME = "artist_name";

    /**
     * Lookup keys for settings, counts and timestamps. Entries are matched by the string value,
     * not the field name, so editing a value no longer finds anything written under the old
     * string.
     */
    public static final String SP_IS_FIRST_LAUNCH = "sp_is_first_launch";
    public static final String SP_VERSION_NUM = "sp_version_num";
    public static final String SP_DO_NOT_SHOW = "sp_do_not_show";
    public static final String SP_DO_NOT_SHOW_SONG_NA = "sp_do_not_show_song_na";
    public static final String SP_IS_SHOW_NOW_PLAYING = "sp_is_show_now_playing";
    public static final String SP_LAST_NOTIF_SENT_TIME = "sp_last_notif_sent_time";
    public static final String SP_LAST_SENT_NOTIF_MSG = "sp_last_sent_notif_msg";
    public static final String SP_LAST_NEW_SONG_NOTIF_SENT_TIME = "sp_last_new_song_notif_sent_time";
    public static final String SP_SHOW_NEW_SONG_NOTIF = "sp_show_new_song_notif";
    public static final String SP_FIRST_LAUNCH_TIME = "sp_first_launch_time";
    public static final String SP_IS_SHOWS_UPDATING = "sp_is_shows_updating";
    public static final String SP_APP_FIRST_LAUNCH = "sp_app_first_launch";
    public static final String SP_APP_LAUNCH_COUNT = "sp_app_launch_count";
    public static final String SP_MUSIC_SPINNER_POSITION = "sp_spinner_music_position";
    public static final String SP_SORT_BY_SPINNER_POSITION = "sp_sort_by_spinner_position";
    public static final String SP_LAST_APP_LAUNCH = "sp_last_app_launch";
    public static final String SP_EXPANDED_STATION_SEARCH = "sp_expanded_station_search";
    public static final String SP_DEFAULT_PLAYMODE = "sp_default_playmode";
    public static final String SP_IS_PLAYMODE_DEFAULT = "sp_is_playmode_default";
    public static final String SP_AUTO_PLAY_UPON_LAUNCH = "sp_auto_play_upon_launch";
    public static final String SP_LAST_AUTOPLAY_TIME = "sp_last_autoplay_time";
    public static final String SP_LANDING_PAGE = "sp_landing_page";
    public static final String SP_LAST_HISTORY_CLEAN_UP = "sp_last_history_clean_up";
    public static final String SP_IS_CASTING = "sp_is_casting";
    public static final String SP_STATE = "sp_state";
    public static final String SP_COUNTRY = "sp_country";
    public static final String SP_IS_FIRST_NOTIF_ALARM_DONE = "sp_is_first_notif_alarm_done";
    public static final String SP_IS_FIRST_ALARM_DONE = "sp_is_first_alarm_done";
    public static final String SP_LAST_SONG_SELECTED = "sp_last_song_selected";
    public static final String SP_LAST_TOP_SONG_UPDATE = "sp_last_top_song_update";
    public static final String SP_IS_FIRST_LOAD_TOP_SONGS = "sp_is_first_load_top_songs";
    public static final String SP_LAST_SHOWS_UPDATE = "sp_last_shows_update";
    public static final String SP_IS_PROMPT_SHOWN = "sp_is_prompt_shown";
    public static final String SP_NUM_RETRIES = "sp_num_retries";

    public static final String SP_LOCAL_STATIONS_RANK = "sp_local_stations_rank";

    /**
     * Twenty per-genre artist rank keys, mirrored by the twenty song rank keys below in the same
     * genre order. Keep the two lists parallel so each genre has both an artist key and a song
     * key.
     */
    public static final String SP_ARTIST_HIP_HOP_RANK = "sp_artist_hip_hop_rank";
    public static final String SP_ARTIST_ELECTRONIC_RANK = "sp_artist_electronic_rank";
    public static final String SP_ARTIST_ROCK_RANK = "sp_artist_rock_rank";
    public static final String SP_ARTIST_RAP_RANK = "sp_artist_rap_rank";
    public static final String SP_ARTIST_LATIN_HITS_RANK = "sp_artist_latin_hits_rank";
    public static final String SP_ARTIST_JAZZ_RANK = "sp_artist_jazz_rank";
    public static final String SP_ARTIST_CHRISTIAN_RANK = "sp_artist_christian_rank";
    public static final String SP_ARTIST_ALTERNATIVE_RANK = "sp_artist_alternative_rank";
    public static final String SP_ARTIST_POP_RANK = "sp_artist_pop_rank";
    public static final String SP_ARTIST_OLDIES_RANK = "sp_artist_oldies_rank";
    public static final String SP_ARTIST_SOUL_RANK = "sp_artist_soul_rank";
    public static final String SP_ARTIST_ALL_MUSIC_RANK = "sp_artist_all_music_rank";
    public static final String SP_ARTIST_COUNTRY_RANK = "sp_artist_country_rank";
    public static final String SP_ARTIST_ROOTS_RANK = "sp_artist_roots_rank";
    public static final String SP_ARTIST_CLASSICAL_RANK = "sp_artist_classical_rank";
    public static final String SP_ARTIST_ADULT_CONTEMP_RANK = "sp_artist_adult_contemp_rank";
    public static final String SP_ARTIST_WORLD_RANK = "sp_artist_world_rank";
    public static final String SP_ARTIST_90S_RANK = "sp_artist_90s_rank";
    public static final String SP_ARTIST_80S_RANK = "sp_artist_80s_rank";
    public static final String SP_ARTIST_70S_RANK = "sp_artist_70s_rank";

    public static final String SP_SONG_HIP_HOP_RANK = "sp_song_hip_hop_rank";
    public static final String SP_SONG_ELECTRONIC_RANK = "sp_song_electronic_rank";
    public static final String SP_SONG_ROCK_RANK = "sp_song_rock_rank";
    public static final String SP_SONG_RAP_RANK = "sp_song_rap_rank";
    public static final String SP_SONG_LATIN_HITS_RANK = "sp_song_latin_hits_rank";
    public static final String SP_SONG_JAZZ_RANK = "sp_song_jazz_rank";
    public static final String SP_SONG_CHRISTIAN_RANK = "sp_song_christian_rank";
    public static final String SP_SONG_ALTERNATIVE_RANK = "sp_song_alternative_rank";
    public static final String SP_SONG_POP_RANK = "sp_song_pop_rank";
    public static final String SP_SONG_OLDIES_RANK = "sp_song_oldies_rank";
    public static final String SP_SONG_SOUL_RANK = "sp_song_soul_rank";
    public static final String SP_SONG_ALL_MUSIC_RANK = "sp_song_all_music_rank";
    public static final String SP_SONG_COUNTRY_RANK = "sp_song_country_rank";
    public static final String SP_SONG_ROOTS_RANK = "sp_song_roots_rank";
    public static final String SP_SONG_CLASSICAL_RANK = "sp_song_classical_rank";
    public static final String SP_SONG_ADULT_CONTEMP_RANK = "sp_song_adult_contemp_rank";
    public static final String SP_SONG_WORLD_RANK = "sp_song_world_rank";
    public static final String SP_SONG_90S_RANK = "sp_song_90s_rank";
    public static final String SP_SONG_80S_RANK = "sp_song_80s_rank";
    public static final String SP_SONG_70S_RANK = "sp_song_70s_rank";

    /**
     * Intent action strings. Every value in this group is distinct, so code that branches on the
     * string can tell each action from the others.
     */
    public static final String INTENT_PLAY = "intent_play";

    public static final String INTENT_STOP = "intent_stop";
    public static final String INTENT_STOP_AND_PLAY_PREV = "intent_stop_and_play_prev";
    public static final String INTENT_PLAY_AFTER_DISMISS = "intent_play_after_dismiss";

    public static final String INTENT_NEXT_SONG = "intent_next_song";
    public static final String INTENT_PREV_SONG = "intent_prev_song";

    public static final String INTENT_TRY_NEXT_STATION = "intent_try_next_station";
    public static final String INTENT_UPDATE_CURRENT_SONG = "intent_update_current_song";
    public static final String INTENT_START_STATION_SEARCH = "intent_start_station_search";
    public static final String INTENT_UPDATE_HISTORY = "intent_update_history";
    public static final String INTENT_UPDATE_FAVORITE_SONGS = "intent_update_fav_songs";
    public static final String INTENT_UPDATE_FAVORITE_STATIONS = "intent_update_fav_stations";
    public static final String INTENT_STOP_COMPLETELY = "intent_stop_completely";
    public static final String INTENT_UPDATE_CURRENT_SHOW = "intent_update_current_show";
    public static final String INTENT_UPDATE_COUNTRY = "intent_update_country";

    public static final String INTENT_CLEAR = "intent_clear";
    public static final String INTENT_FAVORITE = "intent_favorite";
    public static final String INTENT_UPDATE_STATE = "intent_update_state";

    /**
     * The notification variants are separate strings from INTENT_PLAY, INTENT_STOP, INTENT_CLEAR
     * and INTENT_FAVORITE, so a check for one never matches the other.
     */
    public static final String INTENT_NOTIFICATION_CLEAR = "intent_notification_clear";
    public static final String INTENT_NOTIFICATION_FAVORITE = "intent_notification_favorite";
    public static final String INTENT_NOTIFICATION_PLAY = "intent_notification_play";
    public static final String INTENT_NOTIFICATION_STOP = "intent_notification_stop";

    public static final String INTENT_UPDATE_FAVORITE_SHOWS = "intent_update_fav_shows";

    public static final String INTENT_REFRESH_STATION_LIST = "intent_refresh_station_list";

    public static final String INTENT_REFRESH_PLAYLIST = "intent_refresh_playlist";
    public static final String INTENT_STOP_CAST = "intent_stop_cast";
    public static final String INTENT_START_SHOW_SEARCH = "intent_start_show_search";
    public static final String INTENT_START_SONG_SEARCH = "intent_start_song_search";
    public static final String INTENT_START_ARTIST_SEARCH = "intent_start_artist_search";
    public static final String INTENT_START_COUNTDOWN = "intent_start_countdown";
    public static final String INTENT_STOP_SEARCH = "intent_stop_search";
    public static final String INTENT_UPDATE_PLAY_STATE = "intent_udpate_play_state";
    public static final String INTENT_PLAY_CAST = "intent_play_cast";
    public static final String INTENT_UPDATE_VID_ID = "intent_update_vid_id";
    public static final String INTENT_UPDATE_MODE = "intent_update_mode";

    /**
     * Thirty-four station ids held as strings in ascending numeric order. They are not in string
     * order ("10426" sorts before "3385"), so compare with equals or sort them before any binary
     * search. Convert a numeric id to a string before comparing it.
     */
    public static final String[] FORBIDDEN_STATIONS = {
            "3385", "3452", "3455", "3460", "3465", "3475",
            "3494", "3548", "3790", "3802", "3808", "3811",
            "3917", "4222", "4545", "4596", "4671", "8070",
            "10426", "11771", "13465", "13889", "21429",
            "22471", "37390", "38722", "39408", "60058",
            "109771", "109775", "110129", "110133", "110571",
            "111883"
    };

}
