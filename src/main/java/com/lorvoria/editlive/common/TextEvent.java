package com.lorvoria.editlive.common;

import app.editor.NullSafeEquality;

import java.util.EventObject;

/**
 * Event passed to editor listeners; the meaning of extraObject and extraInt depends on the action
 * command.
 */
public final class TextEvent extends EventObject {
     /**
      * Codes are plain ints compared by value, so each constant must keep its number once
      * listeners depend on it; the numbering has gaps, for example 7, 97, 111 to 112, 116 to 192,
      * 292 and 307 to 309.
      */
     public static final int CAN_REDO = 0;
     public static final int CAN_UNDO = 1;
     public static final int REDO_ACTION = 2;
     public static final int UNDO_ACTION = 3;
     public static final int WINDOW_MODE = 4;
     public static final int BROWSER_MODE = 5;
     public static final int CLEAN_UP = 6;
     public static final int POPULATE_STYLES_COMBO = 8;
     public static final int SOME_TEXT_SELECTED = 9;
     public static final int NO_TEXT_SELECTED = 10;
     public static final int NOT_IN_TABLE = 11;
     public static final int IN_TABLE = 12;
     public static final int LIST_UPDATE_NONE = 13;
     public static final int LIST_UPDATE_ORDERED = 14;
     public static final int LIST_UPDATE_UNORDERED = 15;
     // These are used for updating alignment settings
     public static final int ALIGN_UPDATE_NONE = 16;
     public static final int ALIGN_UPDATE_LEFT = 17;
     public static final int ALIGN_UPDATE_CENTER = 18;
     public static final int ALIGN_UPDATE_RIGHT = 19;
     // Font settings updates
     public static final int FONT_SIZE_UPDATE = 20;
     public static final int FONT_STYLE_UPDATE = 21;
     public static final int FONT_NAME_UPDATE = 22;
     // Same as above only for underline, italic and bold
     public static final int UNDERLINE_UPDATE_OFF = 23;
     public static final int UNDERLINE_UPDATE_ON = 24;
     public static final int ITALIC_UPDATE_OFF = 25;
     public static final int ITALIC_UPDATE_ON = 26;
     public static final int BOLD_UPDATE_OFF = 27;
     public static final int BOLD_UPDATE_ON = 28;
     // View actions
     public static final int DESIGN_VIEW_ACTION = 29;
     public static final int TEXT_VIEW_ACTION = 30;
     // Edit Actions
     public static final int CUT_ACTION = 31;
     public static final int COPY_ACTION = 32;
     public static final int PASTE_ACTION = 33;
     public static final int SELECT_ALL_ACTION = 34;
     // Align actions
     public static final int ALIGN_RIGHT_ACTION = 35;
     public static final int ALIGN_LEFT_ACTION = 36;
     public static final int ALIGN_CENTER_ACTION = 37;
     // Toggle actions
     public static final int UNDERLINE_ACTION = 38;
     public static final int ITALIC_ACTION = 39;
     public static final int BOLD_ACTION = 40;
     // Cursor action
     public static final int DEFAULT_CURSOR_ACTION = 41;
     public static final int WAIT_CURSOR_ACTION = 42;
     // MathML Action
     public static final int INSERT_MATHML_ACTION = 43;
     public static final int EDIT_MATHML_ACTION = 44;
     // Options Actions
     public static final int WORD_COUNT_ACTION = 45;
     public static final int SPELLING_ACTION = 46;
     public static final int INSERT_SYMBOL_ACTION = 47;
     // Tables
     public static final int SPLIT_ACTION = 48;
     public static final int MERGE_ACTION = 49;
     public static final int INSERT_COLUMN_ACTION = 50;
     public static final int INSERT_ROW_ACTION = 51;
     public static final int INSERT_CELL_ACTION = 52;
     public static final int INSERT_ROW_COLUMN_ACTION = 53;
     public static final int DELETE_CELL_ACTION = 54;
     public static final int DELETE_ROW_ACTION = 55;
     public static final int DELETE_COLUMN_ACTION = 56;
     public static final int CELL_PROPERTIES_ACTION = 57;
     public static final int TABLE_PROPERTIES_ACTION = 58;
     public static final int INSERT_TABLE_ACTION = 59;
     // Images
     public static final int INSERT_IMAGE_ACTION = 60;
     public static final int INSERT_LOCAL_IMAGE_ACTION = 61;
     public static final int EDIT_CUSTOM_TAG_ACTION = 62;
     public static final int IMAGE_PROPERTIES_ACTION = 63;
     // Lists
     public static final int ORDERED_LIST_ACTION = 64;
     public static final int UNORDERED_LIST_ACTION = 65;
     // Form Uploading
     public static final int UPLOAD_FORM_ACTION = 66;
     // HR Insertion
     public static final int INSERT_HR_ACTION = 67;
     // Hyperlinks
     public static final int HYPERLINK_ACTION = 68;
     // Bookmarks
     public static final int BOOKMARK_ACTION = 69;

