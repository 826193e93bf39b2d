/*
 * Tests the JavaScript-to-Java callback path in two ways: end to end, by capturing what Example
 * prints, and directly, by calling $JsCallbacks$ entries fetched per presenter. The second test
 * asserts several things: each presenter gets one entry that is reused on repeat lookups, and an
 * entry runs its callbacks with its own presenter active. It also asserts that exceptions thrown
 * by a callback reach the caller unchanged, and that the caller's presenter is active again
 * afterwards.
 */
package org.calsabex.bck2brwsr.launcher.fximpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.PrintStream;

import net.java.html.boot.script.Scripts;
import org.junit.Test;
import org.netbeans.html.boot.spi.Fn;

public class JsCallbacksTest {
    @Test
    public void javaScriptCallsTheRunnableAndHandsOnEachMessage() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes to a UTF-8 buffer so it can be compared, and the finally block puts back the
        // real stream even if booting throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Example.main("one", "");
        } finally {
            System.setOut(out);
        }
        String nl = System.lineSeparator();
        assertEquals("run" + nl + "message: one" + nl + "run" + nl + "message: " + nl, printed.toString("UTF-8"));
    }

    @Test
    public void entryPerPresenterRunsCallbacksWithItsPresenterActive() throws Throwable {
        Fn.Presenter a = Scripts.createPresenter();
        Fn.Presenter b = Scripts.createPresenter();
        $JsCallbacks$ entryA;
        try (Closeable activation = Fn.activate(a)) {
            entryA = $JsCallbacks$.VM.current();
            assertSame(entryA, $JsCallbacks$.VM.current());
        }
        try (Closeable activation = Fn.activate(b)) {
            assertNotSame(entryA, $JsCallbacks$.VM.current());
            Fn.Presenter[] seen = new Fn.Presenter[1];
            // entryA was fetched while presenter a was active but is called here under b, so the
            // handler records which presenter it actually sees.
            entryA.org_calsabex_bck2brwsr_launcher_fximpl_OnMessage$onMessage$Ljava_lang_String_2(
                message -> seen[0] = Fn.activePresenter(), "hi");
            assertSame(a, seen[0]);
            IllegalStateException thrown = new IllegalStateException();
            try {
                entryA.java_lang_Runnable$run$(() -> {
                    throw thrown;
                });
                fail("the Runnable's exception must reach the caller");
            } catch (IllegalStateException ex) {
                assertSame(thrown, ex);
            }
            assertSame(b, Fn.activePresenter());
        }
    }
}
