/*
 * Starts the document web app with a mocked WebApp that holds no license, and checks that the
 * evaluation notice is added to the page comment, that desktop init registers a
 * DocumentRuntime.Init listener, and that this listener returns a Docpad event unchanged.
 */
package io.ixdano.rt;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.*;

import io.ixdano.init.DocumentWebAppInit;
import io.obrifen.doc.ui.Docpad;

import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.sys.WebAppCtrl;
import org.zkoss.zk.ui.sys.WebAppsCtrl;
import org.zkoss.zk.ui.util.Configuration;

class DocumentRuntimeTest {
    @Test
    void withoutALicenseTheEvaluationNoticeGoesIntoThePageCommentAndDocpadEventsPass() throws Exception {
        WebApp wapp = mock(WebApp.class, withSettings().extraInterfaces(WebAppCtrl.class));
        WebAppsCtrl.setCurrent(wapp);
        Configuration config = new Configuration();
        when(wapp.getConfiguration()).thenReturn(config);
        // With "CE" as the current notice, the new one must begin with "CE -->\n<!-- " and end
        // with EVAL_ONLY, so the evaluation text sits in a page comment of its own after the
        // existing notice.
        when(wapp.getAttribute(Runtime.ZK_NOTICE)).thenReturn("CE");

        new DocumentWebAppInit().init(wapp);

        verify(wapp).setAttribute(eq(Runtime.ZK_NOTICE),
                argThat(notice -> ((String) notice).startsWith("CE -->\n<!-- ")
                        && ((String) notice).endsWith(Runtime.EVAL_ONLY)));
        Desktop desktop = mock(Desktop.class);
        config.invokeDesktopInits(desktop, null);
        verify(desktop).addListener(any(DocumentRuntime.Init.class));
        Event event = new Event("onClick", new Docpad());
        assertSame(event, new DocumentRuntime.Init().beforeProcessEvent(event));
        // Clearing the current web app keeps the mock from leaking into other tests.
        WebAppsCtrl.setCurrent((WebApp) null);
    }
}