     // Menu Colors
     public static final int MENU_COLOR_ACTION = 70;
     // Toolbar Colors
     public static final int TOOLBAR_COLOR_ACTION = 71;
     // Indent
     public static final int INDENT_ACTION = 72;
     public static final int OUTDENT_ACTION = 73;
     //Font Size, Name, Style
     public static final int FONT_SIZE_ACTION = 74;
     public static final int FONT_TYPE_ACTION = 75;
     public static final int FONT_STYLE_ACTION = 76;
     // Find and Replace
     public static final int FIND_ACTION = 77;
     // File actions
     public static final int OPEN_ACTION = 78;
     public static final int NEW_ACTION = 79;
     public static final int SAVE_ACTION = 80;
     public static final int SAVE_AS_ACTION = 81;

     /**
      * With CUSTOM_ACTION, extraInt holds one of the CustomAction codes; isRaiseEventAction relies
      * on this pairing.
      */
     public static final int CUSTOM_ACTION = 82;

     public static final int UPDATE_LOAD_PROGRESS = 83;
     public static final int ABOUT_ACTION = 84;
     public static final int FORM_CHANGED_UPDATE = 85;
     public static final int SHOW_CONTEXT_MENU = 86;
     public static final int IN_HYPERLINK_UPDATE = 87;
     public static final int NOT_IN_HYPERLINK_UPDATE = 88;
     public static final int IS_IMAGE_UPDATE = 89;
     public static final int NOT_IMAGE_UPDATE = 90;
     public static final int IS_CUSTOM_TAG_UPDATE = 91;
     public static final int NOT_CUSTOM_TAG_UPDATE = 92;
     public static final int IN_BOOKMARK_UPDATE = 93;
     public static final int NOT_IN_BOOKMARK_UPDATE = 94;
     public static final int TAB_CHANGED_ACTION = 95;
     public static final int TAB_CHANGED_UPDATE = 96;
     // Gridlines toggle
     public static final int GRIDLINES_ACTION = 98;
     public static final int SUP_ACTION = 99;
     public static final int SUB_ACTION = 100;
     public static final int SCRIPT_UPDATE_SUP_OFF = 101;
     public static final int SCRIPT_UPDATE_SUP_ON = 102;
     public static final int SCRIPT_UPDATE_SUB_ON = 103;
     // Remove Formatting
     public static final int REMOVE_FORMATTING_ACTION = 104;
     // List Properties
     public static final int LIST_PROPERTIES_ACTION = 105;
     // Is in a List
     public static final int IS_LIST_UPDATE = 106;
     // Strike Through
     public static final int STRIKE_UPDATE_ON = 107;
     public static final int STRIKE_UPDATE_OFF = 108;
     public static final int STRIKE_ACTION = 109;
     public static final int MENU_HIGHLIGHT_ACTION = 110;
     public static final int CUSTOM_INLINE_UPDATE_OFF = 113;
     public static final int CUSTOM_INLINE_UPDATE_ON = 114;
     public static final int CUSTOM_INLINE_ACTION = 115;
     public static final int SHOW_CUSTOM_PROPERTIES = 193;
     public static final int TAG_LIST_UPDATE = 194;
     public static final int NO_TABLE_SELECTION_UPDATE = 195;
     public static final int TABLE_SELECTION_UPDATE = 196;
     public static final int COLUMN_PROPERTIES_ACTION = 197;
     public static final int ROW_PROPERTIES_ACTION = 198;
     public static final int ADD_UNDO = 199;

     public static final int INSERT_ELEMENT_BEFORE_ACTION = 200;
     public static final int INSERT_ELEMENT_AFTER_ACTION = 201;
     public static final int REMOVE_ELEMENT_ACTION = 202;
     public static final int CONVERT_ELEMENT_ACTION = 203;
     public static final int MOVE_ELEMENT_UP_ACTION = 204;
     public static final int MOVE_ELEMENT_DOWN_ACTION = 205;
     public static final int VALIDATE_XML_ACTION = 206;
     public static final int CURRENT_ELEMENT_UPDATE = 207;

