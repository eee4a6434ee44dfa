/*
 * Checks how two JSON parsers treat server answers that are not the expected data. The error
 * reader must give an Errors with a non-empty message for a JSON fault, for bare text and for an
 * empty answer, and the item reader must give an empty list instead of failing.
 */
package com.cyvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvaria.JSONParser.ItemsDetailsGetter;
import com.cyvaria.JSONParser.MagentoErrorGetter;
import com.cyvaria.model.Errors;

import org.junit.Test;

/** The rules the screens rest on when they read a failed or unreadable answer. */
public class ParserTest {

    @Test
    public void errorIsReadFromEveryShapeOfFailedAnswer() {
        // The constructor argument is null here, so getError is expected to work without it.
        MagentoErrorGetter getter = new MagentoErrorGetter(null);
        Errors error = getter.getError("{\"code\":\"1091\",\"message\":\"Cart is empty.\"}");
        assertEquals("1091", error.code);
        assertEquals("Cart is empty.", error.message);
        assertEquals("Invalid login or password.", getter.getError("Invalid login or password.").message);
        for (String blank : new String[] {"", "false", null}) {
            assertNotNull(getter.getError(blank).message);
            assertTrue(getter.getError(blank).message.length() > 0);
        }
    }

    @Test
    public void unreadableAnswersGiveEmptyLists() {
        ItemsDetailsGetter getter = new ItemsDetailsGetter();
        assertTrue(getter.getItems("{\"code\":\"5\",\"message\":\"Session expired.\"}").isEmpty());
        assertTrue(getter.getItems(null).isEmpty());
    }
}
