/*
 * Loads subtitle cues from a raw resource into a static list and shows the one that matches a
 * VideoView's position. parseSrt must run before showSRT; while the list is empty, showSRT blanks
 * the text.
 */
package com.valronor.universal.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.VideoView;

import com.valronor.universal.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 字幕: parses the intro video's subtitles (res/raw/course_introduction_1_srt) and shows the cue for
 * the video's position.
 */
public class SrtParser {

    /**
     * Shared by every caller: parseSrt empties and refills it, showSRT only reads it.
     */
    private static final List<Srt> srtList = new ArrayList<>();

    /**
     * Reads the SRT blocks (index, "begin --> end", text lines, blank line), replacing earlier ones.
     */
    public static void parseSrt(Context context) {
        srtList.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.course_introduction_1_srt), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Index lines and any text outside a block are skipped; only a line with the arrow
                // opens a cue.
                if (!line.contains("-->")) {
                    continue;
                }
                String[] times = line.split("-->");
                StringBuilder body = new StringBuilder();
                // Text lines run until a blank line or end of file; a block with no text lines
                // gets an empty body.
                while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                    // Lines of one cue are joined with '\n', with none at the end.
                    if (body.length() > 0) {
                        body.append('\n');
                    }
                    body.append(line);
                }
                srtList.add(new Srt(toMillis(times[0]), toMillis(times[1]), body.toString()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cue whose time span holds the video's position, or nothing between cues.
     */
    public static void showSRT(VideoView videoView, TextView textView) {
        int position = videoView.getCurrentPosition();
        for (Srt srt : srtList) {
            // Both ends are inclusive, and the first cue in file order that matches wins.
            if (position >= srt.begin && position <= srt.end) {
                textView.setText(srt.body);
                return;
            }
        }
        textView.setText("");
    }

    /**
     * "HH:MM:SS,mmm" to milliseconds.
     */
    private static int toMillis(String time) {
        // "00:01:02,500" splits into 00, 01, 02, 500 and gives ((0*60+1)*60+2)*1000+500 = 62500
        // ms; a dot before the milliseconds splits the same way.
        String[] parts = time.trim().split("[:,.]");
        return ((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60
                + Integer.parseInt(parts[2])) * 1000 + Integer.parseInt(parts[3]);
    }

    private static class Srt {
        final int begin;
        final int end;
        final String body;

        Srt(int begin, int end, String body) {
            this.begin = begin;
            this.end = end;
            this.body = body;
        }
    }
}