     public static final int SELECT_NODE_ACTION = 208;
     public static final int INSERT_ELEMENT_ACTION = 209;

    /** This event is generated when the XML has changed. */
    public static final int XML_CHANGED_UPDATE = 210;

     public static final int JOIN_ELEMENTS_ACTION = 211;

    /**
     * Shows or hides tags.
     */
    public static final int SHOW_TAGS_ACTION = 212;

    /**
     * This event is used to notify listeners that an XML error has occurred.
     */
    public static final int XML_ERROR_UPDATE = 213;

    /**
     * This event should cause any XML error messages to be cleared.
     */
    public static final int XML_CLEAR_ERRORS = 214;

    /**
     * This event should cause the entity cache to be flushed.
     */
    public static final int FLUSH_ENTITY_CACHE_ACTION = 215;

    /**
     * This event is generated when the current tag being edited is an XHTML tag.
     */
    public static final int IN_XHTML_UPDATE = 216;

    /**
     * This event is generated when the current tag being edited is not an XHTML tag.
     */
    public static final int NOT_IN_XHTML_UPDATE = 217;

    /**
     * This action is used to deselect the currently selected nodes.
     */
    public static final int DESELECT_NODES_ACTION = 218;

    /**
     * This action is used to change the current XSLT template.
     */
    public static final int SET_XSLT = 219;

    /**
     * This action is used to view the attribute pane.
     */
    public static final int SHOW_ATTRIBUTE_PANE_ACTION = 220;


    /**
     * This action is used to switch to the tree view.
     */
    public static final int SHOW_TREE_VIEW_ACTION = 221;

    /**
     * This action is used to view the document navigator.
     */
    public static final int SHOW_DOCUMENT_NAVIGATOR_ACTION = 222;

     /**
      * This action is used to view the validation pane.
      */
     public static final int SHOW_VALIDATION_PANE_ACTION = 223;

     /**
      * Indicate that the user desires to change from one view to another.
      */
     public static final int TARGET_VIEW_CHANGE = 224;

     public static final int ADD_ATTRIBUTE_ACTION = 225;

    /**
     * Sent when XML validation has finished.
     */
    public static final int XML_VALIDATION_FINISHED = 226;

     /**
      * Preview in Web Browser action
      */
     public static final int PREVIEW_IN_BROWSER_ACTION = 227;

     /**
      * Loading has completed.
      */
     public static final int LOADING_COMPLETE = 228;

    /**
     * An event to reformat the document.
     */
    public static final int REFORMAT = 229;

    /**
     * Notifies that an undo has been added.
     */
    public static final int UNDO_ADDED = 230;

    /**
     * Cause an element in the XML document navigator to be focussed.
     */
    public static final int XML_FOCUS_ELEMENT = 231;

    /**
     * Disable undo/redo.
     */
    public static final int DISABLE_UNDO = 232;

    /**
     * Enable undo/redo.
     */
    public static final int ENABLE_UNDO = 233;

    /**
     * A link was clicked.
     */
    public static final int LINK_CLICKED = 234;

    public static final int INSERT_COMMENT = 235;

    public static final int GET_XML_NODE_VALUE = 236;

    /**
     * Generated if a user double clicked somewhere.
     */
    public static final int DOUBLE_CLICK_ACTION = 237;

    /**
     * Event for showing paragraph marks or not
     */
    public static final int PARAGRAPH_MARKER_ACTION = 238;
    /**
     * Notification that we are now showing paragraph marks
     */
     public static final int PARAGRAPH_MARKER_UPDATE_ON = 239;
    /**
     * Notification that we are now not showing paragraph marks
     */
    public static final int PARAGRAPH_MARKER_UPDATE_OFF = 240;


    /**
     * Insert Table Wizard event.
     */
    public static final int INSERT_TABLE_WIZARD_ACTION = 241;

    public static final int REMOVE_HYPERLINK_ACTION = 242;

    public static final int BACKGROUND_SPELL_CHECKING = 243;

    public static final int HR_PROPERTIES_ACTION = 244;

    public static final int INSERT_OBJECT_ACTION = 245;
    public static final int OBJECT_PROPERTIES_ACTION = 246;

