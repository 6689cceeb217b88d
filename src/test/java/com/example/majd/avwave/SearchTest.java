/*
 * Robolectric tests of the search screens, opened from the music list or the videos list. Each
 * test types a query and reads back the rows the list shows. The search helper turns the visible
 * rows into one string with the highlighted match in brackets. Each assertion therefore checks
 * both which items matched and which part of the name or artist was marked.
 */
package com.example.majd.avwave;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends Host {

    /** Types the text and returns the rows shown, each as its texts with the highlighted part in brackets. */
    private static String search(Activity search, String text) {
        ((EditText) search.findViewById(R.id.searchEditText)).setText(text);
        // The rows are read only after Host.idle(20), so what counts is what the list has laid out
        // by then. Rows are joined with " / ", and an empty list gives an empty string.
        Host.idle(20);
        ListView list = search.findViewById(R.id.search_listView);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            b.append(i == 0 ? "" : " / ").append(texts(list.getChildAt(i)).trim());
        return b.toString();
    }

    /**
     * Walks the views depth first and collects the text of each visible TextView in order, each
     * followed by a space. A row with a name and an artist reads "b[rav]o Tester " before search()
     * trims it. Hidden views and views that are not TextViews give an empty string.
     */
    private static String texts(View view) {
        if (view instanceof ViewGroup) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            return b.toString();
        }
        if (!(view instanceof TextView) || view.getVisibility() != View.VISIBLE)
            return "";
        CharSequence text = ((TextView) view).getText();
        // A ForegroundColorSpan marks the highlight. With text "bravo" and a span from 1 to 4, the
        // three subSequences give "b" + "[rav]" + "o".
        if (text instanceof Spanned)
            for (ForegroundColorSpan span : ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)) {
                int start = ((Spanned) text).getSpanStart(span), end = ((Spanned) text).getSpanEnd(span);
                text = text.subSequence(0, start) + "[" + text.subSequence(start, end) + "]" + text.subSequence(end, text.length());
            }
        return text + " ";
    }

    @Test
    public void searchAudioByNameOrArtistAndPlayResult() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3", "Charlie.m4a");
        MusicActivity music = Host.startMusic();
        shadowOf(music).clickMenuItem(R.id.menuSearch);
        Activity search = Host.next(music);
        View nothing = search.findViewById(R.id.search_nothing_found);

        // Matching ignores case, and only Bravo's name contains "rav".
        assertEquals("b[rav]o Tester", search(search, "RAV"));
        // Every sample has the artist Tester, so "Test" lists all three with the artist
        // highlighted, and the empty-result view stays hidden.
        assertEquals("Alpha [test]er / Bravo [test]er / Charlie [test]er", search(search, "Test"));
        assertEquals(View.GONE, nothing.getVisibility());
        // A query with no match empties the list and shows the nothing-found view.
        assertEquals("", search(search, "zulu"));
        assertEquals(View.VISIBLE, nothing.getVisibility());

        assertEquals("[char]lie Tester", search(search, "char"));
        ListView list = search.findViewById(R.id.search_listView);
        // Clicking the single result plays it, and the music screen's play bar shows its name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Charlie", Constant.audioExpandObject.getName());
        assertTrue(Constant.isAudioPlay);
        assertEquals("Charlie", ((TextView) music.findViewById(R.id.playAndInfo_textView)).getText().toString());
    }

    @Test
    public void searchVideosByName() throws Exception {
        Host.addSamples("Alpha.wav", "Delta.mp4", "Echo.avi");
        MusicActivity music = Host.startMusic();
        shadowOf(music).clickMenuItem(R.id.menuVideo);
        Activity videos = Host.next(music);
        shadowOf(videos).clickMenuItem(R.id.menuSearch);
        Activity search = Host.next(videos);
        // The video search lists only videos, with the duration as the second text, so the audio
        // file Alpha is not found.
        assertEquals("d[elt]a 0:02", search(search, "ELT"));
        assertEquals("", search(search, "alpha"));
    }
}
