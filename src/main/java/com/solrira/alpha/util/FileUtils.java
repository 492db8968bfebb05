/*
 * Parses the first line of a named private file as an integer, treating a missing file as zero.
 */
package com.solrira.alpha.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a count kept as decimal text in one of the app's private files.
 */
public class FileUtils {
    /**
     * Returns the number stored in the private file of that name, or 0 when there is no such file
     * yet.
     */
    public static Integer readInt(String name, Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(name)))) {
            // Only the first line counts, trimmed: "4" gives 4; an empty file or non-numeric text
            // throws an unchecked exception from here.
            return Integer.valueOf(reader.readLine().trim());
        } catch (FileNotFoundException e) {
            // No file yet means nothing was counted, so counting starts from 0.
            return 0;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }
}
