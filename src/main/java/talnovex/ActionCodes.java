package talnovex;

/**
 * Integer action codes grouped in blocks by hundreds. Each constant's value is the number in its
 * name. Code that compares against the literal number instead of the constant would stop matching
 * if a value changed.
 */
public final class ActionCodes
{
    /**
     * Values must stay unique across all groups if they are used to tell actions apart.
     */
    public static final int ACTION_101 = 101;
    public static final int ACTION_102 = 102;
    public static final int ACTION_103 = 103;
    public static final int ACTION_104 = 104;
    public static final int ACTION_105 = 105;
    public static final int ACTION_106 = 106;
    public static final int ACTION_107 = 107;
    public static final int ACTION_108 = 108;

    public static final int ACTION_201 = 201;
    public static final int ACTION_202 = 202;
    public static final int ACTION_203 = 203;
    public static final int ACTION_204 = 204;
    public static final int ACTION_205 = 205;
    public static final int ACTION_206 = 206;
    public static final int ACTION_207 = 207;
    public static final int ACTION_208 = 208;
    public static final int ACTION_209 = 209;
    public static final int ACTION_210 = 210;
    public static final int ACTION_211 = 211;

    public static final int ACTION_301 = 301;
    public static final int ACTION_302 = 302;

    public static final int ACTION_401 = 401;
    public static final int ACTION_402 = 402;
    public static final int ACTION_403 = 403;
    public static final int ACTION_404 = 404;

    public static final int ACTION_501 = 501;
    public static final int ACTION_502 = 502;
    public static final int ACTION_503 = 503;
    public static final int ACTION_504 = 504;

    public static final int ACTION_601 = 601;
    public static final int ACTION_602 = 602;
    public static final int ACTION_603 = 603;

    public static final int ACTION_701 = 701;
    public static final int ACTION_702 = 702;
    public static final int ACTION_703 = 703;
    public static final int ACTION_704 = 704;
    public static final int ACTION_705 = 705;

    public static final int ACTION_801 = 801;

    public static final int ACTION_901 = 901;
}
