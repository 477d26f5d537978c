/*
 * Checks that every parser gives an empty result instead of throwing, both when the error sits
 * under the request name and when results is missing altogether.
 */
package ru.cydato.low_prices;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.cydato.low_prices.JSON.JsonEPN;

public class JsonEPNTest {

    @Test
    public void parsersGiveNothingForAnErrorAnswer() {
        JsonEPN jsonEPN = new JsonEPN();
        String error = "{\"results\": {\"request\": {\"error\": \"Unknown action\"}}}";
        assertTrue(jsonEPN.jsonParseCate(error).isEmpty());
        assertTrue(jsonEPN.jsonParseOfferGetArray(error).isEmpty());
        assertNull(jsonEPN.jsonParseOffer(error));
        assertTrue(jsonEPN.jsonParseOfferGetArray("{\"error\": \"Bad key\"}").isEmpty());
    }
}
