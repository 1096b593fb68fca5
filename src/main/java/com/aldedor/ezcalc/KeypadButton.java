/*
 * Defines every calculator key as a constant with three fixed values: the label shown on the key,
 * the text the key adds to the written equation, and a KeypadButtonCategory that groups it. The
 * constructor stores all three, and getText and getEquationText return the first two; the category
 * field has package access and no getter. The constants carry no behaviour, so what a key does is
 * decided by whichever code reads these values. Declaration order sets each constant's ordinal()
 * and the order returned by values().
 */
package com.aldedor.ezcalc;

/**
 * Labels and equation texts are not unique. CLEAR_ALL and C_HEX both use C for both texts, and
 * E_HEX's equation text E is the same as E_EXP's. Code that must tell keys apart should compare
 * the constants rather than their strings.
 */
public enum KeypadButton {
    // Memory
    M_CLEAR("MC","MC", KeypadButtonCategory.MEMORY),
    /**
     * Memory keys, like the clear and mode keys below, pass the same string as label and equation
     * text, so getText and getEquationText return equal values for them.
     */
    M_RECALL("MR","MR", KeypadButtonCategory.MEMORY),
    M_STORE("MS","MS", KeypadButtonCategory.MEMORY),
    M_ADD("M+","M+", KeypadButtonCategory.MEMORY),
    M_SUB("M-","M-", KeypadButtonCategory.MEMORY),
    M_MULTI_RECALL("Rcl", "Rcl", KeypadButtonCategory.MEMORY),
    M_MULTI_STORE("Sto", "Sto", KeypadButtonCategory.MEMORY),

    // C/CE/Backspace
    BACKSPACE("\u21A9", "\u21A9", KeypadButtonCategory.CLEAR),   // Leftwards arrow with hook
    /**
     * BACKSPACE above and these two share category CLEAR. CLEAR_ENTRY and CLEAR_ALL differ only in
     * their texts, so any difference in effect must come from code that matches the constant.
     */
    CLEAR_ENTRY("CE","CE", KeypadButtonCategory.CLEAR),
    CLEAR_ALL("C","C", KeypadButtonCategory.CLEAR),

    // Function and mode buttons
    ANGLE_MODE("\u2221","\u2221", KeypadButtonCategory.MODES),
    /**
     * MODES holds ANGLE_MODE above and these three, each with identical label and equation text.
     */
    BASE_MODE("Base","Base", KeypadButtonCategory.MODES),
    DECIMAL_MODE("Mode","Mode", KeypadButtonCategory.MODES),
    DIGITS("Dgts","Dgts", KeypadButtonCategory.MODES),

    // Numeric
    DECIMAL_SEP(".",".", KeypadButtonCategory.NUMBER),
    /**
     * Category NUMBER covers the decimal separator, the ten decimal digits and the six hex digits
     * A to F, so a NUMBER check alone admits letters. Keys valid only in a higher base need a
     * separate test against the constant.
     */
    ZERO("0","0", KeypadButtonCategory.NUMBER),
    ONE("1","1", KeypadButtonCategory.NUMBER),
    TWO("2","2", KeypadButtonCategory.NUMBER),
    THREE("3","3", KeypadButtonCategory.NUMBER),
    FOUR("4","4", KeypadButtonCategory.NUMBER),
    FIVE("5","5", KeypadButtonCategory.NUMBER),
    SIX("6","6", KeypadButtonCategory.NUMBER),
    SEVEN("7","7", KeypadButtonCategory.NUMBER),
    EIGHT("8","8", KeypadButtonCategory.NUMBER),
    NINE("9","9", KeypadButtonCategory.NUMBER),
    A_HEX("A","A", KeypadButtonCategory.NUMBER),
    B_HEX("B","B", KeypadButtonCategory.NUMBER),
    C_HEX("C","C", KeypadButtonCategory.NUMBER),
    D_HEX("D","D", KeypadButtonCategory.NUMBER),
    E_HEX("E","E", KeypadButtonCategory.NUMBER),
    F_HEX("F","F", KeypadButtonCategory.NUMBER),

