package com.obbemex.radio;

import java.util.List;

/**
 * Text helpers for MusicBrainz data and Wikipedia bios.
 */
public class StringFormat {

    /**
     * Joins the artist names with ", ", for example "A, B, C".
     */
    public static String commaSeparateArtists(List<String> artists) {
        StringBuilder sb = new StringBuilder();
        for (String artist : artists) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(artist);
        }
        return sb.toString();
    }

    /**
     * Removes tables and divs (infoboxes, navigation boxes) with their content.
     */
    public static String stripTablesAndDivs(String html) {
        html = html.replaceAll("(?is)<table\\b.*?</table>", "");
        return html.replaceAll("(?is)<div\\b.*?</div>", "");
    }

    /**
     * Removes image tags.
     */
    public static String stripImageTags(String html) {
        return html.replaceAll("(?is)<img\\b[^>]*>", "");
    }

    /**
     * Removes reference marks with their content, and link tags while keeping the linked text.
     */
    public static String stripLinksAndRefs(String html) {
        html = html.replaceAll("(?is)<sup\\b[^>]*class=\"reference\"[^>]*>.*?</sup>", "");
        html = html.replaceAll("(?is)<ref\\b[^>]*/>", "");
        html = html.replaceAll("(?is)<ref\\b[^>]*>.*?</ref>", "");
        return html.replaceAll("(?is)</?a\\b[^>]*>", "");
    }
}
