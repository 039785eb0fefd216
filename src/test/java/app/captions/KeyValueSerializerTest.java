/*
 * Checks that KeyValueSerializer joins params as key|value with commas, in insertion order. Empty
 * values (z, a) are dropped and spaces are kept; with no params the result is "".
 */
package app.captions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyValueSerializerTest {

    @Test
    public void joinsNonEmptyPairsInInsertionOrder() {
        KeyValueSerializer serializer = new KeyValueSerializer();
        serializer.getParams().put("z", "");
        serializer.getParams().put("b", "1");
        serializer.getParams().put("a", "");
        serializer.getParams().put("c", "x y");

        assertEquals("b|1,c|x y", serializer.serialize());
        assertEquals("", new KeyValueSerializer().serialize());
    }
}