    // Sign
    SIGN("\u00B1", "[\u00B1]", KeypadButtonCategory.SIGN_CHG), // Sign change
    /**
     * SIGN above is the only SIGN_CHG key and brackets its symbol for the equation. E_EXP is the
     * only OTHER key; its label Exp becomes just E in the equation text.
     */
    E_EXP("Exp", "E", KeypadButtonCategory.OTHER),
    // Dual ops
    COMBIN("Cn,r", "[Cn,r]", KeypadButtonCategory.DUALOP),     // Combination ("n choose r")
    /**
     * DUALOP mixes two equation-text forms. The arithmetic, bitwise and shift keys pad their
     * symbol with a space on each side, so PLUS writes " + " for the label "+". COMBIN, PERM,
     * X_TO_Y and ROOT instead use a bracketed name such as [Cn,r]. Bitwise keys also drop the x
     * and y of their labels, so XOR_OP shows x^y but writes " ^ ".
     */
    PERM("Pn,r", "[Pn,r]", KeypadButtonCategory.DUALOP),    // Permutation ("n permute r")
    PLUS("+", " + ", KeypadButtonCategory.DUALOP),
    MINUS("-", " - ", KeypadButtonCategory.DUALOP),
    MULTIPLY("*", " * ", KeypadButtonCategory.DUALOP),
    DIV("/", " / ", KeypadButtonCategory.DUALOP),
    X_TO_Y("x\u02B8","[x\u02B8]", KeypadButtonCategory.DUALOP),    // x^y
    ROOT("\u02B8\u221Ax","[\u02B8\u221Ax]", KeypadButtonCategory.DUALOP), // y sqrt x (arbitrary root of x)
    XOR_OP("x^y", " ^ ", KeypadButtonCategory.DUALOP),
    AND_OP("x&y", " & ", KeypadButtonCategory.DUALOP),
    OR_OP("x|y", " | ", KeypadButtonCategory.DUALOP),
    RIGHT_SHFT("x\u226By", " \u226B ", KeypadButtonCategory.DUALOP), // x right-shift y
    // Single ops
    RECIPROC("1/x", "[1/x]", KeypadButtonCategory.SINGLEOP),
    /**
     * LEFT_SHFT sits among the single-operand keys but is built with DUALOP and the same spaced
     * form as RIGHT_SHFT, so code that groups by category treats it as a two-operand key.
     */
    LEFT_SHFT("x\u226Ay", " \u226A ", KeypadButtonCategory.DUALOP),  // x left-shift y
    PERCENT("%", "[%]", KeypadButtonCategory.SINGLEOP),
    /**
     * FACTORIAL and SQRT drop the operand letter from their bracketed equation text while SQUARE
     * keeps it, so neither text can be derived from the other by one fixed rule.
     */
    FACTORIAL("n!", "[!]", KeypadButtonCategory.SINGLEOP),
    SQRT("\u221Ax", "[\u221A]", KeypadButtonCategory.SINGLEOP),
    SQUARE("x\u00B2", "[x\u00B2]", KeypadButtonCategory.SINGLEOP),
    NOT_OP("~x", "[~]", KeypadButtonCategory.SINGLEOP),
    LN_X("ln", "[ln]", KeypadButtonCategory.SINGLEOP),  // natural log of x
    TEN_TO_X("10\u02E3", "[10\u02E3]", KeypadButtonCategory.SINGLEOP),  // ten to the power of x
    E_TO_X("\u212F\u02E3", "[\u212F\u02E3]", KeypadButtonCategory.SINGLEOP),  // (natural) e to the power of x
    LOG_X("log\u2081\u2080", "[log\u2081\u2080]", KeypadButtonCategory.SINGLEOP), // common log (base 10) of x
    /**
     * TRIG, HYPER, CONV and CONSTANT keep unbracketed equation text equal to their labels, unlike
     * the operations around them. TRIG carries TRIGOP like SINE, HYPER and CONV carry SINGLEOP
     * like the functions, and CONSTANT carries CONST like PI_VAL.
     */
    TRIG("Trig", "Trig", KeypadButtonCategory.TRIGOP), // Trig button
    HYPER("Hyp", "Hyp", KeypadButtonCategory.SINGLEOP), // Hyperbolic trig ops
    HSINE("hsin", "[hsin]", KeypadButtonCategory.SINGLEOP),
    HCOSINE("hcos", "[hcos]", KeypadButtonCategory.SINGLEOP),
    HTANGENT("htan", "[htan]", KeypadButtonCategory.SINGLEOP),
    // Inverse hyperbolic
    INVHSINE("hsin\u207B\u00B9", "[hsin\u207B\u00B9]", KeypadButtonCategory.SINGLEOP),
    /**
     * Inverse hyperbolic keys append the same suffix used by INVSINE to the hsin, hcos and htan
     * labels. All six hyperbolic keys are SINGLEOP, whereas the circular trig keys below are
     * TRIGOP.
     */
    INVHCOSINE("hcos\u207B\u00B9", "[hcos\u207B\u00B9]", KeypadButtonCategory.SINGLEOP),
    INVHTANGENT("htan\u207B\u00B9", "[htan\u207B\u00B9]", KeypadButtonCategory.SINGLEOP),