    /**
     * Update events for horizontal rules and objects
     */
    public static final int IS_HR_UPDATE = 247;
    public static final int NOT_HR_UPDATE = 248;
    public static final int IS_OBJECT_UPDATE = 249;
    public static final int NOT_OBJECT_UPDATE = 250;

    public static final int FORMAT_PAINTER_ACTION = 251;
    /**
     * Action command for paste special.
     */
    public static final int PASTE_SPECIAL_ACTION = 252;

    /**
     * Raised when the spelling dialog closes. Its code is apart from FORMAT_PAINTER_OFF (253),
     * which the format painter's check mark clears on.
     */
    public static final int SPELLING_FINISHED = 332;
    public static final int FORMAT_PAINTER_OFF = 253;
    public static final int FORMAT_PAINTER_ON = 254;

     /**
     * Update events for mathml
     */
    public static final int IS_MATHML_UPDATE = 255;
    public static final int NOT_MATHML_UPDATE = 256;

    public static final int FONT_COLOR_UPDATE=257;
    public static final int HIGHLIGHT_COLOR_UPDATE=258;

    public static final int REINITIALIZE = 259;

    public static final int INSERT_DATE_TIME_ACTION=260;
    public static final int PRINT_ACTION=261;

    // Forms
    public static final int IN_FORM=262;
    public static final int NOT_IN_FORM=263;
    public static final int IN_FORM_FIELD=264;
    public static final int NOT_IN_FORM_FIELD=265;
    public static final int FORM_PROPERTIES_ACTION=266;
    public static final int FORM_FIELD_PROPERTIES_ACTION=267;

    public static final int MENUBAR_CREATED=268;
    public static final int TOOLBAR_CREATED=269;
    public static final int INSERT_FORM_ACTION=270;
    public static final int INSERT_TEXT_FIELD_ACTION=271;
    public static final int INSERT_PASSWORD_FIELD_ACTION=272;
    public static final int INSERT_HIDDEN_FIELD_ACTION=273;
    public static final int INSERT_FILE_FIELD_ACTION=274;
    public static final int INSERT_BUTTON_FIELD_ACTION=275;
    public static final int INSERT_SUBMIT_FIELD_ACTION=276;
    public static final int INSERT_RESET_FIELD_ACTION=277;
    public static final int INSERT_CHECKBOX_FIELD_ACTION=278;
    public static final int INSERT_RADIO_FIELD_ACTION=279;
    public static final int INSERT_TEXTAREA_FIELD_ACTION=280;
    public static final int INSERT_SELECT_FIELD_ACTION=281;
    public static final int INSERT_IMAGE_FIELD_ACTION=282;

    public static final int DISPLAY_ACCESSIBILITY_REPORT_ACTION=283;

    public static final int SET_CARET_POSITION=284;


    /**
     * This code sits far from the other script updates at 101 to 103; check here too when adding a
     * new script state.
     */
    public static final int SCRIPT_UPDATE_SUB_OFF = 285;

    /** Action to store the XHTML. */
    public static final int STORE_XHTML_ACTION = 286;
    /** Event to synchronise the XHTML. */
    public static final int SYNC_XHTML_ACTION = 287;
    /** Event to reload an XHTML block. */
    public static final int RELOAD_XHTML_BLOCK = 288;
    /** Notification that the current tag is likely to have editable content. */
    public static final int IN_EDITABLE_CONTENT_UPDATE = 289;
    /** Opposite of IN_EDITABLE_CONTENT_UPDATE.    */
    public static final int NOT_IN_EDITABLE_CONTENT_UPDATE = 290;

    public static final int TABLE_AUTOFIT = 291;
    /**
     * Thesaurus dialog action.
     */
    public static final int THESAURUS_DIALOG_ACTION = 293;
    public static final int REPLACE_WORD_ACTION = 294;

    public static final int REMOVE_BOOKMARK_ACTION=295;
    public static final int ENABLE_TRACK_CHANGES_ACTION=296;
    public static final int DISABLE_TRACK_CHANGES_ACTION=297;
    public static final int IN_CHANGE_UPDATE=298;
    public static final int NOT_IN_CHANGE_UPDATE=299;
    public static final int ACCEPT_CHANGE_ACTION=300;
    public static final int REJECT_CHANGE_ACTION=301;
    public static final int SHOW_TRACK_CHANGES_DIALOG=302;

    public static final int SET_USERNAME=303;
    public static final int SELECT_OPERATION_ACTION=304;

