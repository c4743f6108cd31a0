/*
 * Sorts taxis by ascending getDistance() with a recursive quicksort that builds new lists rather
 * than swapping in place. concatenate joins the sorted lower list, the pivot and the sorted upper
 * list.
 */
package com.eltenia.toyitaxiusuario.Tools;

import com.eltenia.toyitaxiusuario.Models.Taxi;

import java.util.ArrayList;

public class ArrayTools {


    public static ArrayList<Taxi> quicksort(ArrayList<Taxi> array) {

        if(array.size() <= 1) {

            // Lists of size 0 or 1 are returned as the same object, not as a copy.
            return array;
        }

        // The pivot index is ceil(size/2), which stays below size for any size of two or more. For
        // example, size 5 gives index 3 and size 2 gives index 1.
        int half = (int) Math.ceil(array.size() / 2.0);

        Taxi pivot = array.get(half);

        ArrayList<Taxi> first = new ArrayList();
        ArrayList<Taxi> last = new ArrayList();

        for(int i = 0; i < array.size(); ++i) {

            if(array.get(i).getDistance() <= pivot.getDistance()) {

                // Ties with the pivot go to the lower list. The pivot itself is skipped here and
                // added back once by concatenate, so no taxi is lost or duplicated.
                if(i != half){

                    first.add(array.get(i));
                }
            }else{

                last.add(array.get(i));
            }
        }

        return concatenate(quicksort(first), pivot, quicksort(last));
    }

    private static ArrayList<Taxi> concatenate(ArrayList<Taxi> array, Taxi pivot, ArrayList<Taxi> array2) {

        ArrayList<Taxi> concatenate = new ArrayList<>();

        for(int i = 0; i < array.size(); i++){

            concatenate.add(array.get(i));
        }

        concatenate.add(pivot);

        for(int i = 0; i < array2.size(); i++){

            concatenate.add(array2.get(i));
        }

        return concatenate;
    }
}