    CONV("Cnv", "Cnv", KeypadButtonCategory.SINGLEOP), // Conversion factors button
    CONSTANT("Cnst", "Cnst", KeypadButtonCategory.CONST),
    HISTORY("Hst","Hst", KeypadButtonCategory.HISTORY),
    // Trig buttons
    SINE("sin", "[sin]", KeypadButtonCategory.TRIGOP),
    /**
     * All six circular trig keys share TRIGOP with the TRIG key itself, so a category test alone
     * cannot separate that key from an actual trig function.
     */
    COSINE("cos", "[cos]", KeypadButtonCategory.TRIGOP),
    TANGENT("tan", "[tan]", KeypadButtonCategory.TRIGOP),
    INVSINE("sin\u207B\u00B9", "[sin\u207B\u00B9]", KeypadButtonCategory.TRIGOP),    // Inverse Sine (sin^-1)
    INVCOSINE("cos\u207B\u00B9", "[cos\u207B\u00B9]", KeypadButtonCategory.TRIGOP),
    INVTANGENT("tan\u207B\u00B9", "[tan\u207B\u00B9]", KeypadButtonCategory.TRIGOP),
    // Tips
    TIP_10("10%", "[10%]", KeypadButtonCategory.TIP),
    /**
     * Every tip key except TIP_USR names a fixed rate. All are TIP and bracket their label, so
     * TIP_10 shows 10% and writes [10%]. PERCENT also uses the % sign but is SINGLEOP.
     */
    TIP_15("15%", "[15%]", KeypadButtonCategory.TIP),
    TIP_18("18%", "[18%]", KeypadButtonCategory.TIP),
    TIP_20("20%", "[20%]", KeypadButtonCategory.TIP),
    TIP_USR("USR%", "[USR%]", KeypadButtonCategory.TIP),
    // Parens
    LEFT_PARENS("(","(", KeypadButtonCategory.PARENS),
    /**
     * Parenthesis keys use the bare character for both texts, with no spaces or brackets, unlike
     * the infix operators.
     */
    RIGHT_PARENS(")",")", KeypadButtonCategory.PARENS),
    // Constants
    PI_VAL("\u03C0","\u03C0", KeypadButtonCategory.CONST),    // pi
    /**
     * Constant keys use the bare symbol for both texts, unlike CONSTANT's Cnst label. CALCULATE
     * below is the only RESULT key and is padded like an infix operator.
     */
    E_VAL("\u212F", "\u212F", KeypadButtonCategory.CONST),    // e
    CALCULATE("=", " = ", KeypadButtonCategory.RESULT),
    // Misc
    SHIFT("SHFT","SHFT", KeypadButtonCategory.SHIFT),    // For shifting into 'second row' functions,
    // like arcsin, hyperbolic, etc.

