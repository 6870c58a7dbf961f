/*
 * Declares compile-time int constants that name the editor's actions, so they can be used as
 * switch case labels and compared by value. Within each block the codes count up from the hundred
 * plus one without gaps, and no two constants share a value.
 */
package talnovex;

/**
 * Integer action codes grouped in blocks by hundreds. A toolbar button and its menu item share
 * the code of their action.
 */
public final class ActionCodes
{
    /**
     * Block 1xx runs from 101 to 108, so a new code in this block would take the next free number,
     * 109, which keeps every value unique.
     */
    public static final int CLOSE = 101;
    public static final int NEW = 102;
    public static final int OPEN = 103;
    public static final int OPEN_SELECTED_TEXT = 104;
    public static final int SAVE = 105;
    public static final int SAVE_AS = 106;
    public static final int PRINT = 107;
    public static final int EXIT = 108;

    public static final int FILE_TYPE = 201;
    public static final int FILE_TYPE_DOS = 202;
    public static final int FILE_TYPE_UNIX = 203;
    public static final int FILE_TYPE_BINARY = 204;
    public static final int ZIP_IDEA_MODE = 205;
    public static final int TWIN_MODE = 206;
    public static final int FILE_INFO = 207;
    public static final int WRAP = 208;
    public static final int CONVERT_TO_HEX = 209;
    public static final int EXECUTE = 210;
    public static final int REMOVE_UNNECESSARY_CHARS = 211;

    public static final int UNDO = 301;
    public static final int REDO = 302;

    public static final int CUT = 401;
    public static final int COPY = 402;
    public static final int PASTE = 403;
    public static final int CLIPBOARD_WATCHER = 404;

    public static final int SEARCH_BACKWARD = 501;
    public static final int SET_SEARCH_STRING = 502;
    public static final int SEARCH_FORWARD = 503;
    public static final int SEARCH_IN_FILES = 504;

    public static final int REHIGHLIGHT = 601;
    public static final int RELOAD_SYNTAX_HIGHLIGHT = 602;
    public static final int STYLED_TO_SYNTAX = 603;

    public static final int RELOAD_EXPAND_TABLES = 701;
    public static final int TXT_TO_IMG = 702;
    public static final int IMG_TO_TXT = 703;
    public static final int INSERT_IMAGE = 704;
    public static final int GARBAGE_COLLECTOR = 705;

    /**
     * Blocks 8xx and 9xx hold a single code each, 801 and 901.
     */
    public static final int PATTERN_TOOLBAR = 801;

    public static final int STYLE_TOOLBAR = 901;
}
