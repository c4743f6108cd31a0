/*
 * Unit tests of ArrayTools.quicksort on Taxi lists. The taxis helper numbers taxis 1, 2, 3 and so
 * on in the order the distances are given, and ids joins their ids, so each expected string spells
 * out the sorted order.
 */
package com.eltenia.toyitaxiusuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.eltenia.toyitaxiusuario.Models.Taxi;
import com.eltenia.toyitaxiusuario.Tools.ArrayTools;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ArrayToolsTest {

    private static ArrayList<Taxi> taxis(float... distances) {
        ArrayList<Taxi> list = new ArrayList<>();
        for (int i = 0; i < distances.length; i++) list.add(new Taxi(i + 1, 0, 0, distances[i]));
        return list;
    }

    private static String ids(ArrayList<Taxi> list) {
        StringBuilder b = new StringBuilder();
        for (Taxi t : list) b.append(t.getId());
        return b.toString();
    }

    @Test
    public void sortsByDistanceKeepingEveryTaxi() {
        // Distances 300, 950, 120, 700 and 40 belong to ids 1 to 5, so ascending order gives 5
        // (40), 3 (120), 1 (300), 4 (700) and 2 (950).
        assertEquals("53142", ids(ArrayTools.quicksort(taxis(300, 950, 120, 700, 40))));
        // Equal distances: both stay, nothing is lost or doubled around the pivot.
        assertEquals("3124", ids(ArrayTools.quicksort(taxis(200, 200, 50, 900))));
        // A list that is already in order stays as it is.
        assertEquals("12", ids(ArrayTools.quicksort(taxis(10, 20))));
    }

    @Test
    public void emptyAndSingleListsComeBackAsThey() {
        ArrayList<Taxi> empty = taxis(), one = taxis(5);
        // Lists of zero or one taxi are returned as the same instance, not copied.
        assertSame(empty, ArrayTools.quicksort(empty));
        assertSame(one, ArrayTools.quicksort(one));
        assertEquals(Arrays.asList(one.get(0)), ArrayTools.quicksort(one));
    }
}
