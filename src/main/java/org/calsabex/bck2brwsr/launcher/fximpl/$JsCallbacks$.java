/*
 * Keeps a chain of callback entries, one per presenter, headed by VM, and calls Runnable.run or
 * OnMessage.onMessage with an entry's presenter activated. current() walks the chain to pick or
 * add the entry for the active presenter. The raw variants first convert a JavaScript-side object
 * to Java when the presenter supports it.
 */
package org.calsabex.bck2brwsr.launcher.fximpl;

import java.io.Closeable;

import org.netbeans.html.boot.spi.Fn;

public final class $JsCallbacks$ {
    /**
     * Head of the chain that current() walks; it is built with a null presenter.
     */
    static final $JsCallbacks$ VM = new $JsCallbacks$(null);

    private final Fn.Ref<?> ref;
    /**
     * Link to the following entry; current() appends and unlinks entries through it.
     */
    private $JsCallbacks$ next;

    private $JsCallbacks$(Fn.Presenter p) {
        this.ref = Fn.ref(p);
    }

    /**
     * Finds the entry bound to the active presenter, dropping entries whose
     * presenter is gone, and appends a new entry when none matches.
     */
    final synchronized $JsCallbacks$ current() {
        Fn.Presenter now = Fn.activePresenter();
        $JsCallbacks$ thiz = this;
        $JsCallbacks$ prev = null;
        for (;;) {
            if (thiz.ref != null) {
                Fn.Presenter thizPresenter = thiz.ref.presenter();
                if (thizPresenter == null) {
                    // A dead head entry (prev null) is kept, not unlinked; only entries after it
                    // can be dropped.
                    if (prev != null) {
                        prev.next = thiz.next;
                    }
                } else {
                    if (thizPresenter == now) {
                        return thiz;
                    }
                }
            }
            if (thiz.next == null) {
                // With no match at the tail, a new entry is appended and returned; e.g. for VM→A
                // with A bound to another presenter, the chain becomes VM→A→new.
                return thiz.next = new $JsCallbacks$(now);
            }
            prev = thiz;
            thiz = thiz.next;
        }
    }

    public Object java_lang_Runnable$run$(Runnable self) throws Throwable {
        Fn.Presenter p = ref.presenter();
        // Closing in finally deactivates the presenter even when run throws.
        Closeable activation = Fn.activate(p);
        try {
            self.run();
            return null;
        } finally {
            activation.close();
        }
    }

    public Object raw$java_lang_Runnable$run$(Object self) throws Throwable {
        Fn.Presenter p = ref.presenter();
        // When the presenter is not a FromJavaScript, self is cast to Runnable unconverted.
        if (p instanceof Fn.FromJavaScript) {
            self = ((Fn.FromJavaScript) p).toJava(self);
        }
        Closeable activation = Fn.activate(p);
        try {
            ((Runnable) self).run();
            return null;
        } finally {
            activation.close();
        }
    }

    public Object org_calsabex_bck2brwsr_launcher_fximpl_OnMessage$onMessage$Ljava_lang_String_2(
        OnMessage self, java.lang.String message
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        Closeable activation = Fn.activate(p);
        try {
            self.onMessage(message);
            return null;
        } finally {
            activation.close();
        }
    }

    public Object raw$org_calsabex_bck2brwsr_launcher_fximpl_OnMessage$onMessage$Ljava_lang_String_2(
        Object self, java.lang.String message
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        if (p instanceof Fn.FromJavaScript) {
            self = ((Fn.FromJavaScript) p).toJava(self);
        }
        // Conversion happens before activation, so toJava runs outside the activated scope.
        Closeable activation = Fn.activate(p);
        try {
            ((OnMessage) self).onMessage(message);
            return null;
        } finally {
            activation.close();
        }
    }
}
