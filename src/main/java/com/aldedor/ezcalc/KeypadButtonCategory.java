/*
 * Groups keypad keys; each KeypadButton constant is constructed with one of these.
 */
package com.aldedor.ezcalc;

public enum KeypadButtonCategory {

    MEMORY, NUMBER, SIGN_CHG, CONST, HISTORY, SINGLEOP, TIP, DUALOP, TRIGOP,
    CLEAR, RESULT, SHIFT, MODES, PARENS, OTHER, DUMMY

}
