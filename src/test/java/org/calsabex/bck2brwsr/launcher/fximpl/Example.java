/*
 * Boots a script-engine presenter whose executor runs tasks on the calling thread, loads this
 * class into it and invokes run. For each argument, run enters JavaScript, which calls a Runnable
 * and then an OnMessage with that argument.
 */
package org.calsabex.bck2brwsr.launcher.fximpl;

import net.java.html.boot.BrowserBuilder;
import net.java.html.boot.script.Scripts;
import net.java.html.js.JavaScriptBody;

public final class Example {
    @JavaScriptBody(args = { "r", "m", "msg" }, javacall = true, body =
        "r.@java.lang.Runnable::run()();\n"
        + "m.@org.calsabex.bck2brwsr.launcher.fximpl.OnMessage::onMessage(Ljava/lang/String;)(msg);\n")
    static native void callBack(Runnable r, OnMessage m, String msg);

    public static void main(String... args) {
        BrowserBuilder.newBrowser(Scripts.newPresenter().executor(Runnable::run).build())
            .loadClass(Example.class).loadPage("file:/dev/null").invoke("run", args).showAndWait();
    }

    public static void run(String... args) {
        for (String arg : args) {
            // For the arguments "one" and "", this prints run, message: one, run, and then
            // message: with nothing after the colon.
            callBack(() -> System.out.println("run"), message -> System.out.println("message: " + message), arg);
        }
    }
}
