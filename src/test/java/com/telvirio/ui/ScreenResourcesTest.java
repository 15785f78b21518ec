/*
 * Reads every Java file under src/main/java as one string and runs each LOOKUPS pattern over it,
 * collecting resource names and their types. It asserts that each name resolves through
 * getIdentifier in the app's package, gathering missing ones as type/name with the file. Then it
 * collects every id declared with @+id in the XML under src/main/res and asserts each one was
 * among the looked-up ids.
 */
package com.telvirio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import support.StartHarness;

/**
 * Every resource the SDK's screens look up by name (layouts, view ids, strings, styles, colours,
 * drawables) exists in src/main/res, and the layouts declare only ids that the code looks up.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenResourcesTest extends StartHarness {
    // {pattern, type}: the names are group 1, or every "bk_..." literal in the match when the type
    // starts with '*'; type "?" takes the type from group 2 (getId(name, type)).
    private static final String[][] LOOKUPS = {
            {"(?:findView|findViewByName|getViewId)\\s*\\(\\s*\"(\\w+)\"", "id"},
            {"(?:getId|getResId)\\((?:[\\w.()]+,\\s*)?\"(\\w+)\",\\s*\"(\\w+)\"", "?"},
            {"(?:getStringRes|getString)\\([^;]*", "*string"},
            {"getColorId\\([^;]*", "*color"},
            {"getDrawable(?:Id)?\\([^;]*", "*drawable"},
            {"\"(BK_\\w+)\"", "style"},
            {"getLayoutName\\(\\)\\s*\\{[^}]*?return \"(\\w+)\"", "layout"},
    };

    @Test
    public void everyResourceLookedUpByNameExistsAndLayoutsHoldOnlyLookedUpIds() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        Set<String> missing = new TreeSet<>(), lookedUpIds = new TreeSet<>();
        for (Path file : files(Paths.get("src/main/java"), ".java")) {
            // The whole file is one string, so [^;]* in the starred patterns can run across line
            // breaks until the statement's semicolon.
            String src = new String(Files.readAllBytes(file), "UTF-8");
            for (String[] lookup : LOOKUPS) {
                Matcher m = Pattern.compile(lookup[0]).matcher(src);
                while (m.find()) {
                    // "?" rows take the type from the call's second string; the others strip the
                    // leading '*'.
                    String type = lookup[1].equals("?") ? m.group(2) : lookup[1].replace("*", "");
                    List<String> names = new ArrayList<>();
                    if (lookup[1].startsWith("*")) {
                        // Starred patterns match up to the next ';', so each "bk_..." literal in
                        // that statement counts; for example, getString(c ? "bk_a" : "bk_b")
                        // yields both bk_a and bk_b.
                        Matcher lit = Pattern.compile("\"(bk_\\w+)\"").matcher(m.group());
                        while (lit.find()) names.add(lit.group(1));
                    } else {
                        names.add(m.group(1));
                    }
                    for (String name : names) {
                        if (type.equals("id")) lookedUpIds.add(name);
                        // getIdentifier returns 0 when no resource of that name and type exists.
                        if (app.getResources().getIdentifier(name, type, app.getPackageName()) == 0) {
                            missing.add(type + "/" + name + " (" + file.getFileName() + ")");
                        }
                    }
                }
            }
        }
        assertEquals(Collections.emptySet(), missing);
        // Ensures the id patterns really matched, so the checks above and below are not passing on
        // nothing.
        assertTrue(lookedUpIds.contains("act_login_email") && lookedUpIds.contains("item_account_name"));

        Set<String> unused = new TreeSet<>();
        for (Path layout : files(Paths.get("src/main/res"), ".xml")) {
            // Only declarations (@+id/) are collected; references (@id/) are not.
            Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(new String(Files.readAllBytes(layout), "UTF-8"));
            while (m.find()) {
                if (!lookedUpIds.contains(m.group(1))) unused.add(layout.getFileName() + ": " + m.group(1));
            }
        }
        assertEquals(Collections.emptySet(), unused);
    }

    private static Set<Path> files(Path root, String suffix) throws IOException {
        try (Stream<Path> s = Files.walk(root)) {
            // A TreeSet gives a sorted, repeatable order, and try-with-resources closes the
            // directory walk.
            return s.filter(p -> p.toString().endsWith(suffix)).collect(Collectors.toCollection(TreeSet::new));
        }
    }
}
