/*
 * Checks that each given text field is non-empty. An empty field gets the alert background, and a
 * filled one gets the normal background back.
 */
package com.eltenia.toyitaxiusuario.Tools;

import android.widget.EditText;

import com.eltenia.toyitaxiusuario.R;

import java.util.ArrayList;
import java.util.Iterator;

public class FormTools {

    public static boolean validateFill(ArrayList<EditText> inputs){

        boolean isValid = true;

        EditText input;

        for(Iterator<EditText> i = inputs.iterator(); i.hasNext(); ) {

            input = i.next();

            // The loop does not stop at the first empty field, so every empty field is marked in
            // one pass. A field holding only spaces counts as filled, and an empty list returns
            // true.
            if(input.getText().toString().equals("")){

                input.setBackgroundResource(R.drawable.custom_edittext_alert);

                isValid = false;
            }else{

                input.setBackgroundResource(R.drawable.custom_edittext);
            }
        }

        return isValid;
    }
}