    public static final int NEXT_OPERATION_ACTION=305;
    public static final int PREVIOUS_OPERATION_ACTION=306;

    public static final int IWWCM_IMAGE_DIALOG = 310;
    public static final int IWWCM_HYPERLINK_DIALOG = 311;
    public static final int IMPORT_WORD_DOCUMENT = 312;
    public static final int ACCEPT_ALL_CHANGES_ACTION = 313;
    public static final int ENABLE_CHANGE_RENDERING_ACTION = 314;
    public static final int DISABLE_CHANGE_RENDERING_ACTION = 315;
    public static final int REJECT_ALL_CHANGES_ACTION = 316;
    public static final int HAVE_CHANGES_UPDATE = 317;
    public static final int NO_CHANGES_UPDATE = 318;

    /**
     * Sent after the editor is initialized.
     */
    public static final int EDITOR_INITIALIZED = 319;



    public static final int IWWCM_DOMINO_IMAGE = 320;
    public static final int IWWCM_DOMINO_HYPERLINK = 321;
    public static final int IWWCM_DOMINO_FILE = 322;

    public static final int LOG_CURRENT_STATE = 323;
    public static final int DIRTY_CHANGED = 324;


    public static final int IN_DIV_UPDATE = 325;
    public static final int NOT_IN_DIV_UPDATE = 326;

    public static final int SECTION_PROPERTIES_ACTION = 327;
    public static final int CREATE_SECTION_ACTION=328;
    public static final int REMOVE_SECTION_ACTION = 329;
    public static final int QUICKR_IMAGE_DIALOG = 330;
    public static final int QUICKR_HYPERLINK_DIALOG = 331;
    public static final int AUTO_CORRECT = 333;

    /**
     * Event generated to open a local document picker in a quickr environment.
     */
    public static final int QUICKR_LOCAL_DOCUMENT_PICKER = 334;

    public static final int QUICKR_EXTERNAL_HYPERLINK_DIALOG = 335;
    public static final int QUICKR_REMOTE_DOCUMENT_PICKER = 336;

    /** This event notifies listeners of an update to the state of the editor. */
    public static final int UPDATE_STATE = 337;

    /** This action causes a javascript function to be called. */
    public static final int CALL_JAVASCRIPT = 338;

    /** Move the keyboard focus to the next/previous component. */
    public static final int TRANSFER_FOCUS = 339;

    /**
     * The source of the html document was retrieved.
     */
    public static final int SOURCE_RETRIEVED = 340;

    /**
     * Focus the menu bar.
     */
    public static final int FOCUS_MENUBAR = 341;

    /**
     * Event to signal that an image has been loaded.
     */
    public static final int IMAGE_LOADED = 342;

    /** Disable image resampling event. */
    public static final int DISABLE_IMAGE_RESAMPLING = 343;
    /** Enable image resampling event. */
    public static final int ENABLE_IMAGE_RESAMPLING = 344;
    /** Signals that an image in the document has been resized. */
    public static final int IMAGE_RESIZED = 345;

    /**
     * Bidirectional text action.
     */
    public static final int BIDI_ACTION = 346;

     /** Delete Table action. */
     public static final int DELETE_TABLE_ACTION = 347;

     /** Set text direction to Left to Right action. */
     public static final int SET_TEXT_LTR = 348;

     /** Set text direction to Right to Left action. */
     public static final int SET_TEXT_RTL = 349;

     /** Set text direction. */
     public static final int TEXT_DIRECTION_UPDATE = 350;

     /** Page width dialog action. */
     public static final int PAGE_WIDTH_DIALOG_ACTION = 351;
     public static final int PAGE_WIDTH = 352;

     public static final int LIST_TYPE_ACTION = 353;

     // Multimedia
     public static final int INSERT_MEDIA_DIALOG = 354;
     public static final int EDIT_MEDIA_DIALOG = 355;
     public static final int IN_MEDIA_UPDATE = 356;
     public static final int NOT_IN_MEDIA_UPDATE = 357;
     
     public static final int LOADING_FAILED = 358;
     
     /**
      * Update events for embed
      */
     public static final int IN_EMBED = 359;
     public static final int NOT_IN_EMBED = 360;
     public static final int CHANGE_CONTENT_LANG = 361;

    /**
     * Only extraObject and handled can change after construction; the command and extraInt stay
     * fixed.
     */
    private final int actionCommand;
    private Object extraObject;
    private final int extraInt;
    /**
     * Starts false; listeners set it to mark the event as consumed, and equals and hashCode ignore
     * it.
     */
    private boolean handled;

