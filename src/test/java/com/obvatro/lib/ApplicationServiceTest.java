/*
 * Checks the per-thread application service. newCurrent makes a service current for the calling
 * thread only, holding its user, locale, attributes and system messages. Release, or closing the
 * service, clears it again, so Current returns null.
 */
package com.obvatro.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ApplicationServiceTest {

    /**
     * Clears the current service so that one test's user does not carry into the next test run on
     * the same thread.
     */
    @AfterEach
    void release() {
        ApplicationService.release();
    }

    @Test
    void sessionHoldsUserLocaleAttributesAndMessages() {
        ApplicationService service = ApplicationService.newCurrent("jsmith", Locale.ENGLISH);

        assertSame(service, ApplicationService.Current());
        assertEquals("jsmith", ApplicationService.getCurrentUsername());
        assertEquals(Locale.ENGLISH, service.getLocale());
        assertNull(service.getConn());
        service.setAttribute("basket", 5);
        service.setUserHostNameOrIp("client-host");
        assertEquals(5, service.getAttribute("basket"));
        // The client host is stored as an ordinary attribute under the CLIENTIP key.
        assertEquals("client-host", service.getAttribute(ApplicationService.CLIENTIP));
        service.addSystemMessage("saved");
        service.addSystemMessageTranslated("label_not_translated");
        // A label with no translation comes back as the label key itself, and messages keep the
        // order in which they were added.
        assertEquals(Arrays.asList("saved", "label_not_translated"), service.getSystemMessages());
    }

    @Test
    void oneServicePerThreadUntilReleased() throws Exception {
        ApplicationService mine = ApplicationService.newCurrent("main");
        AtomicReference<Object> seenByWorker = new AtomicReference<Object>("unset");
        AtomicReference<String> workerUser = new AtomicReference<String>();
        Thread worker = new Thread(() -> {
            seenByWorker.set(ApplicationService.Current());
            ApplicationService.newCurrent("worker");
            workerUser.set(ApplicationService.getCurrentUsername());
            ApplicationService.release();
        });
        worker.start();
        worker.join();

        // The worker is a fresh thread, so it sees no service, and its own newCurrent and release
        // leave the main thread's service in place.
        assertNull(seenByWorker.get());
        assertEquals("worker", workerUser.get());
        assertSame(mine, ApplicationService.Current());
        assertEquals("main", ApplicationService.getCurrentUsername());

        try (ApplicationService second = ApplicationService.newCurrent("second")) {
            assertSame(second, ApplicationService.Current());
        }
        // Closing the second service leaves no current service, not the earlier one, so newCurrent
        // replaces the thread's service rather than stacking it.
        assertNull(ApplicationService.Current());
        assertNull(ApplicationService.getCurrentUsername());
    }
}