    // Conversions
    DEG_TO_RAD("deg\u2192rad", "[deg\u2192rad]", KeypadButtonCategory.SINGLEOP),
    RAD_TO_DEG("rad\u2192deg", "[rad\u2192deg]", KeypadButtonCategory.SINGLEOP),
    DEG_TO_GRAD("deg\u2192grad", "[deg\u2192grad]", KeypadButtonCategory.SINGLEOP),
    GRAD_TO_DEG("grad\u2192deg", "[grad\u2192deg]", KeypadButtonCategory.SINGLEOP),
    RAD_TO_GRAD("rad\u2192grad", "[rad\u2192grad]", KeypadButtonCategory.SINGLEOP),
    GRAD_TO_RAD("grad\u2192rad", "[grad\u2192rad]", KeypadButtonCategory.SINGLEOP),
    DEG_TO_HMS("deg\u2192HMSs", "[deg\u2192HMSs]", KeypadButtonCategory.SINGLEOP),
    HMS_TO_DEG("HMSs\u2192deg", "[HMSs\u2192deg]", KeypadButtonCategory.SINGLEOP),
    // Distances
    FT_TO_M("ft\u2192m", "[ft\u2192m]", KeypadButtonCategory.SINGLEOP),
    M_TO_FT("m\u2192ft", "[m\u2192ft]", KeypadButtonCategory.SINGLEOP),
    IN_TO_CM("in\u2192cm", "[in\u2192cm]", KeypadButtonCategory.SINGLEOP),
    CM_TO_IN("cm\u2192in", "[cm\u2192in]", KeypadButtonCategory.SINGLEOP),
    LY_TO_M("light year\u2192m", "[light year\u2192m]", KeypadButtonCategory.SINGLEOP),
    M_TO_LY("m\u2192light year", "[m\u2192light year]", KeypadButtonCategory.SINGLEOP),
    MIL_TO_MM("mil\u2192mm", "[mil\u2192mm]", KeypadButtonCategory.SINGLEOP),
    MM_TO_MIL("mm\u2192mil", "[mm\u2192mil]", KeypadButtonCategory.SINGLEOP),
    MILE_TO_KM("mile\u2192km", "[mile\u2192km]", KeypadButtonCategory.SINGLEOP),
    KM_TO_MILE("km\u2192mile", "[km\u2192mile]", KeypadButtonCategory.SINGLEOP),
    NAUT_MILE_TO_M("naut. mile\u2192m", "[naut. mile\u2192m]", KeypadButtonCategory.SINGLEOP),
    M_TO_NAUT_MILE("m\u2192naut. mile", "[m\u2192naut. mile]", KeypadButtonCategory.SINGLEOP),
    PARSEC_TO_M("parsec\u2192m", "[parsec\u2192m]", KeypadButtonCategory.SINGLEOP),
    M_TO_PARSEC("m\u2192parsec", "[m\u2192parsec]", KeypadButtonCategory.SINGLEOP),
    YD_TO_M("yd\u2192m", "[yd\u2192m]", KeypadButtonCategory.SINGLEOP),
    M_TO_YD("m\u2192yd", "[m\u2192yd]", KeypadButtonCategory.SINGLEOP),
    // Mass
    LB_AV_TO_KG("lb(av)\u2192kg", "[lb(av)\u2192kg]", KeypadButtonCategory.SINGLEOP),
    KG_TO_LB_AV("kg\u2192lb(av)", "[kg\u2192lb(av)]", KeypadButtonCategory.SINGLEOP),
    GR_TO_MG("grain\u2192mg", "[grain\u2192mg]", KeypadButtonCategory.SINGLEOP),
    MG_TO_GR("mg\u2192grain", "[mg\u2192grain]", KeypadButtonCategory.SINGLEOP),
    OZ_AV_TO_G("oz(av)\u2192g", "[oz(av)\u2192g]", KeypadButtonCategory.SINGLEOP),
    G_TO_OZ_AV("g\u2192oz(av)", "[g\u2192oz(av)]", KeypadButtonCategory.SINGLEOP),
    OZ_TROY_TO_G("oz(troy)\u2192g", "[oz(troy)\u2192g]", KeypadButtonCategory.SINGLEOP),
    G_TO_OZ_TROY("g\u2192oz(troy)", "[g\u2192oz(troy)]", KeypadButtonCategory.SINGLEOP),
    LB_TROY_TO_KG("lb(troy)\u2192kg", "[lb(troy)\u2192kg]", KeypadButtonCategory.SINGLEOP),
    KG_TO_LB_TROY("kg\u2192lb(troy)", "[kg\u2192lb(troy)]", KeypadButtonCategory.SINGLEOP),
    SLUG_TO_KG("slug\u2192kg", "[slug\u2192kg]", KeypadButtonCategory.SINGLEOP),
    KG_TO_SLUG("kg\u2192slug", "[kg\u2192slug]", KeypadButtonCategory.SINGLEOP),
    TON_LONG_TO_KG("ton(long)\u2192kg", "[ton(long)\u2192kg]", KeypadButtonCategory.SINGLEOP),
    KG_TO_TON_LONG("kg\u2192ton(long)", "[kg\u2192ton(long)]", KeypadButtonCategory.SINGLEOP),
    TON_SHORT_TO_KG("ton(short)\u2192kg", "[ton(short)\u2192kg]", KeypadButtonCategory.SINGLEOP),
    KG_TO_TON_SHORT("kg\u2192ton(short)", "[kg\u2192ton(short)]", KeypadButtonCategory.SINGLEOP),
    // Volume
    GAL_US_TO_L("gal(US)\u2192l", "[gal(US)\u2192l]", KeypadButtonCategory.SINGLEOP),
    L_TO_GAL_US("l\u2192gal(US)", "[l\u2192gal(US)]", KeypadButtonCategory.SINGLEOP),
    BUSHEL_TO_L("bushel\u2192l", "[bushel\u2192l]", KeypadButtonCategory.SINGLEOP),
    L_TO_BUSHEL("l\u2192bushel", "[l\u2192bushel]", KeypadButtonCategory.SINGLEOP),
    F3_TO_M3("ft\u00B3\u2192m\u00B3", "[ft\u00B3\u2192m\u00B3]", KeypadButtonCategory.SINGLEOP),
    M3_TO_F3("m\u00B3\u2192ft\u00B3", "[m\u00B3\u2192ft\u00B3]", KeypadButtonCategory.SINGLEOP),
    CUP_TO_L("cup(US)\u2192l", "[cup(US)\u2192l]", KeypadButtonCategory.SINGLEOP),
    L_TO_CUP("l\u2192cup(US)", "[l\u2192cup(US)]", KeypadButtonCategory.SINGLEOP),
    FL_OZ_US_TO_ML("fl oz(US)\u2192ml", "[fl oz(US)\u2192ml]", KeypadButtonCategory.SINGLEOP),
    ML_TO_FL_OZ_US("ml\u2192fl oz(US)", "[ml\u2192fl oz(US)]", KeypadButtonCategory.SINGLEOP),
    GAL_UK_TO_L("gal(UK)\u2192l", "[gal(UK)\u2192l]", KeypadButtonCategory.SINGLEOP),
    L_TO_GAL_UK("l\u2192gal(UK)", "[l\u2192gal(UK)]", KeypadButtonCategory.SINGLEOP),
    PINT_US_DRY_TO_L("pint(US dry)\u2192l", "[pint(US dry)\u2192l]", KeypadButtonCategory.SINGLEOP),
    L_TO_PINT_US_DRY("l\u2192pint(US dry)", "[l\u2192pint(US dry)]", KeypadButtonCategory.SINGLEOP),
    PINT_US_LIQ_TO_L("pint(US liq)\u2192l", "[pint(US liq)\u2192l]", KeypadButtonCategory.SINGLEOP),
    L_TO_PINT_US_LIQ("l\u2192pint(US liq)", "[l\u2192pint(US liq)]", KeypadButtonCategory.SINGLEOP),
    TBS_TO_ML("Tbs\u2192ml", "[Tbs\u2192ml]", KeypadButtonCategory.SINGLEOP),
    ML_TO_TBS("ml\u2192Tbs", "[ml\u2192Tbs]", KeypadButtonCategory.SINGLEOP),
    TSP_TO_ML("tsp\u2192ml", "[tsp\u2192ml]", KeypadButtonCategory.SINGLEOP),
    ML_TO_TSP("ml\u2192tsp", "[ml\u2192tsp]", KeypadButtonCategory.SINGLEOP),
    // Velocity
    FT_S_TO_M_S("ft/s\u2192m/s", "[ft/s\u2192m/s]", KeypadButtonCategory.SINGLEOP),
    M_S_TO_FT_S("m/s\u2192ft/s", "[m/s\u2192ft/s]", KeypadButtonCategory.SINGLEOP),
    MPH_TO_KPH("mph\u2192kph", "[mph\u2192kph]", KeypadButtonCategory.SINGLEOP),
    KPH_TO_MPH("kph\u2192mph", "[kph\u2192mph]", KeypadButtonCategory.SINGLEOP),
    KNOT_TO_M_S("knots\u2192m/s", "[knots\u2192m/s]", KeypadButtonCategory.SINGLEOP),
    M_S_TO_KNOT("m/s\u2192knots", "[m/s\u2192knots]", KeypadButtonCategory.SINGLEOP),
    // Temperature
    F_TO_C("\u00B0F\u2192\u00B0C", "[\u00B0F\u2192\u00B0C]", KeypadButtonCategory.SINGLEOP),
    C_TO_F("\u00B0C\u2192\u00B0F", "[\u00B0C\u2192\u00B0F]", KeypadButtonCategory.SINGLEOP),
    C_TO_K("\u00B0C\u2192Kelvin", "[\u00B0C\u2192Kelvin]", KeypadButtonCategory.SINGLEOP),
    K_TO_C("Kelvin\u2192\u00B0C", "[Kelvin\u2192\u00B0C]", KeypadButtonCategory.SINGLEOP),
    F_TO_K("\u00B0F\u2192Kelvin", "[\u00B0F\u2192Kelvin]", KeypadButtonCategory.SINGLEOP),
    K_TO_F("Kelvin\u2192\u00B0F", "[Kelvin\u2192\u00B0F]", KeypadButtonCategory.SINGLEOP),
    F_TO_R("\u00B0F\u2192R\u00B0", "[\u00B0F\u2192R\u00B0]", KeypadButtonCategory.SINGLEOP),
    R_TO_F("\u00B0R\u2192\u00B0F", "[\u00B0R\u2192\u00B0F]", KeypadButtonCategory.SINGLEOP),
    R_TO_K("\u00B0R\u2192Kelvin", "[\u00B0R\u2192Kelvin]", KeypadButtonCategory.SINGLEOP),
    K_TO_R("Kelvin\u2192\u00B0R", "[Kelvin\u2192\u00B0R]", KeypadButtonCategory.SINGLEOP),
    // Area
    ACRE_TO_M2("acre\u2192m\u00B2", "[acre\u2192m\u00B2]", KeypadButtonCategory.SINGLEOP),
    M2_TO_ACRE("m\u00B2\u2192acre", "[m\u00B2\u2192acre]", KeypadButtonCategory.SINGLEOP),
    HECTARE_TO_M2("hectare\u2192m\u00B2", "[hectare\u2192m\u00B2]", KeypadButtonCategory.SINGLEOP),
    M2_TO_HECTARE("m\u00B2\u2192hectare", "[m\u00B2\u2192hectare]", KeypadButtonCategory.SINGLEOP),
    SQ_FT_TO_SQ_M("ft\u00B2\u2192m\u00B2", "[ft\u00B2\u2192m\u00B2]", KeypadButtonCategory.SINGLEOP),
    SQ_M_TO_SQ_FT("m\u00B2\u2192ft\u00B2", "[m\u00B2\u2192ft\u00B2]", KeypadButtonCategory.SINGLEOP),
    SQ_IN_TO_SQ_CM("in\u00B2\u2192cm\u00B2", "[in\u00B2\u2192cm\u00B2]", KeypadButtonCategory.SINGLEOP),
    SQ_CM_TO_SQ_IN("cm\u00B2\u2192in\u00B2", "[cm\u00B2\u2192in\u00B2]", KeypadButtonCategory.SINGLEOP),
    SQ_MILE_TO_SQ_KM("mile\u00B2\u2192km\u00B2", "[mile\u00B2\u2192km\u00B2]", KeypadButtonCategory.SINGLEOP),
    SQ_KM_TO_SQ_MILE("km\u00B2\u2192mile\u00B2", "[km\u00B2\u2192mile\u00B2]", KeypadButtonCategory.SINGLEOP),
    SQ_YARD_TO_SQ_M("yard\u00B2\u2192m\u00B2", "[yard\u00B2\u2192m\u00B2]", KeypadButtonCategory.SINGLEOP),
    SQ_M_TO_SQ_YARD("m\u00B2\u2192yard\u00B2", "[m\u00B2\u2192yard\u00B2]", KeypadButtonCategory.SINGLEOP),
    // Force
    KGF_TO_N("kgf\u2192N", "[kgf\u2192N]", KeypadButtonCategory.SINGLEOP),
    N_TO_KGF("N\u2192kgf", "[N\u2192kgf]", KeypadButtonCategory.SINGLEOP),
    LBF_TO_N("lbf\u2192N", "[lbf\u2192N]", KeypadButtonCategory.SINGLEOP),
    N_TO_LBF("N\u2192lbf", "[N\u2192lbf]", KeypadButtonCategory.SINGLEOP),
    // Energy
    CAL_TH_TO_J("cal(th)\u2192J", "[cal(th)\u2192J]", KeypadButtonCategory.SINGLEOP),
    J_TO_CAL_TH("J\u2192cal(th)", "[J\u2192cal(th)]", KeypadButtonCategory.SINGLEOP),
    EV_TO_J("eV\u2192J", "[eV\u2192J]", KeypadButtonCategory.SINGLEOP),
    J_TO_EV("J\u2192eV", "[J\u2192eV]", KeypadButtonCategory.SINGLEOP),
    FT_LBF_TO_J("ft-lbf\u2192J", "[ft-lbf\u2192J]", KeypadButtonCategory.SINGLEOP),
    J_TO_FT_LBF("J\u2192ft-lbf", "[J\u2192ft-lbf]", KeypadButtonCategory.SINGLEOP),
    KW_HR_TO_J("kW-h\u2192J", "[kW-h\u2192J]", KeypadButtonCategory.SINGLEOP),
    J_TO_KW_HR("J\u2192kW-h", "[J\u2192kW-h]", KeypadButtonCategory.SINGLEOP),
    THERM_US_TO_J("therm(US)\u2192J", "[therm(US)\u2192J]", KeypadButtonCategory.SINGLEOP),
    J_TO_THERM_US("J\u2192therm(US)", "[J\u2192therm(US)]", KeypadButtonCategory.SINGLEOP),
    // Power
    HP_ELEC_TO_W("hp(elec)\u2192W", "[hp(elec)\u2192W]", KeypadButtonCategory.SINGLEOP),
    W_TO_HP_ELEC("W\u2192hp(elec)", "[W\u2192hp(elec)]", KeypadButtonCategory.SINGLEOP),

    /**
     * The DUMMY category holds these three keys. DUMMY and EMPTY are built with identical texts,
     * so only the constant tells them apart, while NUMBER uses #.
     */
    DUMMY("","", KeypadButtonCategory.DUMMY),
    NUMBER("#","#", KeypadButtonCategory.DUMMY),
    EMPTY("","", KeypadButtonCategory.DUMMY);

    /**
     * Declared as CharSequence, so a label could be any text type, such as styled text, though
     * every constant here passes a String literal.
     */
    CharSequence mText;
    String mEquationText;
    /**
     * Package-private and not final, like the other two fields. Each constant is a single shared
     * instance, so any assignment from this package changes the value for every user.
     */
    KeypadButtonCategory mCategory;

    KeypadButton(CharSequence text, String equationText, KeypadButtonCategory category){
        this.mText = text;
        this.mEquationText = equationText;
        this.mCategory = category;
    }

    public CharSequence getText(){
        return mText;
    }
    /**
     * Returns the stored equation string as declared, including any padding spaces or brackets.
     */
    public String getEquationText(){ return mEquationText; }
}