    public TextEvent( Object source,
                      int command,
                      Object anExtraObject,
                      int extraInt ) {
        super( source );
        actionCommand = command;
        this.extraObject = anExtraObject;
        this.extraInt = extraInt;
    }

    // Instance methods

    public final int getActionCommand() {
        return actionCommand;
    }

    /**
     * Returns null both when no extra object was given and when it is not a String, so callers
     * cannot tell those cases apart.
     */
    public final String getExtraString() {
        return extraObject instanceof String ? (String)extraObject : null;
    }

    public final Object getExtraObject() {
        return extraObject;
    }

    public final int getExtraInt() {
        return extraInt;
    }

    public final boolean isHandled() {
        return handled;
    }

    public final void setHandled( boolean b ) {
        this.handled = b;
    }

    /**
     * Two events are equal when command, extraInt and extraObject match; source and handled are
     * not compared, so events from different sources can be equal.
     */
    public final boolean equals( Object obj ) {
        if( obj instanceof TextEvent ) {
            TextEvent other = (TextEvent)obj;
            return actionCommand == other.actionCommand && extraInt == other.extraInt && NullSafeEquality.equal( extraObject, other.extraObject );
        } else {
            return false;
        }
    }

    /**
     * Hashing only on the command keeps equal events in the same bucket; events that share a
     * command collide.
     */
    public final int hashCode() {
        return actionCommand;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "TextEvent[action=" );
        sb.append( actionCommand );
        sb.append( " : extrastring=" );
        sb.append( getExtraString() );
        sb.append( " : extraobject=" );
        sb.append( extraObject );
        sb.append( " : extraint=" );
        sb.append( extraInt );
        sb.append( " : handled=" );
        sb.append( handled );
        sb.append( " : source=" );
        sb.append( source );
        sb.append( "]" );
        return sb.toString();
    }

    /**
     * Replaces whatever extra object was set before, which changes equals results for this event.
     */
    public final void setExtraString( String string ) {
        this.extraObject = string;
    }

    /**
     * Values of extraInt when the action command is CUSTOM_ACTION; 20 is not used.
     */
    public final static class CustomAction {
        private CustomAction(){}
        public static final int RAISE_EVENT = 0;
        public static final int INSERT_HYPERLINK_ACTION = 1;
        public static final int INSERT_HTML_ACTION = 2;
        public static final int GET_DOCUMENT = 3;
        public static final int GET_BODY = 4;
        public static final int GET_STYLES = 5;
        public static final int SET_DOCUMENT = 6;
        public static final int SET_BODY = 7;
        public static final int GET_WORD_COUNT = 8;
        public static final int GET_CHARACTER_COUNT = 9;
        public static final int SET_PROPERTIES = 10;
        public static final int CUSTOM_PROPERTIES_DIALOG = 11;
        public static final int UPLOAD_FILES = 12;
        public static final int GET_CURRENT_FILE = 13;
        public static final int IS_VALID = 14;
        public static final int GET_SELECTED_TEXT = 15;
        public static final int POST_DOCUMENT = 16;
        public static final int SET_XML_NODE_VALUE = 17;
        public static final int INSERT_INLINE_TAG_ACTION = 18;
        public static final int IS_DIRTY = 19;
        public static final int SCROLL_TO = 21;
        public static final int GET_WORD_AT_CURSOR = 22;
        public static final int GET_HYPERLINK_AT_CURSOR = 23;
        public static final int GET_BOOKMARK_LIST = 24;
        public static final int INSERT_AND_EDIT_INLINE_TAG_ACTION = 25;
        public static final int SET_DIRECTION = 26;
    }

    /**
     * True only for a CUSTOM_ACTION carrying RAISE_EVENT whose extra String matches id, ignoring
     * case. A null id throws NullPointerException; a null or non-String extra object gives false.
     */
    public final boolean isRaiseEventAction( String id ){
        if ( actionCommand == TextEvent.CUSTOM_ACTION &&
             extraInt == TextEvent.CustomAction.RAISE_EVENT &&
             id.equalsIgnoreCase( getExtraString() )  ){
            return true;
        }
        return false;
    }

    /**
     * Static form of the instance check; a null event throws NullPointerException.
     */
    public static boolean isRaiseEventAction( TextEvent event, String id ) {
        return event.isRaiseEventAction(id);
    }

}
