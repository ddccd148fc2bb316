/*
 * Checks the packed layout resources under Robolectric. Layout names come from the files in
 * src/main/res/layout, and each layout is inflated with an inflater carrying the manifest's app
 * theme. Every android:onClick value found in a layout must be a public MainActivity method that
 * takes a View. The public on…Click(View) methods of MainActivity must also equal the onClick
 * names in activity_main.
 */
package com.sylefen.posweb_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.sylefen.pwjar.cards.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The app's layouts, as aapt packed them, inflate under the app theme, and every android:onClick
 * in them names a public handler of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Namespace URI under which the parser exposes android: attributes.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * The path is relative, so the tests need the module directory as the working directory;
     * dropping ".xml" turns file names into resource names.
     */
    private static List<String> appLayouts() {
        List<String> names = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            names.add(file.replace(".xml", ""));
        }
        return names;
    }

    @Test
    public void everyLayoutInflates() {
        Application app = RuntimeEnvironment.getApplication();
        // The cards inflate in MainActivity, under the theme the manifest gives.
        Context themed = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        List<String> names = appLayouts();
        // Guards against an empty list, which would let the loop below pass without checking
        // anything.
        assertTrue(names.contains("activity_main"));
        StringBuilder broken = new StringBuilder();
        for (String name : names) {
            int id = app.getResources().getIdentifier(name, "layout", app.getPackageName());
            try {
                // A parent is passed with attachToRoot false so layout parameters resolve without
                // the view being added to it.
                assertNotNull(inflater.inflate(id, new FrameLayout(themed), false));
            } catch (Throwable t) {
                broken.append(name).append(": ").append(t).append('\n');
            }
        }
        // Comparing with "" puts every failure, one per line, into the assertion message.
        assertEquals("", broken.toString());
    }

    /**
     * Walks the compiled layout XML with the pull parser and collects the onClick value of each
     * start tag that has one; the TreeSet sorts the values and drops duplicates.
     */
    private static Set<String> onClickNames(Application app, String layout) throws Exception {
        Set<String> names = new TreeSet<>();
        XmlResourceParser parser = app.getResources().getLayout(
                app.getResources().getIdentifier(layout, "layout", app.getPackageName()));
        for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
            if (ev == XmlPullParser.START_TAG && parser.getAttributeValue(ANDROID_NS, "onClick") != null) {
                names.add(parser.getAttributeValue(ANDROID_NS, "onClick"));
            }
        }
        return names;
    }

    @Test
    public void everyOnClickNamesAHandlerAndTheDrawerHasThemAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String layout : appLayouts()) {
            for (String handler : onClickNames(app, layout)) {
                // getMethod throws NoSuchMethodException when no public method of that name takes
                // exactly one View, which fails the test.
                MainActivity.class.getMethod(handler, View.class);
            }
        }
        Set<String> handlers = new TreeSet<>();
        for (Method m : MainActivity.class.getMethods()) {
            // getMethods also returns inherited public methods; only names matching on…Click with
            // a single View parameter count as handlers.
            if (m.getName().matches("on\\w+Click") && Arrays.equals(m.getParameterTypes(), new Class<?>[]{View.class})) {
                handlers.add(m.getName());
            }
        }
        // Equality both ways: every handler must be wired in activity_main, and every onClick
        // there must be a handler.
        assertEquals(handlers, onClickNames(app, "activity_main"));
    }
}
