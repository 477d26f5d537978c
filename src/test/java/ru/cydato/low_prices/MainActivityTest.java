package ru.cydato.low_prices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnTopSales() {
        launch();
        waitFor(() -> !rows().isEmpty());
        assertEquals("Top sales", activity.getTitle().toString());
        assertEquals(20, rows().size());
        System.out.println(rows().get(0).getName());
    }
}
